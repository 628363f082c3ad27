/*
 * Binds Construction items to list rows inflated from the card_house layout, recycling row views
 * through a ViewHolder kept in each view's tag. Each getView call first repaints containers and
 * texts with colours from the AppColors singleton. It then fills the title, a subtitle built from
 * info values read through AgencyApp, a starting price and a starting surface. Finally it loads
 * the photo into the preview with Glide and hides the spinner once loading succeeds or fails. The
 * like icon is set invisible on every row that gets bound.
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
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;

import it.belleno.agencymaster.R;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.Construction;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.customViews.customIcon;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ConstructionAdapter extends ArrayAdapter<Construction> {
    private Context ctx;
    ArrayList<Construction> constructions;
    /**
     * Groups digits by three with no fraction digits and a trailing euro sign; with a comma
     * grouping separator, 125000 becomes "125,000 €", which getView turns into "125.000 €".
     */
    DecimalFormat format = new DecimalFormat("###,###,###,### €");
    public ConstructionAdapter(Context ctx, int layoutResourceId, ArrayList<Construction> constructions) {

        super(ctx, layoutResourceId, constructions);

        this.ctx = ctx;
        this.constructions = constructions;
    }
    @Override

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A view is inflated only when the list has none to recycle; a recycled view already
        // carries its ViewHolder in the tag.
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
        // Colours are applied on every call, not only after inflation, so recycled rows also take
        // the current AppColors values; these three views are looked up each time because the
        // holder doesn't cache them.
        convertView.findViewById(R.id.vTextContainer).setBackgroundColor(AppColors.getInstance().getBackground_box_color());
        convertView.findViewById(R.id.vImageContainer).setBackgroundColor(AppColors.getInstance().getBackground_box_color());
        convertView.findViewById(R.id.line).setBackgroundColor(AppColors.getInstance().getLine_slider());
        holder.tvTitle.setTextColor(AppColors.getInstance().getTitle_text_box_color());
        holder.tvSubTitle.setTextColor(AppColors.getInstance().getSub_title_text_box_color());
        holder.tvPrice.setTextColor(AppColors.getInstance().getSub_title_text_box_color());
        holder.tvMq.setTextColor(AppColors.getInstance().getSub_title_text_box_color());
        holder.imgLike.setTextColor(AppColors.getInstance().getIco_like_color());

        final Construction construction = constructions.get(position);
        // With a null item or context the row keeps whatever texts and image it showed for its
        // previous position.
        if (construction != null && ctx != null) {
            holder.tvTitle.setText(construction.getTitle().toString());

            // Layout of the subtitle: the comune value, a newline, the nrsoluzioni value followed
            // by " loc - Rif. ", then the riferimento value.
            String strSubTitle = AgencyApp.getInfoValue("comune",construction) + "\n"
                    + AgencyApp.getInfoValue("nrsoluzioni",construction) + " loc - Rif. "
                    + AgencyApp.getInfoValue("riferimento",construction);

            // A subtitle longer than 50 characters is cut to 47 and given "...", so it ends up
            // exactly 50 long; a 60-character subtitle keeps its first 47.
            if(strSubTitle.length()>50)
                strSubTitle = strSubTitle.substring(0,47) + "...";

            holder.tvSubTitle.setText(strSubTitle);

            // A prezzomin value that isn't a number makes Float.parseFloat throw
            // NumberFormatException, which is not caught here.
            float fPrice = Float.parseFloat(AgencyApp.getInfoValue("prezzomin",construction));
            holder.tvPrice.setText("da " + format.format(fPrice).replace(",", "."));
            holder.tvMq.setText("da " + AgencyApp.getInfoValue("mqmin",construction) + " mq");
            holder.tvMq.setTextSize(10);
            holder.tvPrice.setTextSize(10);


            // Multiplies the spinner's drawable by the configured colour, which tints it.
            holder.progressBar.getIndeterminateDrawable().setColorFilter(AppColors.getInstance().getColor_progress_bar(), PorterDuff.Mode.MULTIPLY);

            // An empty photo string takes the else branch, showing the placeholder without
            // starting a load.
            if (holder.imgPreview != null && construction.getPhoto().length() > 0) {

                Glide.with(ctx).load(construction.getPhoto()).asBitmap() .centerCrop()
                        .placeholder(R.drawable.image_preview)
                        .into(new BitmapImageViewTarget(holder.imgPreview) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // With setCircular(false) and no corner radius set, the bitmap is
                                // drawn as a plain rectangle.
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(ctx.getResources(), resource);
                                circularBitmapDrawable.setCircular(false);
                                holder.imgPreview.setImageDrawable(circularBitmapDrawable);
                                holder.progressBar.setVisibility(View.GONE);
                            }
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                // The spinner is also hidden on failure, so it does not stay on
                                // screen once the load has ended either way.
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        });


            } else {

                // With no photo, the placeholder is shown fit-centred and there is no spinner; a
                // load still pending for the item this row showed before is cancelled.
                Glide.clear(holder.imgPreview);
                holder.imgPreview.setImageResource(R.drawable.image_preview);
                holder.imgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.progressBar.setVisibility(View.GONE);
            }

            holder.imgLike.setVisibility(View.INVISIBLE);


        }

        return convertView;
    }
    /**
     * Returns the same list given to the constructor, which the base ArrayAdapter also reads.
     */
    public ArrayList<Construction> getConstructions() {
        return constructions;
    }
    /**
     * Returning false from both callbacks leaves Glide's default handling of the result in place.
     */
    private RequestListener<String, GlideDrawable> requestListener = new RequestListener<String, GlideDrawable>() {
        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            return false;
        }
    };
    /**
     * Caches the views of one inflated card_house row so a recycled row needs no further
     * findViewById calls for them.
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
