/*
 * Lists saved searches, one text row per entry. Each row shows a localized date label, the saved
 * timestamp reformatted for display, and the search title on the next line. Rows are recycled
 * through a ViewHolder stored as the view's tag. getFormattedDate converts the timestamp with one
 * shared SimpleDateFormat by switching its pattern to the display form and back.
 */
package it.belleno.agencymaster.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.belleno.agencymaster.R;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.SearchSaved;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SearchSavedAdapter extends ArrayAdapter<SearchSaved> {
    /**
     * Holds the storage pattern between calls; getFormattedDate changes it only briefly.
     */
    SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private Context ctx;
    private ArrayList<SearchSaved> searchs;


    public SearchSavedAdapter(Context context, int textViewResourceId, ArrayList<SearchSaved> objects) {
        super(context, textViewResourceId, objects);
        this.ctx = context;
        this.searchs = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder = null;
        // A new row is inflated only when no recycled view is offered; otherwise the holder saved
        // in the tag is reused.
        if (v == null) {
            LayoutInflater i;
            i = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = i.inflate(R.layout.search_saved_row, null);

            holder = new ViewHolder();
            holder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            holder.rlRow = (RelativeLayout) v.findViewById(R.id.rlRow);
            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();

        holder.tvTitle.setTextColor(AppColors.getInstance().getSub_title_text_color());

        final SearchSaved row = searchs.get(position);
        // A null entry leaves whatever text the recycled row last showed.
        if (row != null && ctx != null) {
            String txt = row.getTitle().toString();
            String strDate = ctx.getResources().getString(R.string.filter_date) + ": " + getFormattedDate(row.getDate()) + "\n" + txt;
            holder.tvTitle.setText(strDate);
        }

        return v;
    }

    public String getFormattedDate(String data) {
        try {
            Date date = dataFormat.parse(data);
            // The pattern is restored right after formatting so the next call parses the stored
            // form again. A parse failure throws before any switch and yields an empty string.
            dataFormat.applyPattern("dd/MM/yyyy HH:mm");
            String date_str = dataFormat.format(date);
            dataFormat.applyPattern("yyyyMMddHHmmss");
            return date_str;
        } catch (Exception e) {
            return "";
        }
    }


    static class ViewHolder {

        TextView tvTitle;
        RelativeLayout rlRow;
    }
}
