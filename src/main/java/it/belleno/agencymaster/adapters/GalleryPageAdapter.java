/*
 * Supplies ViewPager pages, one per Photo. Each page inflates box_image_big, loads the photo URL
 * fit-centred into its ImageView with Glide and shows a tinted spinner until the load succeeds or
 * fails. instantiateItem adds the page to the container and returns the page view itself.
 * destroyItem removes that view, and isViewFromObject compares views with those returned objects.
 * The Glide context is taken from the container on each instantiation, so ctx is only valid after
 * the first page is built.
 */
package it.belleno.agencymaster.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import it.belleno.agencymaster.R;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.Photo;

import java.util.ArrayList;

public class GalleryPageAdapter extends PagerAdapter {
    /**
     * Left unset by the constructor; instantiateItem assigns it before Glide and the target
     * callbacks use it.
     */
    private Context ctx;
    ArrayList<Photo> photos;
    /**
     * Obtained once from the constructor's context and reused for every page.
     */
    LayoutInflater _inflater = null;

    public GalleryPageAdapter(Context ctx, ArrayList<Photo> photos) {
        _inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.photos = photos;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ctx = container.getContext();
        // Inflated with no parent and added to the container by hand below; the cast requires
        // box_image_big's root to be a RelativeLayout.
        RelativeLayout container_item = (RelativeLayout) _inflater.inflate(R.layout.box_image_big, null);
        Photo photo = photos.get(position);
        final ImageView imgPhoto = (ImageView) container_item.findViewById(R.id.imgPhoto);


        final ProgressBar progressBar = (ProgressBar) container_item.findViewById(R.id.progressBar);

        progressBar.getIndeterminateDrawable().setColorFilter(AppColors.getInstance().getColor_progress_bar(), PorterDuff.Mode.MULTIPLY);

        // An empty URL goes to the placeholder branch without any load.
        if (imgPhoto != null && photo.getUrl().length() > 0) {

            progressBar.setVisibility(View.VISIBLE);
            // The type check ignores case and surrounding spaces, so " f " counts as F; type F and
            // every other type build the same fit-centred, fully disk-cached request with the same
            // target behaviour.
            if (photo.getTypePhoto().toUpperCase().trim().equals("F")) {
                Glide.with(ctx).load(photo.getUrl()).asBitmap()
                        .fitCenter()
                        .diskCacheStrategy(
                                DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.image_preview)
                        .into(new BitmapImageViewTarget(imgPhoto) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(ctx.getResources(), resource);
                                circularBitmapDrawable.setCircular(false);
                                imgPhoto.setImageDrawable(circularBitmapDrawable);
                                progressBar.setVisibility(View.GONE);
                            }
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            } else {
                Glide.with(ctx).load(photo.getUrl()).asBitmap() .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.image_preview)
                        .into(new BitmapImageViewTarget(imgPhoto) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(ctx.getResources(), resource);
                                circularBitmapDrawable.setCircular(false);
                                imgPhoto.setImageDrawable(circularBitmapDrawable);
                                progressBar.setVisibility(View.GONE);
                            }
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            }


        } else {
            // Both type cases set FIT_CENTER, so the placeholder is scaled the same way for every
            // photo type.
            imgPhoto.setImageResource(R.drawable.image_preview);
            if (photo.getTypePhoto().toUpperCase().trim().equals("F"))
                imgPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
            else
                imgPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);

            progressBar.setVisibility(View.GONE);
        }

        // The page must be in the container before it is returned, or the pager has nothing to
        // show for this position.
        container.addView(container_item);
        return container_item;
    }
    /**
     * The cast assumes this adapter is only ever attached to a ViewPager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View)object);
    }
    @Override
    public int getCount() {
        // One page per Photo in the list passed to the constructor.
        return photos.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
       return view.equals(object);
    }
}
