/*
 * Binds FilterSearch items to rows from the filter_row layout, each showing a title on the left
 * and the filter's display value on the right. Row views are recycled through a ViewHolder kept in
 * the view tag. All colours come from the AppColors singleton, and each filter's getWhite flag
 * chooses between the box_detail_3 and box_detail_2 background and text colours.
 */
package it.belleno.agencymaster.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.belleno.agencymaster.R;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.FilterSearch;

import java.util.ArrayList;

public class FilterAdapter extends ArrayAdapter<FilterSearch> {
    private Context ctx;
    private ArrayList<FilterSearch> filters;
    private int version = Build.VERSION.SDK_INT;
    public FilterAdapter(Context ctx, int layoutResourceId, ArrayList<FilterSearch> filters) {

        super(ctx, layoutResourceId, filters);

        this.ctx = ctx;
        this.filters = filters;
    }
    @Override

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.filter_row, null);

            holder = new ViewHolder();
            holder.rlRow = (RelativeLayout) convertView.findViewById(R.id.rlRow);
            holder.tvLeftTitle = (TextView) convertView.findViewById(R.id.tvLeftTitle);
            holder.tvRightTitle = (TextView) convertView.findViewById(R.id.tvRightTitle);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        // The whole row is painted before the item check, so even a row with a null filter gets
        // the current background.
        convertView.setBackgroundColor(AppColors.getInstance().getBox_detail_2_background());

        // The search icon is looked up on every call because the holder doesn't cache it;
        // ImageView.setColorFilter(int) tints it in SRC_ATOP mode.
        ImageView ivRowImage = (ImageView) convertView.findViewById(R.id.imgSearch);

        ivRowImage.setColorFilter(AppColors.getInstance().getSearch_row_closure());

        final FilterSearch filter = filters.get(position);
        // With a null filter or context the recycled row keeps its previous texts and colours.
        if (filter != null && ctx != null) {
            // Either branch below replaces these text colours, so the box_detail colours are the
            // ones that end up shown.
            holder.tvLeftTitle.setTextColor(AppColors.getInstance().getSub_title_text_color());
            holder.tvRightTitle.setTextColor(AppColors.getInstance().getSub_title_text_color());

            holder.tvLeftTitle.setText(filter.getTitle().toString());
            holder.tvRightTitle.setText(filter.getValueDisplay().toString());
            // True selects the box_detail_3 colours; false uses box_detail_2, the same colour
            // already set on the outer view.
            if(filter.getWhite())
            {
                holder.rlRow.setBackgroundColor(AppColors.getInstance().getBox_detail_3_background());

                holder.tvLeftTitle.setTextColor(AppColors.getInstance().getBox_detail_3_text_color());
                holder.tvRightTitle.setTextColor(AppColors.getInstance().getBox_detail_3_text_color());
            }else {
                holder.rlRow.setBackgroundColor(AppColors.getInstance().getBox_detail_2_background());

                holder.tvLeftTitle.setTextColor(AppColors.getInstance().getBox_detail_2_text_color());
                holder.tvRightTitle.setTextColor(AppColors.getInstance().getBox_detail_2_text_color());
            }


        }

        return convertView;
    }

    static class ViewHolder {
        RelativeLayout rlRow;
        TextView tvLeftTitle;
        TextView tvRightTitle;

    }
}
