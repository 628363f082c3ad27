/*
 * Shows the details of the house held in AgencyApp.currentHouse: title, description, feature rows,
 * a map marker, an optional video and virtual tour, and phone and mail actions for the house's
 * agency. All data is read from shared static fields in AgencyApp, and newInstance passes no
 * arguments, so currentHouse must be set before the view is created. onCreateView builds the
 * layout and wires the buttons. onResume starts a feature download when the house has none yet,
 * and onTaskComplete stores the result and redraws the priority rows. The map is requested
 * asynchronously and drawn in onMapReady, and the agency list is loaded from the local database
 * once and then reused.
 */
package it.belleno.agencymaster.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import it.belleno.agencymaster.HouseDetailActivity;
import it.belleno.agencymaster.HouseListBackActivity;
import it.belleno.agencymaster.HouseListMenuActivity;
import it.belleno.agencymaster.R;
import it.belleno.agencymaster.VirtualTourActivity;
import it.belleno.agencymaster.asynctask.GetHouseFeatureAsyncTask;
import it.belleno.agencymaster.classes.Agency;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.Feature;
import it.belleno.agencymaster.classes.GetRequestFeature;
import it.belleno.agencymaster.classes.GetResponseFeature;
import it.belleno.agencymaster.classes.Info;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.adapter.AgencyAdapter;
import it.belleno.agencymaster.database.adapter.AgencyValueAdapter;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.FragmentDetail;
import it.belleno.agencymaster.interfaces.IGetResponse;

/**
 * Acts as its own map callback and as the listener for GetHouseFeatureAsyncTask, whose result or
 * error arrives in onTaskComplete or onTaskError.
 */
public class HouseDetailFragment extends Fragment implements FragmentDetail, OnMapReadyCallback, AsyncTaskCompleteListener<IGetResponse> {

    private static final int version = android.os.Build.VERSION.SDK_INT;

    private Activity act;
    /**
     * Set in onMapReady, and set back to null by getMap when the map is not shown.
     */
    private GoogleMap mMap;
    private ImageView imgMore;
    private RelativeLayout rlMoreInfo;
    private ScrollView scrollView;
    private LinearLayout llInfoPriority, llInfo;
    private ImageButton btnShare, ibVirtualTour;
    private RelativeLayout rlPhone, rlMail;
    /**
     * Built only when getMap shows the map; while it is null, refreshMarker does nothing.
     */
    private MarkerOptions currentMarker = null;

    /**
     * Created in getFeatures and handed to the task; both completion callbacks dismiss it.
     */
    ProgressDialog progresDialogAsyncTask;
    private TextView tvTitleMoreInfo;

    /**
     * Stripe toggle shared by getInfoPriority and getInfo. Each added row flips it, so the colours
     * alternate across both lists and carry over between calls. Example: starting from false, the
     * first priority row gets box type 2 and the second gets box type 3. That leaves the toggle
     * false again, so the first extra row gets box type 2.
     */
    private Boolean isWhite = false;

