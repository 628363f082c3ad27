/*
 * Shows the details of one agency: its logo, name, call and mail actions, a column of info rows in
 * alternating colours, and a map with markers at the agency's geocoded address. newInstance puts
 * the agency into the fragment arguments, and onCreate reads it back. onCreateView then builds
 * every view from that agency and starts the map, which arrives later through onMapReady.
 * onMapReady geocodes the address on a worker thread, and getMap either adds markers or collapses
 * the map to zero height. The agency field, the activity and the map field are shared by the view
 * code, the click listeners and the map callbacks.
 */
package it.belleno.agencymaster.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import it.belleno.agencymaster.R;
import it.belleno.agencymaster.classes.Agency;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.Info;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.interfaces.FragmentDetail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing OnMapReadyCallback lets the fragment pass itself to getMapAsync in initMap, so the
 * map comes back through onMapReady.
 */
public class AgencyDetailFragment extends Fragment implements FragmentDetail,OnMapReadyCallback{

    private Agency mCurrentAgency;
    private Activity act;
    /**
     * The key is derived from the class name, and newInstance and onCreate must use the same key
     * for the agency to be found again.
     */
    private static final String AGENCY_ARGS_KEY = AgencyDetailFragment.class.getName() + ".agency";
    private static final int version = android.os.Build.VERSION.SDK_INT;
    private ImageView imgLogo, imgMore;
    private ProgressBar progressBar;
    /**
     * Set in onMapReady and read by getMap. It is set back to null when no marker can be placed.
     */
    private GoogleMap mMap;

