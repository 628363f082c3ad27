/*
 * Lists zones, each with a title and a checkmark shown only for selected zones. Row views are
 * recycled through a ViewHolder kept in the view's tag, and both the title and the checkmark are
 * tinted from AppColors on every call.
 */
package it.belleno.agencymaster.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.belleno.agencymaster.R;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.Zone;

import java.util.ArrayList;

public class ZoneAdapter extends ArrayAdapter<Zone> {
	private Context ctx;
	private ArrayList<Zone> zones;


	public ZoneAdapter(Context context, int textViewResourceId, ArrayList<Zone> objects) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		this.zones = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		// Inflates a row only when no recycled one is passed in.
		if (v == null) {
			LayoutInflater i;
			i = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = i.inflate(R.layout.search_row_zone, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
			holder.imgCheckMark = (ImageView) v.findViewById(R.id.imgCheckMark);
			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();

		holder.tvTitle.setTextColor(AppColors.getInstance().getSub_title_text_color());
		holder.imgCheckMark.setColorFilter(AppColors.getInstance().getCheckmark_zone());

		final Zone zone = zones.get(position);
		// A null zone leaves the recycled row's previous title and checkmark in place.
		if (zone != null && ctx != null) {

			holder.tvTitle.setText(zone.getTitle().toString());
			if(zone.getSelected()){
				holder.imgCheckMark.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the checkmark's space in the row, so unselected
				// rows lay out like selected ones.
				holder.imgCheckMark.setVisibility(View.INVISIBLE);
			}
		}

		return v;
	}

	static class ViewHolder {

		TextView tvTitle;
		ImageView imgCheckMark;
	}
}
