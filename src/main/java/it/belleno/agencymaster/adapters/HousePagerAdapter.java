/*
 * Pages through a list of houses, building one card per page with title, city, square metres,
 * price, photo and a preferred marker. Tapping a card stores that house in AgencyApp.currentHouse.
 * If its infos are already loaded, the card opens HouseDetailActivity at once. Otherwise
 * getHouseDetail starts GetHouseDetailAsyncTask behind a blocking progress dialog, and the task
 * reports back through onTaskComplete or onTaskError, both of which dismiss the dialog. The
 * context taken from the pager container is shared by the click handler, the request and both
 * callbacks, and it is cast to Activity for the transition.
 */
package it.belleno.agencymaster.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import it.belleno.agencymaster.HouseDetailActivity;
import it.belleno.agencymaster.R;
import it.belleno.agencymaster.asynctask.GetHouseDetailAsyncTask;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.GetRequestHouseDetail;
import it.belleno.agencymaster.classes.GetResponseHouseDetail;
import it.belleno.agencymaster.classes.House;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.customViews.customIcon;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HousePagerAdapter extends PagerAdapter implements AsyncTaskCompleteListener<IGetResponse> {

	private ArrayList<House> houses;
	private LayoutInflater _inflater = null;
	private Context ctx;
	/**
	 * Groups every three digits and appends a euro sign. Any commas the grouping emits are swapped
	 * for dots when the price is shown, so 1250000 reads 1.250.000 €.
	 */
	private DecimalFormat format = new DecimalFormat("###,###,###,### €");
	/**
	 * Created for each detail request in getHouseDetail and dismissed by either task callback; it
	 * stays null until the first request.
	 */
	private ProgressDialog _progresDialogAsyncTask;

	public HousePagerAdapter(Context context, ArrayList<House> houses) {
		super();
		_inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.houses = houses;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Refreshed on every page build; the click handler and the task callbacks use this
		// context, which must be an Activity for the casts there.
		ctx = container.getContext();
		RelativeLayout layout = (RelativeLayout) _inflater.inflate(R.layout.box_house, null);
		House house = houses.get(position);

		TextView lblTitle = (TextView) layout.findViewById(R.id.lblTitle);
		lblTitle.setText(house.getTitle());
		TextView lblCity = (TextView) layout.findViewById(R.id.lblCity);
		lblCity.setText(house.getCity());
		TextView lblMQ = (TextView) layout.findViewById(R.id.lblMQ);
		lblMQ.setText(house.getMq() + " MQ");

		TextView lblPrice = (TextView) layout.findViewById(R.id.lblPrice);
		// Either confidential-negotiation flag hides the price; otherwise a zero or negative price
		// shows blank text.
		if (house.isTrattativaRiservata() || house.isTrattativaRiservataAffitto())
		{
			lblPrice.setText(ctx.getString(R.string.confidential_negotiation_full));
		}
		else
		{
			if (house.getPrice() <= 0)
				lblPrice.setText("");
			else
				lblPrice.setText(format.format(house.getPrice()).replace(",", "."));
		}

		ImageView imgHouse = (ImageView) layout.findViewById(R.id.imgHouse);
		customIcon imgLike = (customIcon) layout.findViewById(R.id.imgLike);
		imgLike.setTextColor(AppColors.getInstance().getBtn_like_color());

		if(house.getIsPreferred()){
			imgLike.setVisibility(View.VISIBLE);
		}else{
			imgLike.setVisibility(View.GONE);
		}
		Glide.with(ctx)
				.load(house.getPhoto())
				.placeholder(R.drawable.image_preview)
				.into(imgHouse);
		container.addView(layout);
		// The position is captured per page, so a tap reads the house from the list at tap time.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				AgencyApp.currentHouse = houses.get(position);
				// details already loaded: open directly, otherwise fetch them first
				if(AgencyApp.currentHouse.getInfos().size()>0){
					Intent intent = new Intent(ctx, HouseDetailActivity.class);
					ctx.startActivity(intent);
					AgencyApp.transitionInFromRight((Activity)ctx);
				}else{
					getHouseDetail();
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
		return houses.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated layout itself as the page key, so the key matches
		// only its own view.
		return view.equals(object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the ViewPager destroy and rebuild all pages on
		// notifyDataSetChanged, so the cards reflect changed houses or preferred flags.
		return POSITION_NONE;
	}

	@Override
	public void onTaskComplete(IGetResponse response) {
		if(_progresDialogAsyncTask!=null)
			_progresDialogAsyncTask.dismiss();

		if (response instanceof GetResponseHouseDetail) {
			// The fetched house replaces the tapped one; if it still has no infos, the detail
			// screen is not opened and nothing else happens.
			AgencyApp.currentHouse = ((GetResponseHouseDetail) response).house;

			if(AgencyApp.currentHouse.getInfos().size()>0){
				Intent intent = new Intent(ctx, HouseDetailActivity.class);
				ctx.startActivity(intent);
				AgencyApp.transitionInFromRight((Activity)ctx);
			}
		}

	}

	@Override
	public void onTaskError(IGetResponse response) {
		// On failure only the dialog is closed; the user stays on the pager.
		if(_progresDialogAsyncTask!=null)
			_progresDialogAsyncTask.dismiss();
	}

	private void getHouseDetail()
	{
		// The dialog is non-cancelable, so back presses and outside taps cannot dismiss it while
		// the task runs; the task receives it along with this adapter as its listener.
		_progresDialogAsyncTask = new ProgressDialog(ctx);
		_progresDialogAsyncTask.setCancelable(false);
		_progresDialogAsyncTask.setCanceledOnTouchOutside(false);
		_progresDialogAsyncTask.setMessage(ctx.getResources().getString(R.string.loading_text));

		GetHouseDetailAsyncTask houseDetailAsyncTask = new GetHouseDetailAsyncTask(this, ctx, _progresDialogAsyncTask);
		GetRequestHouseDetail request = new GetRequestHouseDetail();
		// Carries the house stored by the click handler, which must run first.
		request.house = AgencyApp.currentHouse;
		houseDetailAsyncTask.execute(request);
	}
}