    /**
     * Passes no arguments; the house to show is read from AgencyApp.currentHouse.
     */
    public static HouseDetailFragment newInstance() {
        HouseDetailFragment fragment = new HouseDetailFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cached here and used for contexts, casts to the host types and database
        // access for the rest of the fragment's life.
        act = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Publishes the host activity in shared state while this fragment is resumed; onDestroy
        // clears it again.
        AgencyApp.activity = act;
        // Without a current house there is nothing to load features for.
        if(AgencyApp.currentHouse != null) {
            getFeatures();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared photos and the published activity when the fragment is destroyed.
        AgencyApp.photos = null;
        AgencyApp.activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When no current house exists, only the footer colours and the hidden virtual tour button
        // are set up. All other views and listeners are wired inside the currentHouse branch, so
        // fields such as llInfo and imgMore stay null in that case.
        View view = inflater.inflate(R.layout.house_detail, container, false);

        //Colori footer
        view.findViewById(R.id.rlFooter).setBackgroundColor(AppColors.getInstance().getFooter_background_color());
        ((TextView) view.findViewById(R.id.tvTitlePhone)).setTextColor(AppColors.getInstance().getFooter_text_color());
        view.findViewById(R.id.vFooterSeparator).setBackgroundColor(AppColors.getInstance().getFooter_text_color());
        ((TextView) view.findViewById(R.id.tvTitleMail)).setTextColor(AppColors.getInstance().getFooter_text_color());
        ((TextView) view.findViewById(R.id.tvDescription)).setTextColor(AppColors.getInstance().getSub_title_text_color());
        ((ImageView) view.findViewById(R.id.imgPhone)).setColorFilter(AppColors.getInstance().getMenu_icon());
        ((ImageView) view.findViewById(R.id.imgMail)).setColorFilter(AppColors.getInstance().getMenu_icon());

        //Imposto il Virtual Tour
        ibVirtualTour = (ImageButton) view.findViewById(R.id.ibVirtualTour);
        // Starts hidden; a non-empty tour URL only adds colours and a click listener here.
        ibVirtualTour.setVisibility(View.GONE);
        if(AgencyApp.currentHouse != null) {
            if(AgencyApp.currentHouse.getURLVirtualTour().length() > 0) {
                ibVirtualTour.setBackgroundColor(AppColors.getInstance().getBtn_virtual_tour_background());
                ibVirtualTour.setColorFilter(AppColors.getInstance().getBtn_virtual_tour_text());
                ibVirtualTour.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Above API level 19 the tour opens inside VirtualTourActivity; on older
                        // devices the URL is handed to whatever app handles ACTION_VIEW.
                        if(Build.VERSION.SDK_INT > 19) {
                            Intent intent = new Intent(HouseDetailFragment.this.act, VirtualTourActivity.class);
                            intent.putExtra(VirtualTourActivity.INTENT_EXTRA_NAME_VIRTUAL_TOUR_URL, AgencyApp.currentHouse.getURLVirtualTour());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AgencyApp.currentHouse.getURLVirtualTour()));
                            startActivity(intent);
                        }
                    }
                });
            }

            //Lista agenzie
            getAgencies();

            ((TextView) view.findViewById(R.id.tvTitle)).setText(AgencyApp.currentHouse.getTitle());
            ((TextView) view.findViewById(R.id.tvTitle)).setTextColor(AppColors.getInstance().getTitle_text_color());
            ((TextView) view.findViewById(R.id.tvDescription)).setText(AgencyApp.currentHouse.getInfos().get("descrizione").getValue());
            // The arrow starts pointing down; getInfo switches it to the up arrow when the extra
            // list opens.
            imgMore = (ImageView) view.findViewById(R.id.imgMore);
            imgMore.setColorFilter(AppColors.getInstance().getBtn_arrow_down());
            rlMoreInfo = (RelativeLayout) view.findViewById(R.id.rlMoreInfo);
            tvTitleMoreInfo = (TextView) view.findViewById(R.id.tvTitleMoreInfo);
            tvTitleMoreInfo.setTextColor(AppColors.getInstance().getSub_title_text_color());

            scrollView = (ScrollView) view.findViewById(R.id.scrollView);

            // Holds the priority features, which are shown at once; llInfo holds the rest and is
            // filled only when expanded.
            llInfoPriority = (LinearLayout) view.findViewById(R.id.llInfoPriority);

            btnShare = (ImageButton) view.findViewById(R.id.ibShare);
            // The share button in this layout is hidden; the host activity's share button is shown
            // instead once the house has features.
            btnShare.setVisibility(View.GONE);

            llInfo = (LinearLayout) view.findViewById(R.id.llInfo);
            rlPhone = (RelativeLayout) view.findViewById(R.id.rlPhone);
            rlMail = (RelativeLayout) view.findViewById(R.id.rlMail);

            rlMoreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The visibility of llInfo is the expanded state. GONE means collapsed, so a
                    // tap builds the rows through getInfo, which also makes the list visible.
                    if(llInfo.getVisibility() == View.GONE) {
                        tvTitleMoreInfo.setText(getResources().getString(R.string.house_more_info_minus));
                        getInfo();
                    } else {
                        tvTitleMoreInfo.setText(getResources().getString(R.string.house_more_info));
                        imgMore.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.ic_arrow_down));
                        imgMore.setColorFilter(AppColors.getInstance().getBtn_arrow_down());
                        // The rows are removed and the list hidden 100 ms after the label and
                        // arrow change, also when it has no rows, so the next tap expands it again.
                        llInfo.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(llInfo.getChildCount() > 0) {
                                    llInfo.removeAllViews();
                                }
                                llInfo.setVisibility(View.GONE);
                            }
                        }, 100);
                    }
                }
            });

            rlPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In two-pane mode a tap on the phone row does nothing.
                    if(AgencyApp.mTwoPane) {
                        return;
                    }
                    // The agency is found by comparing each cached agency id with the house's
                    // idagenzia value, and its info whose lowercased key is telefono gives the
                    // number. The break leaves only the inner loop, so when several agencies
                    // match, the last match wins. With no match, the number stays empty.
                    Info agencyInfo = AgencyApp.currentHouse.getInfos().get("idagenzia");
                    String phoneNumber = "";
                    for(Agency a : AgencyApp.agencies) {
                        if(a.getIdAgency().equals(agencyInfo.getValue())) {
                            for(Info i : a.getInfos()) {
                                if(i.getKey().toLowerCase().equals("telefono")) {
                                    phoneNumber = i.getValue();
                                    break;
                                }
                            }
                        }
                    }
                    // ACTION_CALL needs CALL_PHONE at runtime. Without it, the permission is
                    // requested with code 99, and onRequestPermissionsResult places the call once
                    // it is granted.
                    int hasPermission = ActivityCompat.checkSelfPermission(act, Manifest.permission.CALL_PHONE);

                    if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[] {Manifest.permission.CALL_PHONE},99);
                    } else {
                        Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                        startActivity(dialIntent);
                    }

                }
            });

            rlMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the same lookup as the phone row, but for the email key. The house's
                    // riferimento value becomes the subject and its plain email template becomes
                    // the body.
                    Info agencyInfo = AgencyApp.currentHouse.getInfos().get("idagenzia");
                    Info riferimentoInfo = AgencyApp.currentHouse.getInfos().get("riferimento");
                    String mailAddres = "";
                    for(Agency a : AgencyApp.agencies) {
                        if(a.getIdAgency().equals(agencyInfo.getValue())) {
                            for(Info i : a.getInfos()) {
                                if(i.getKey().toLowerCase().equals("email")) {
                                    mailAddres = i.getValue();
                                    break;
                                }
                            }
                        }
                    }

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    // The RFC 822 message type asks the chooser for apps that send mail.
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ mailAddres });
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, riferimentoInfo.getValue());
                    emailIntent.putExtra(Intent.EXTRA_TEXT,  AgencyApp.currentHouse.getTemplateEmailPlain());
                    startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.client_email)));
                }
            });
            // Priority rows are drawn now from whatever features the house already has;
            // onTaskComplete redraws them after a download.
            getInfoPriority();


            // The share and VR buttons belong to the host. Each supported host type names these
            // methods differently, and any other host gets neither button.
            if(AgencyApp.currentHouse.getFeatures().size() > 0) {
                if(act instanceof HouseDetailActivity) {
                    ((HouseDetailActivity) act).showButtonShare();
                    ((HouseDetailActivity) act).showVR();
                }
                else if(act instanceof HouseListMenuActivity) {
                    ((HouseListMenuActivity) act).setButtonShare();
                    ((HouseListMenuActivity) act).setButtonVR();
                }
                else if(act instanceof HouseListBackActivity) {
                    ((HouseListBackActivity) act).setButtonShare();
                    ((HouseListBackActivity) act).setButtonVR();
                }
            }

            // The map is only requested here; the marker is added later, in onMapReady.
            initMap();

            //YouTube
            if(AgencyApp.currentHouse.getInfos().get("urlvideo").getValue().length() > 0) {
                // The video fragment goes into the flyoutube container through the child fragment
                // manager and is added to the back stack.
                getChildFragmentManager().beginTransaction().replace(R.id.flyoutube, new MyYoutubeFragment()).addToBackStack(null).commit();
                view.findViewById(R.id.flyoutube).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.flyoutube).setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        // 99 matches the request made by the phone row. The agency number is looked up again,
        // because only the request code comes back here.
        if(requestCode == 99) {
            //Pone il numero di telefono
            Info agencyInfo = AgencyApp.currentHouse.getInfos().get("idagenzia");
            String phoneNumber = "";
            for(Agency a : AgencyApp.agencies) {
                if(a.getIdAgency().equals(agencyInfo.getValue())) {
                    for(Info i : a.getInfos()) {
                        if(i.getKey().toLowerCase().equals("telefono")) {
                            phoneNumber = i.getValue();
                            break;
                        }
                    }
                }
            }

            int hasPermission = ActivityCompat.checkSelfPermission(act, Manifest.permission.CALL_PHONE);
            // Nothing happens if the user refused; the permission is checked again rather than
            // reading grantResults.
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                startActivity(dialIntent);
            }
        }
    }

    private void getAgencies() {
        // Agencies and their info values are read from the local database only while the shared
        // list is still null, so later fragments reuse the first load.
        if(AgencyApp.agencies == null) {
            AgencyApp.agencies = AgencyAdapter.getInstance(DatabaseHelper.getInstance(act).getDatabase(), act).getAll();
            for(Agency a : AgencyApp.agencies) {
                AgencyValueAdapter av = AgencyValueAdapter.getInstance(DatabaseHelper.getInstance(act).getDatabase(), act, a.getIdAgency());
                // Each agency gets its info list, which the phone and mail lookups search by key.
                a.setInfos(av.getAll(a.getIdAgency()));
            }
        }
    }

    /**
     * Fills llInfo with every non-priority feature, then turns the arrow up and shows the list.
     * Clearing the list first keeps rows from piling up when it is opened again.
     */
    private void getInfo() {

        LayoutInflater mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        llInfo.removeAllViews();

        if(AgencyApp.currentHouse.getFeatures().size() > 0) {
            for(Feature f : AgencyApp.currentHouse.getFeatures()) {
                // Priority features are already in llInfoPriority, so they are skipped here.
                if(f.getPriority()) {
                    continue;
                }
                if(isWhite) {
                    addBoxFeature3(mInflater, f, AppColors.getInstance().getBox_detail_3_background(), llInfo);
                    isWhite = false;
                } else {
                    addBoxFeature2(mInflater, f, AppColors.getInstance().getBox_detail_2_background(), llInfo);
                    isWhite = true;
                }
            }
        }

        imgMore.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.ic_arrow_up));
        imgMore.setColorFilter(AppColors.getInstance().getBtn_arrow_up());
        llInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Both box builders inflate the same box_type_2 layout and differ only in the text colour they
     * apply. The box-specific colour is set after the subtitle colour, so it is the one that
     * shows.
     */
    private void addBoxFeature2(LayoutInflater mInflater, Feature f, int background_color, LinearLayout mLinearLAyout) {
        final View view = mInflater.inflate(R.layout.box_type_2, null);
        TextView tvLeft, tvRight;
        tvLeft = (TextView) view.findViewById(R.id.tvTitleLeft);
        tvRight = (TextView) view.findViewById(R.id.tvTitleRight);
        tvLeft.setTextColor(AppColors.getInstance().getSub_title_text_color());
        tvRight.setTextColor(AppColors.getInstance().getSub_title_text_color());
        view.setBackgroundColor(background_color);
        tvLeft.setTextColor(AppColors.getInstance().getBox_detail_2_text_color());
        tvRight.setTextColor(AppColors.getInstance().getBox_detail_2_text_color());

        tvLeft.setText(f.getLabel());
        tvRight.setText(f.getValue());
        mLinearLAyout.addView(view);
    }

    /**
     * Applies the box type 3 text colour; the background colour comes from the caller.
     */
    private void addBoxFeature3(LayoutInflater mInflater, Feature f, int background_color, LinearLayout mLinearLAyout) {
        final View view = mInflater.inflate(R.layout.box_type_2, null);
        TextView tvLeft, tvRight;
        tvLeft = (TextView) view.findViewById(R.id.tvTitleLeft);
        tvRight = (TextView) view.findViewById(R.id.tvTitleRight);
        tvLeft.setTextColor(AppColors.getInstance().getSub_title_text_color());
        tvRight.setTextColor(AppColors.getInstance().getSub_title_text_color());
        view.setBackgroundColor(background_color);
        tvLeft.setTextColor(AppColors.getInstance().getBox_detail_3_text_color());
        tvRight.setTextColor(AppColors.getInstance().getBox_detail_3_text_color());

        tvLeft.setText(f.getLabel());
        tvRight.setText(f.getValue());
        mLinearLAyout.addView(view);
    }

    /**
     * Runs on every resume. If features are already loaded, it only shows the host's share and VR
     * buttons. Otherwise it requests them by house code, and the result comes back to
     * onTaskComplete.
     */
    private void getFeatures() {
        if (AgencyApp.currentHouse.getFeatures().size() > 0) {
            if(act instanceof HouseDetailActivity) {
                ((HouseDetailActivity) act).showButtonShare();
                ((HouseDetailActivity) act).showVR();
            }
            else if(act instanceof HouseListMenuActivity) {
                ((HouseListMenuActivity) act).setButtonShare();
                ((HouseListMenuActivity) act).setButtonVR();
            }
            else if(act instanceof HouseListBackActivity) {
                ((HouseListBackActivity) act).setButtonShare();
                ((HouseListBackActivity) act).setButtonVR();
            }
            return;
        }

        progresDialogAsyncTask = new ProgressDialog(act);
        // The user cannot dismiss the dialog, so it stays until a task callback dismisses it.
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(getResources().getString(R.string.loading_text));

        GetHouseFeatureAsyncTask task = new GetHouseFeatureAsyncTask(this, act, progresDialogAsyncTask);
        GetRequestFeature grh = new GetRequestFeature();
        grh.code = AgencyApp.currentHouse.getCode();
        task.execute(grh);
    }

    /**
     * Rebuilds llInfoPriority from the priority features only, continuing the stripe colours from
     * the current isWhite value.
     */
    private void getInfoPriority() {
        llInfoPriority.removeAllViews();
        LayoutInflater mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(AgencyApp.currentHouse.getFeatures().size() > 0) {
            for(Feature f : AgencyApp.currentHouse.getFeatures()) {

                if(f.getPriority()) {
                    if(isWhite) {
                        addBoxFeature3(mInflater, f, AppColors.getInstance().getBox_detail_3_background(), llInfoPriority);
                        isWhite = false;
                    } else {
                        addBoxFeature2(mInflater, f, AppColors.getInstance().getBox_detail_2_background(), llInfoPriority);
                        isWhite = true;
                    }
                }
            }
        }
    }


    private void initMap () {
        // The map is requested only when this check passes, so without it onMapReady and getMap
        // never run.
        if(isGooglePlayInstalled(act)) {
            SupportMapFragment mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Looks up the package com.android.vending. It counts as installed only when the package
     * exists and its label is not Market. A missing package throws NameNotFoundException, which
     * yields false.
     */
    public static boolean isGooglePlayInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            PackageInfo info = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES );
            String label = (String) info.applicationInfo.loadLabel(pm);
            app_installed = (label != null && !label.equals("Market") );
        }
        catch(PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    private void getMap() {

        // The map is kept only when the check passes and the house allows a map; otherwise it is
        // hidden below.
        boolean showMap = true;

        if(!isGooglePlayInstalled(act)) {
            showMap = false;
        }

        //Imposto la mappa
        else if(AgencyApp.currentHouse.getIsShowMap()) {
            // The marker sits at the house position, and its icon depends on whether the house is
            // marked preferred.
            currentMarker = new MarkerOptions()
                    .position(AgencyApp.currentHouse.getPosition());

            if(AgencyApp.currentHouse.getIsPreferred()) {
                currentMarker.icon(AgencyApp.BitmapDescriptorFromVector(act, R.drawable.ic_pin_preferred));
            } else {
                currentMarker.icon(AgencyApp.BitmapDescriptorFromVector(act,  R.drawable.ic_map_marker));
            }
            mMap.addMarker(currentMarker);
            // Centres the camera on the house at zoom level 12.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(AgencyApp.currentHouse.getPosition(), 12));

            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.getUiSettings().setMapToolbarEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
        } else {
            showMap = false;
        }

        if(!showMap) {
            // mMap is dropped once the map is hidden.
            mMap = null;
            SupportMapFragment mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);

            ViewGroup.LayoutParams params = mapFragment.getView().getLayoutParams();
            // Collapse the map to zero height
            params.height = 0;
            mapFragment.getView().setLayoutParams(params);
        }
    }

    /**
     * Re-applies the marker icon from the current preferred flag by clearing the map and adding
     * the marker again. When getMap never built a marker, it returns at once.
     */
    public void refreshMarker() {
        if(currentMarker == null) {
            return;
        }
        if(AgencyApp.currentHouse.getIsShowMap()) {
            if(AgencyApp.currentHouse.getIsPreferred()) {
                currentMarker.icon(AgencyApp.BitmapDescriptorFromVector(act, R.drawable.ic_pin_preferred));
            } else {
                currentMarker.icon(AgencyApp.BitmapDescriptorFromVector(act,  R.drawable.ic_map_marker));
            }
            mMap.clear();
            mMap.addMarker(currentMarker);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // getMap needs mMap set first, since it adds the marker through it.
        mMap = googleMap;
        getMap();
    }

    @Override
    public void onTaskComplete(IGetResponse result) {
        // The dialog is dismissed on both success and error.
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }
        // Only a GetResponseFeature updates the house; other response types just close the dialog.
        if(result instanceof GetResponseFeature) {
            // The new features replace the house's list and the priority rows are redrawn. llInfo
            // is not refilled until it is next expanded.
            AgencyApp.currentHouse.setFeatures(((GetResponseFeature) result).features);
            getInfoPriority();
            if(act instanceof HouseDetailActivity) {
                ((HouseDetailActivity) act).showButtonShare();
                ((HouseDetailActivity) act).showVR();
            }
            else if(act instanceof HouseListMenuActivity) {
                ((HouseListMenuActivity) act).setButtonShare();
                ((HouseListMenuActivity) act).setButtonVR();
            }
            else if(act instanceof HouseListBackActivity) {
                ((HouseListBackActivity) act).setButtonShare();
                ((HouseListBackActivity) act).setButtonVR();
            }
        }
    }

    @Override
    public void onTaskError(IGetResponse result) {
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }
        // A generic error alert is shown, and nothing is stored on the house here.
        AgencyApp.showAlertError(act, getResources().getString(R.string.error_generic));
    }
}