    /**
     * Callers should build the fragment here rather than with the constructor, because onCreate
     * reads the agency from the arguments. With no arguments, getArguments() returns null and
     * onCreate fails. The agency goes in as a Serializable, so the framework can restore it when
     * it recreates the fragment.
     */
    public static AgencyDetailFragment newInstance(Agency agency) {
        AgencyDetailFragment fragment = new AgencyDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(AGENCY_ARGS_KEY, agency);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this empty public constructor, then hands back the
     * arguments saved by newInstance.
     */
    public AgencyDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached here and used later by the listeners, the permission checks, the
        // inflater lookup and the Geocoder.
        act               = getActivity();
        mCurrentAgency    = (Agency) getArguments().get(AGENCY_ARGS_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.agency_detail, container, false);

        //set colors
        rootView.findViewById(R.id.rlFooter).setBackgroundColor(AppColors.getInstance().getFooter_background_color());
        ((TextView)rootView.findViewById(R.id.tvTitlePhone)).setTextColor(AppColors.getInstance().getFooter_text_color());
        rootView.findViewById(R.id.vFooterSeparator).setBackgroundColor(AppColors.getInstance().getFooter_text_color());
        ((TextView)rootView.findViewById(R.id.tvTitleMail)).setTextColor(AppColors.getInstance().getFooter_text_color());

        ((ImageView)rootView.findViewById(R.id.imgPhone)).setColorFilter(AppColors.getInstance().getMenu_icon());
        ((ImageView)rootView.findViewById(R.id.imgMail)).setColorFilter(AppColors.getInstance().getMenu_icon());

        imgLogo       = ((ImageView)rootView.findViewById(R.id.imgLogo));
        progressBar   = ((ProgressBar) rootView.findViewById(R.id.progressBar));
        // MULTIPLY tints the spinner's indeterminate drawable with the configured progress colour.
        progressBar.getIndeterminateDrawable().setColorFilter(AppColors.getInstance().getColor_progress_bar(), android.graphics.PorterDuff.Mode.MULTIPLY);

        // The URL starts empty, so an agency with no "logo" info falls to the placeholder branch
        // below. Its spinner is hidden at once, since no load will ever finish.
        String urlThumb = "";
        if(mCurrentAgency.getInfoByKey("logo")!=null)
            urlThumb = mCurrentAgency.getInfoByKey("logo").getValue();
        else
            progressBar.setVisibility(View.GONE);

        // Only a non-empty URL goes through Glide. Otherwise the placeholder drawable is set
        // directly and no request is made.
        if(urlThumb.length()>0)
        {
            Glide
                    .with(act)
                    .load(urlThumb)
                    .asBitmap()
                    .fitCenter()
                    .placeholder(R.drawable.image_preview)
                    .into(new BitmapImageViewTarget(imgLogo) {
                        // Glide calls this with the decoded bitmap. setCircular(false) keeps the
                        // logo's rectangular shape, and the spinner is hidden once the image is in
                        // place.
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(false);
                            imgLogo.setImageDrawable(circularBitmapDrawable);

                            progressBar.setVisibility(View.GONE);
                        }

                        // The spinner is hidden on failure as well, so it does not keep turning
                        // after a load that will never complete.
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            progressBar.setVisibility(View.GONE);
                        }

                    });
        }
        else
        {
            imgLogo.setImageResource(R.drawable.image_preview);
            imgLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        ((TextView)rootView.findViewById(R.id.tvTitle)).setText(mCurrentAgency.getName());

        imgMore = ((ImageView)rootView.findViewById(R.id.imgMore));
        rlPhone = (RelativeLayout) rootView.findViewById(R.id.rlPhone);
        rlMail = (RelativeLayout) rootView.findViewById(R.id.rlMail);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        rlPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In two-pane mode, tapping the phone row does nothing.
                if(AgencyApp.mTwoPane)
                    return;
                // Without CALL_PHONE, the fragment's own requestPermissions is used so the answer
                // reaches this fragment's onRequestPermissionsResult. Request code 99 is the one
                // that callback switches on.
                if (ActivityCompat.checkSelfPermission(act, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 99);
                    return;
                }
                // ACTION_CALL places the call straight away. The number is the "telefono" info
                // value with a tel: scheme prefixed.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mCurrentAgency.getInfoByKey("telefono").getValue()));
                startActivity(callIntent);
            }
        });

        rlMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message/rfc822 type makes the chooser offer apps that handle email. The
                // recipient is the "email" info value, the subject comes from resources, and the
                // body is empty.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mCurrentAgency.getInfoByKey("email").getValue()});
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.subject_mail_text_2));
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                startActivity(android.content.Intent.createChooser(intent, getResources().getString(R.string.client_email)));
            }
        });

        llInfoPriority = (LinearLayout) rootView.findViewById(R.id.llInfoPriority);
        // llInfoPriority has to be assigned before this call, because getInfoPriority adds its
        // rows to it.
        getInfoPriority();

        llInfo = (LinearLayout) rootView.findViewById(R.id.llInfo);

        // The map starts only after the rest of the view is built, and its result arrives
        // asynchronously in onMapReady.
        initMap();

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 99 matches the code used by the phone row's listener.
            case 99: {
                // This checks CALL_PHONE directly instead of reading grantResults. The call goes
                // ahead whenever that permission is held.
                if (ActivityCompat.checkSelfPermission(act, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mCurrentAgency.getInfoByKey("telefono").getValue()));
                    startActivity(callIntent);
                }
            }
        }
    }

    private ScrollView scrollView;
    private ArrayList<Info> listInfo;

    /**
     * The order of these keys is the order of the rows on screen. A key the agency lacks is
     * skipped and leaves no gap.
     */
    private String[] keys = {
            "Indirizzo",
            "Comune",
            "SiglaProvincia",
            "Telefono",
            "Fax",
            "Cellulare",
            "email"
    };

    private LinearLayout llInfoPriority;
    private LinearLayout llInfo;
    /**
     * Toggles after each row, so that consecutive rows alternate between the two box styles.
     */
    private Boolean isWhite = false;
    private RelativeLayout rlMail;
    private RelativeLayout rlPhone;

    /**
     * First collects the Info objects present for the keys, then adds one row per object,
     * switching style each time. For example, with Indirizzo, Telefono and email present, the rows
     * are box 2, box 3, box 2, and isWhite ends as true.
     */
    private void getInfoPriority()
    {
        LayoutInflater inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        listInfo = new ArrayList<>();

        for(String key: keys)
        {
            Info info = mCurrentAgency.getInfoByKey(key);
            if(info!=null)
                listInfo.add(info);
        }

        isWhite = false;
        for(int i=0; i<listInfo.size(); i++)
        {
            Info info = listInfo.get(i);

            if(isWhite)
            {
                addBox3(inflater, info , AppColors.getInstance().getBox_detail_3_background(), llInfoPriority);
                isWhite = false;
            }
            else
            {
                addBox2(inflater, info, AppColors.getInstance().getBox_detail_2_background(), llInfoPriority);
                isWhite = true;
            }


        }
    }

    /**
     * The view is inflated with a null parent and then appended to the end of llRoot. The text
     * uses the box 2 colour, and the background comes from the caller.
     */
    private void addBox2(LayoutInflater inflater, Info info, int background, LinearLayout llRoot)
    {
        View vBox = inflater.inflate( R.layout.box_type_2, null );
        TextView tvLeft = ((TextView)vBox.findViewById(R.id.tvTitleLeft));
        TextView tvRight = ((TextView)vBox.findViewById(R.id.tvTitleRight));

        vBox.setBackgroundColor(background);

        tvLeft.setTextColor(AppColors.getInstance().getBox_detail_2_text_color());
        tvRight.setTextColor(AppColors.getInstance().getBox_detail_2_text_color());
        tvLeft.setText(info.getFormatTitle());
        tvRight.setText(info.getFormatValue());

        //aggiunge il box
        llRoot.addView(vBox);
    }

    /**
     * Uses the same box_type_2 layout as addBox2. It differs only in taking the box 3 text colour,
     * with its background also passed in by the caller.
     */
    private void addBox3(LayoutInflater inflater, Info info, int background, LinearLayout llRoot)
    {
        View vBox = inflater.inflate( R.layout.box_type_2, null );

        TextView tvLeft = ((TextView)vBox.findViewById(R.id.tvTitleLeft));
        TextView tvRight = ((TextView)vBox.findViewById(R.id.tvTitleRight));

        vBox.setBackgroundColor(background);

        tvLeft.setTextColor(AppColors.getInstance().getBox_detail_3_text_color());
        tvRight.setTextColor(AppColors.getInstance().getBox_detail_3_text_color());

        tvLeft.setText(info.getFormatTitle());
        tvRight.setText(info.getFormatValue());

        //aggiunge il box
        llRoot.addView(vBox);
    }

    /**
     * The map fragment is a child fragment with id map inside agency_detail, so the child fragment
     * manager is the one that finds it. When isGooglePlayInstalled returns false, getMapAsync is
     * never called and onMapReady does not run.
     */
    private void initMap()
    {
        if(isGooglePlayInstalled(act)) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);

            mapFragment.getMapAsync(this);
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored so that getMap, which runs later on the main thread, can add markers
        // to it.
        mMap = googleMap;

        // The address lookup blocks on the network, so it runs on a worker thread; getMap places
        // its matches on the main thread, unless the screen was left meanwhile.
        new AsyncTask<Void, Void, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Void... params) {
                try {
                    // The query joins the "indirizzo" and "comune" values with a comma and asks
                    // for up to 50 matches. An IOException becomes null, which getMap treats as a
                    // failure.
                    return new Geocoder(act).getFromLocationName(mCurrentAgency.getInfoByKey("indirizzo").getValue() + "," + mCurrentAgency.getInfoByKey("comune").getValue(), 50);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Address> list) {
                if (getView() != null)
                    getMap(list);
            }
        }.execute();
    }

    /**
     * Adds one marker for each match and moves the camera to each in turn. For two matches, the
     * map shows two markers and ends centred on the second at zoom level 12.
     */
    private void getMap(List<Address> list)
    {
        Boolean success = true;

        if(isGooglePlayInstalled(act)) {

            // A null list is a lookup that failed.
            if (list != null) {
                if(list.size()>0)
                    for (Address address : list) {
                        double lng = address.getLongitude();
                        double lat = address.getLatitude();

                        LatLng latlng = new LatLng(lat, lng);
                        MarkerOptions options = new MarkerOptions()
                                .position(latlng);

                        // The marker icon is a bitmap descriptor built from the vector drawable
                        // ic_map_marker.
                        options.icon(AgencyApp.BitmapDescriptorFromVector(act, R.drawable.ic_map_marker));

                        mMap.addMarker(options);

                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 12));

                        // The UI settings are reapplied on every iteration with the same values,
                        // so they hold from the first match onward.
                        mMap.getUiSettings().setZoomControlsEnabled(true);
                        mMap.getUiSettings().setMapToolbarEnabled(true);
                        mMap.getUiSettings().setCompassEnabled(true);
                        mMap.getUiSettings().setCompassEnabled(true);
                    }
                else{
                    success = false;
                }
            } else {
                success = false;
            }
        }
        else
        {
            success = false;
        }

        // Reached for an empty list, a null list, or a failed Play Store check. The map reference
        // is dropped and the map view is collapsed instead of removed.
        if(!success)
        {
            mMap = null;
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            ViewGroup.LayoutParams params = mapFragment.getView().getLayoutParams();
            // Hides the map by collapsing its height
            params.height = 0;
            mapFragment.getView().setLayoutParams(params);
        }
    }

    /**
     * Looks up the com.android.vending package. It returns true only if that package exists and
     * its label is non-null and not "Market". A missing package raises NameNotFoundException,
     * which is turned into false.
     */
    public static boolean isGooglePlayInstalled(Context context) {

        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            PackageInfo info = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            String label = (String) info.applicationInfo.loadLabel(pm);
            app_installed = (label != null && !label.equals("Market"));
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }

        return app_installed;
    }

    /**
     * Returns the agency read from the arguments in onCreate, so it is null before onCreate has
     * run.
     */
    public Agency getCurrentAgency() {
        return mCurrentAgency;
    }
}
