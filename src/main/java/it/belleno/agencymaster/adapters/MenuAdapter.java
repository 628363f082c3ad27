/*
 * Fills a navigation drawer RecyclerView from parallel arrays of titles and icon drawable ids,
 * tinting text, icons and separators with AppColors on each bind. A row tap is forwarded to the
 * hosting Activity as onMenuRowClick with the row index, so that Activity must implement
 * MenuInterface.
 */
package it.belleno.agencymaster.adapters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.belleno.agencymaster.R;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.interfaces.MenuInterface;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

	/**
	 * Indexed in step with mNavTitles, so it needs at least as many entries as there are titles.
	 */
	private int[] mIcons;
	private String[] mNavTitles;
	private Activity act;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView tvRow;
		ImageView ivRow;
		RelativeLayout rlRow;
		View vSeparator;

		public ViewHolder(View itemView, int ViewType) {
			super(itemView);
			rlRow = (RelativeLayout) itemView.findViewById(R.id.rlRow);
			tvRow = (TextView) itemView.findViewById(R.id.tvRow);
			ivRow = (ImageView) itemView.findViewById(R.id.ivRow);
			vSeparator = itemView.findViewById(R.id.vSeparator);
		}
	}

	public MenuAdapter(Activity act, String[] titles, int[] icons) {
		this.act = act;
		mNavTitles = titles;
		mIcons = icons;
	}

	@Override
	public MenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemLayoutView;
		// Inflating against the parent with attachToRoot false gives the row the parent's layout
		// params without adding it; RecyclerView adds the row itself.
		itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_drawer_row, parent, false);
		ViewHolder vh = new ViewHolder(itemLayoutView, viewType);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		// Colours come from AppColors on every bind rather than once per holder, so recycled rows
		// always pick up the current values.
		holder.vSeparator.setBackgroundColor(AppColors.getInstance().getMenu_separator_color());
		holder.tvRow.setTextColor(AppColors.getInstance().getMenu_item_text_color());
		holder.tvRow.setText(mNavTitles[position]);
		holder.ivRow.setImageDrawable(ContextCompat.getDrawable(act, mIcons[position]));
		holder.ivRow.setColorFilter(AppColors.getInstance().getMenu_icon());

		holder.rlRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MenuInterface menu = (MenuInterface) act;
				menu.onMenuRowClick(position);
			}
		});

	}

	@Override
	public int getItemCount() {
		// The titles array alone sets the row count.
		return mNavTitles.length;
	}
}
