/*
 * Pages through a strip of photos, one view per photo. Each URL is loaded with Glide into a
 * non-circular RoundedBitmapDrawable while a tinted progress spinner shows, and the spinner is
 * hidden on success or failure. Photos without a URL get the local placeholder, stretched to fill
 * for type F and kept in proportion otherwise. Tapping any page publishes the whole list through
 * AgencyApp.photos and opens GalleryActivity with that page's index.
 */
package it.belleno.agencymaster.adapters;

import android.content.Context;
import android.content.Intent;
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
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import it.belleno.agencymaster.GalleryActivity;
import it.belleno.agencymaster.R;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.Photo;
import it.belleno.agencymaster.commons.AgencyApp;

import java.util.ArrayList;

public class ImagesAdapter extends PagerAdapter {

	LayoutInflater _inflater = null;
	/**
	 * Handed by reference to AgencyApp.photos when a page is tapped.
	 */
	ArrayList<Photo> photos;
	private Context ctx;

	public ImagesAdapter(Context context, ArrayList<Photo> photos) {
		super();
		_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.photos = photos;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) { 

		ctx = container.getContext();
		RelativeLayout layout = (RelativeLayout) _inflater.inflate(R.layout.box_image, null);
		Photo photo = photos.get(position);
		final ImageView imgPhoto = (ImageView) layout.findViewById(R.id.imgPhoto);
		final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
		// MULTIPLY blends the app's progress colour into the spinner's indeterminate drawable.
		progressBar.getIndeterminateDrawable().setColorFilter(AppColors.getInstance().getColor_progress_bar(), android.graphics.PorterDuff.Mode.MULTIPLY);

		// An empty URL skips loading entirely and falls through to the placeholder branch below.
		if(imgPhoto != null && photo.getUrl().length() > 0) {
			progressBar.setVisibility(View.VISIBLE);

			// The type is uppercased and trimmed first, so values such as " f " also count as F.
			if (photo.getTypePhoto().toUpperCase().trim().equals("F"))
			{
				Glide.with(ctx)
						.load(photo.getUrl())
						.asBitmap()
						.fitCenter()
						.placeholder(R.drawable.image_preview)
						.into(new BitmapImageViewTarget(imgPhoto) {
							@Override
							protected void setResource(Bitmap resource) {
								// Wrapping the bitmap draws it through RoundedBitmapDrawable;
								// setCircular(false) keeps the full rectangle rather than a circle
								// crop.
								android.support.v4.graphics.drawable.RoundedBitmapDrawable circularBitmapDrawable =
										RoundedBitmapDrawableFactory.create(ctx.getResources(), resource);
								circularBitmapDrawable.setCircular(false);
								imgPhoto.setImageDrawable(circularBitmapDrawable);
								progressBar.setVisibility(View.GONE);
							}
							@Override
							public void onLoadFailed(Exception e, Drawable d) {
								// The superclass call keeps Glide's own failure handling; the
								// spinner still has to be hidden here, or it stays visible over
								// the placeholder.
								super.onLoadFailed(e, d);
								progressBar.setVisibility(View.GONE);
							}
						});
			}
			else
			{
				Glide.with(ctx)
						.load(photo.getUrl())
						.asBitmap()
						.fitCenter()
						.placeholder(R.drawable.image_preview)
						.into(new BitmapImageViewTarget(imgPhoto) {
							@Override
							protected void setResource(Bitmap resource) {
								android.support.v4.graphics.drawable.RoundedBitmapDrawable circularBitmapDrawable = 
										RoundedBitmapDrawableFactory.create(ctx.getResources(), resource);
								circularBitmapDrawable.setCircular(false);
								imgPhoto.setImageDrawable(circularBitmapDrawable);
								progressBar.setVisibility(View.GONE);
							}
							 @Override
							 public void onLoadFailed(Exception e, Drawable d) {
							     super.onLoadFailed(e, d);
							     progressBar.setVisibility(View.GONE);
							 }
						});
			}
		}
		else
		{
			imgPhoto.setImageResource(R.drawable.image_preview);
			// With no remote image, F-type photos stretch the placeholder to fill the frame, while
			// other types keep its proportions.
			if (photo.getTypePhoto().toUpperCase().trim().equals("F"))
				imgPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
			else
				imgPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
			progressBar.setVisibility(View.GONE);
		}

		container.addView(layout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {	
				// The gallery pages through this strip's own photos.
				AgencyApp.photos = photos;
				Intent intent = new Intent(ctx, GalleryActivity.class);
				// The tapped index travels in the extra named position.
				intent.putExtra("position", position);
				ctx.startActivity(intent);

				// The slide-up transition runs only once AgencyApp.activity has been set;
				// otherwise the gallery opens with the default animation.
				if(AgencyApp.activity!=null){
					AgencyApp.transitionInFromBottom(AgencyApp.activity);
				}
			}
		});

		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
}
