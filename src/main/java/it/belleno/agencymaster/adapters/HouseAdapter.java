/*
 * Binds House items to list rows from the card_house layout, recycling row views through a
 * ViewHolder in the view tag. Each getView call repaints the row with AppColors colours, then
 * fills the title, a subtitle of info values read through AgencyApp, a price and a surface. It
 * loads the photo with Glide behind a tinted spinner. The price text depends on the
 * reserved-negotiation flags and the price value. The like icon shows only for preferred houses.
 */
package it.belleno.agencymaster.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import it.belleno.agencymaster.R;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.House;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.customViews.customIcon;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HouseAdapter extends ArrayAdapter<House> {
    private Context ctx;
    ArrayList<House> houses;
    /**
     * Groups digits by three with a trailing euro sign; with a comma grouping separator, 250000
     * gives "250,000 €", shown as "250.000 €" after the replace.
     */
    DecimalFormat format = new DecimalFormat("###,###,###,### €");
    /**
     * Same grouping with no unit; 1250 becomes "1,250", then "1.250 mq" once the replace and
     * suffix are applied.
     */
    DecimalFormat formatMQ = new DecimalFormat("###,###,###,###");
    public HouseAdapter(Context ctx, int layoutResourceId, ArrayList<House> houses) {

        super(ctx, layoutResourceId, houses);

        this.ctx = ctx;
        this.houses = houses;
    }
    @Override

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A view is inflated only when none is recycled; otherwise its ViewHolder comes back from
        // the tag.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.card_house, null);

            holder = new ViewHolder();
            holder.imgPreview = (ImageView) convertView.findViewById(R.id.imgPreview);
            holder.imgLike = (customIcon) convertView.findViewById(R.id.imgLike);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvSubTitle = (TextView) convertView.findViewById(R.id.tvSubTitle);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.tvMq = (TextView) convertView.findViewById(R.id.tvMq);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        // Colours are reapplied on each call so recycled rows follow the current AppColors values.
        convertView.findViewById(R.id.vTextContainer).setBackgroundColor(AppColors.getInstance().getBackground_box_color());
        convertView.findViewById(R.id.vImageContainer).setBackgroundColor(AppColors.getInstance().getBackground_box_color());
        convertView.findViewById(R.id.line).setBackgroundColor(AppColors.getInstance().getLine_slider());
        holder.tvTitle.setTextColor(AppColors.getInstance().getTitle_text_box_color());
        holder.tvSubTitle.setTextColor(AppColors.getInstance().getSub_title_text_box_color());
        holder.tvPrice.setTextColor(AppColors.getInstance().getSub_title_text_box_color());
        holder.tvMq.setTextColor(AppColors.getInstance().getSub_title_text_box_color());
        holder.imgLike.setTextColor(AppColors.getInstance().getIco_like_color());

        final House house = houses.get(position);
        // With a null house or context the recycled row keeps its previous content.
        if (house != null && ctx != null) {
            holder.tvTitle.setText(house.getTitle().toString());

            // Layout of the subtitle: the zona value, a newline, the tipologia value followed by "
            // - Rif. ", then the riferimento value.
            String strSubTitle = AgencyApp.getInfoValue("zona",house) + "\n"
                    + AgencyApp.getInfoValue("tipologia",house) + " - Rif. "
                    + AgencyApp.getInfoValue("riferimento",house);

            // Longer than 50 characters is cut to 47 plus "...", giving exactly 50.
            if(strSubTitle.length()>50)
                strSubTitle = strSubTitle.substring(0,47) + "...";

            holder.tvSubTitle.setText(strSubTitle);
            // If either reserved-negotiation flag is set, the confidential string replaces any
            // price.
            if (house.isTrattativaRiservata()||house.isTrattativaRiservataAffitto())
                holder.tvPrice.setText(ctx.getString(R.string.confidential_negotiation));
            else {
                // A zero or negative price leaves the price text empty instead of formatting it.
                if(house.getPrice()<=0)
                holder.tvPrice.setText("");
                else
                holder.tvPrice.setText(format.format(house.getPrice()).replace(",", "."));
            }

            holder.tvMq.setText(formatMQ.format(house.getMq()).replace(",", ".") + " mq");

            if (holder.imgPreview != null && house.getPhoto().length() > 0) {

                // The spinner is made visible and tinted before the load; both target callbacks
                // hide it again.
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.getIndeterminateDrawable().setColorFilter(AppColors.getInstance().getColor_progress_bar(), PorterDuff.Mode.MULTIPLY);
                Glide.with(ctx).load(house.getPhoto()).asBitmap().centerCrop()
                        .placeholder(R.drawable.image_preview)
                        .into(new BitmapImageViewTarget(holder.imgPreview) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // With setCircular(false) and no corner radius set, the bitmap
                                // draws as a plain rectangle.
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(ctx.getResources(), resource);
                                circularBitmapDrawable.setCircular(false);
                                holder.imgPreview.setImageDrawable(circularBitmapDrawable);
                                holder.progressBar.setVisibility(View.GONE);
                            }
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        });

            } else {

                 // With no photo, the placeholder is shown centre-cropped and there is no spinner;
                 // a load still pending for the house this row showed before is cancelled.
                 Glide.clear(holder.imgPreview);
                 holder.imgPreview.setImageResource(R.drawable.image_preview);
                 holder.imgPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.progressBar.setVisibility(View.GONE);
            }



            // The like icon shows only for preferred houses; INVISIBLE keeps its space in the
            // layout.
            if (house.getIsPreferred())
                holder.imgLike.setVisibility(View.VISIBLE);
            else
                holder.imgLike.setVisibility(View.INVISIBLE);


        }

        return convertView;
    }
    /**
     * Caches one card_house row's views so recycling skips findViewById for them.
     */
    static class ViewHolder {
        ImageView imgPreview;
        customIcon imgLike;
        TextView tvTitle;
        TextView tvSubTitle;
        TextView tvPrice;
        TextView tvMq;
        ProgressBar progressBar;
    }
}
