/*
 * Shows one property listing held in AgencyApp.currentHouse: title, description, a list of
 * priority features, an expandable list of the other features, a map marker, an optional video,
 * and footer buttons that call or email the listing's agency. onCreate wires the views and
 * listeners, loads agencies from the local database into AgencyApp.agencies, and asks for the map.
 * onResume downloads the features only when none are cached, and onTaskComplete stores them on the
 * house and redraws the priority rows. The phone handler, the mail handler and the permission
 * callback each find the agency whose id equals the house's "idagenzia" value. The isWhite flag is
 * shared by both feature lists, so row styles alternate across them.
 */
package it.belleno.agencymaster;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import it.belleno.agencymaster.fragments.MyYoutubeFragment;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetResponse;

import java.util.ArrayList;

/**
 * Serves as the map-ready callback and as the listener for the feature download task started in
 * getFeatures.
 */
public class HouseActivity extends BackActivity
        implements OnMapReadyCallback, AsyncTaskCompleteListener<IGetResponse> {

    private int version = Build.VERSION.SDK_INT;
    private GoogleMap mMap;
    private ArrayList<Info> listInfo;
    private LinearLayout llInfo, llInfoPriority;
    private RelativeLayout rlMoreInfo;
    private RelativeLayout rlPhone;
    private RelativeLayout rlMail;
    private ImageView imgMore;
    private TextView tvTitleMoreInfo;
    /**
     * Row style toggle. When it is false, the next row gets the box_detail_2 colors; when it is
     * true, the next row gets the box_detail_3 colors. Each added row flips it. It is never reset,
     * so the first row of a list continues from whatever style the previous row drawn in either
     * list left.
     */
    private Boolean isWhite = false;
    private FloatingActionButton btnShare;
    private ScrollView scrollView;
    /**
     * Created in getFeatures and handed to the download task. onTaskComplete and onTaskError
     * dismiss it when it is non-null.
     */
    ProgressDialog progresDialogAsyncTask;

    private String[] keys = {"riferimento", "contratto", "prezzo", "spese", "datamodifica", "classeenergetica",
            "indiceprestazioneenergetica", "mqsuperficie", "nrlocali", "nrvani", "nrbagni", "boxauto", "arredamento",
            "nrascensori", "riscaldamento", "address", "quartiere", "zona", "cap", "comune", "provincia", "categoria",
            "tipologia", "prezzoaffitto", "arredamento", "nrascensori", "localita", "trattativariservata",
            "ancheinaffitto", "trattativariservataaffitto", "nuovacostruzione", "asta", "pregio", "permuta",
            "nrbalconi", "nrterrazzi", "boxauto", "nrbox", "caminetto", "mqcantina", "giardinocondominiale",
            "mqgiardinoprivato", "nrpostiauto", "piscina", "riscaldamento", "soffitta", "mqsoffitta", "taverna",
            "mqtaverna", "indiceprestazioneenergetica", "esenteclasseenergetica", "indiceprestazionerinnovabile",
            "inattesaclasseenergetica", "EdificioEnergiaZero", "EdificioEnergiaEstate", "EdificioEnergiaInverno",
            "LeggeClasseEnergetica"};

    /**
     * Built in getMap only when the house is shown on the map; otherwise it stays null.
     */
    private MarkerOptions currentMarker = null;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 99 is handled, which is the code the phone button passes to
        // requestPermissions.
        switch (requestCode) {
            case 99: {
                // The number is looked up again here because the value found in the click handler
                // was a local there. An agency matches when its id equals the house's "idagenzia"
                // value, and its first key that lower-cases to "telefono" wins. The break leaves
                // only the inner loop, so a later matching agency would overwrite the number. With
                // no match, the number stays empty.
                Info info = AgencyApp.currentHouse.getInfos().get("idagenzia");
                String phone = "";

                for (Agency agency: AgencyApp.agencies) {
                    if (agency.getIdAgency().equals(info.getValue())) {
                        for (Info i : agency.getInfos()) {
                            if (i.getKey().toLowerCase().equals("telefono")) {
                                phone = i.getValue();
                                break;
                            }
                        }
                    }
                }

                // Place the call only if the permission is now granted
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    // ACTION_CALL places the call directly instead of opening the dialer, which is
                    // why the CALL_PHONE check just above is required.
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    startActivity(callIntent);
                }

                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house);

        setToolbar();
        hideLogo();
        showButtonShare();
        showVR();

        ((TextView) findViewById(R.id.tvTitlePhone)).setTextColor(AppColors.getInstance().getFooter_text_color());
        ((TextView) findViewById(R.id.tvTitleMail)).setTextColor(AppColors.getInstance().getFooter_text_color());
        findViewById(R.id.vFooterSeparator).setBackgroundColor(AppColors.getInstance().getFooter_text_color());
        findViewById(R.id.vContainer).setBackgroundColor(AppColors.getInstance().getBackground_color());
        ((ImageView) findViewById(R.id.imgPhone)).setColorFilter(AppColors.getInstance().getMenu_icon());
        ((ImageView) findViewById(R.id.imgMail)).setColorFilter(AppColors.getInstance().getMenu_icon());

        // Get Agency data
        getAgencies();

        findViewById(R.id.rlFooter).setBackgroundColor(AppColors.getInstance().getFooter_background_color());
        ((TextView) findViewById(R.id.tvTitle)).setText(AgencyApp.currentHouse.getTitle());
        ((TextView) findViewById(R.id.tvTitle)).setTextColor(AppColors.getInstance().getTitle_text_color());
        ((TextView) findViewById(R.id.tvDescription)).setText(
                AgencyApp.currentHouse.getInfos().get("descrizione").getValue());
        ((TextView) findViewById(R.id.tvDescription)).setTextColor(AppColors.getInstance().getSub_title_text_color());

        imgMore = (ImageView) findViewById(R.id.imgMore);
        imgMore.setColorFilter(AppColors.getInstance().getBtn_arrow_down());

        rlMoreInfo = (RelativeLayout) findViewById(R.id.rlMoreInfo);
        tvTitleMoreInfo = (TextView) findViewById(R.id.tvTitleMoreInfo);
        tvTitleMoreInfo.setTextColor(AppColors.getInstance().getSub_title_text_color());
        rlPhone = (RelativeLayout) findViewById(R.id.rlPhone);
        rlMail = (RelativeLayout) findViewById(R.id.rlMail);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        llInfoPriority = (LinearLayout) findViewById(R.id.llInfoPriority);
        btnShare = findViewById(R.id.fabShare);
        btnShare.setVisibility(View.GONE);

        // Toggles the extra feature list. When the list is hidden, getInfo fills it, shows it and
        // turns the arrow up. When it is shown, the title and the arrow are reset at once and the
        // rows are cleared 100 ms later.
        rlMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // llInfo is assigned only further down in onCreate. That works because this code
                // runs on a tap, after onCreate has finished.
                if (llInfo.getVisibility() == View.GONE) {
                    tvTitleMoreInfo.setText(getResources().getString(R.string.house_more_info_minus));
                    getInfo();
                }
                else {
                    tvTitleMoreInfo.setText(getResources().getString(R.string.house_more_info));
                    imgMore.setImageDrawable(ContextCompat.getDrawable(HouseActivity.this, R.drawable.ic_arrow_down));
                    imgMore.setColorFilter(AppColors.getInstance().getBtn_arrow_down());
                    // The clearing is posted to llInfo's queue and runs 100 ms after the tap,
                    // while the title and arrow have already changed.
                    llInfo.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Removes the rows and hides the list, also when it has no rows, so the
                            // next tap expands it again.
                            if (llInfo.getChildCount() > 0) {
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
            public void onClick(View v) {
                // No call in two-pane layout
                if (AgencyApp.mTwoPane) {
                    return;
                }

                // Same lookup as in onRequestPermissionsResult. An agency without a "telefono"
                // entry leaves the number empty.
                Info info = AgencyApp.currentHouse.getInfos().get("idagenzia");
                String phone = "";

                for (Agency agency: AgencyApp.agencies) {
                    if (agency.getIdAgency().equals(info.getValue())) {
                        for (Info i : agency.getInfos()) {
                            if (i.getKey().toLowerCase().equals("telefono")) {
                                phone = i.getValue();
                                break;
                            }
                        }
                    }
                }

                // Check for permission
                if (ActivityCompat.checkSelfPermission(HouseActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Code 99 sends the user's answer to onRequestPermissionsResult, which repeats
                    // the lookup and places the call only if permission is now granted. This tap
                    // itself places no call.
                    ActivityCompat.requestPermissions(HouseActivity.this,
                            new String[] { Manifest.permission.CALL_PHONE},
                            99);
                }
                else {
                    // permission has been granted, continue as usual
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    startActivity(intent);
                }
            }
        });
        rlMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides the agency, the mail uses the house's "riferimento" value as its
                // subject.
                Info info = AgencyApp.currentHouse.getInfos().get("idagenzia");
                Info infoRif = AgencyApp.currentHouse.getInfos().get("riferimento");
                String email = "";

                // The agency's first key that lower-cases to "email" supplies the recipient; with
                // no match, the recipient is an empty string.
                for (Agency agency: AgencyApp.agencies) {
                    if (agency.getIdAgency().equals(info.getValue())) {
                        for (Info i : agency.getInfos()) {
                            if (i.getKey().toLowerCase().equals("email")) {
                                email = i.getValue();
                                break;
                            }
                        }
                    }
                }

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 MIME type narrows the chooser to apps that handle email.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, infoRif.getValue());
                emailIntent.putExtra(Intent.EXTRA_TEXT, AgencyApp.currentHouse.getTemplateEmailPlain());

                // A chooser is always shown, titled with the client_email string, instead of
                // launching a default app.
                startActivity(Intent.createChooser(emailIntent,
                        getApplicationContext().getResources().getString(R.string.client_email)));
            }
        });

        // Draws priority rows from whatever features the house already holds. When none are
        // cached, the list stays empty until onTaskComplete calls this again after the download.
        getInfoPriority();

        llInfo = (LinearLayout) findViewById(R.id.llInfo);

        // Init map
        initMap();

        // The video fragment is put into flyoutube only when "urlvideo" has a non-empty value;
        // otherwise the container is hidden.
        if (AgencyApp.currentHouse.getInfos().get("urlvideo").getValue().length() > 0) {
            getSupportFragmentManager().beginTransaction().replace(R.id.flyoutube,
                    new MyYoutubeFragment()).addToBackStack(null).commit();
            findViewById(R.id.flyoutube).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.flyoutube).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the priority list from scratch, so the second call after the download adds no
     * duplicate rows. A feature is shown only when it is flagged priority and not flagged as a
     * share URL, and the rows alternate between the two box styles through isWhite.
     */
    private void getInfoPriority() {
        llInfoPriority.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (AgencyApp.currentHouse.getFeatures().size() > 0) {
            for (final Feature entry : AgencyApp.currentHouse.getFeatures()) {
                if (!entry.isShareUrl() && entry.getPriority()) {
                    if (isWhite) {
                        addBoxFeature3(inflater, entry, AppColors.getInstance().getBox_detail_3_background(), llInfoPriority);
                        isWhite = false;
                    }
                    else {
                        addBoxFeature2(inflater, entry, AppColors.getInstance().getBox_detail_2_background(), llInfoPriority);
                        isWhite = true;
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity registers itself as the current one on every resume, and onDestroy clears
        // the registration.
        AgencyApp.activity = HouseActivity.this;

        // Get Features
        getFeatures();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the shared photo list and activity reference when the screen is destroyed.
        AgencyApp.photos = null;
        AgencyApp.activity = null;
    }

    /**
     * Starts the feature download for the current house, keyed by its code. The result arrives in
     * onTaskComplete or onTaskError.
     */
    private void getFeatures() {

        // When features are already cached, no request is made. After one
        // successful download, each later resume skips the server.
        if (AgencyApp.currentHouse.getFeatures().size() > 0) {
            return;
        }

        progresDialogAsyncTask = new ProgressDialog(this);
        // The user cannot cancel the dialog or dismiss it by touching outside, so it stays until
        // one of the task callbacks dismisses it.
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(getResources().getString(R.string.loading_text));

        // This activity is passed twice, once as the context and once as the completion listener.
        GetHouseFeatureAsyncTask getHouseFeatureAsyncTask = new GetHouseFeatureAsyncTask(HouseActivity.this, this, progresDialogAsyncTask);
        GetRequestFeature getRequest = new GetRequestFeature();
        getRequest.code = AgencyApp.currentHouse.getCode();
        getHouseFeatureAsyncTask.execute(getRequest);
    }

    /**
     * Fills the expandable list with every non-priority feature, then turns the arrow up and shows
     * the list. Unlike getInfoPriority, it does not check the share URL flag. Old rows are removed
     * first, so expanding the list again does not stack duplicates.
     */
    private void getInfo() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        llInfo.removeAllViews();

        if (AgencyApp.currentHouse.getFeatures().size() > 0) {
            for (final Feature entry : AgencyApp.currentHouse.getFeatures()) {
                if (!entry.getPriority()) {
                    if (isWhite) {
                        addBoxFeature3(inflater, entry, AppColors.getInstance().getBox_detail_3_background(), llInfo);
                        isWhite = false;
                    }
                    else {
                        addBoxFeature2(inflater, entry, AppColors.getInstance().getBox_detail_2_background(), llInfo);
                        isWhite = true;
                    }
                }
            }
        }

        imgMore.setImageDrawable(ContextCompat.getDrawable(HouseActivity.this, R.drawable.ic_arrow_up));
        imgMore.setColorFilter(AppColors.getInstance().getBtn_arrow_up());
        llInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates one label/value row, gives it the passed background and the box_detail_2 text color
     * (the color set last), and appends it to the target list.
     */
    private void addBoxFeature2(LayoutInflater inflater, Feature entry, int background, LinearLayout linearLayout) {
        View inflatedLayout = inflater.inflate(R.layout.box_type_2, null);

        TextView tvTitleLeft = (TextView) inflatedLayout.findViewById(R.id.tvTitleLeft);
        TextView tvTitleRight = (TextView) inflatedLayout.findViewById(R.id.tvTitleRight);

        // Set color text
        tvTitleLeft.setTextColor(AppColors.getInstance().getSub_title_text_color());
        tvTitleRight.setTextColor(AppColors.getInstance().getSub_title_text_color());
        inflatedLayout.setBackgroundColor(background);

        tvTitleLeft.setTextColor(AppColors.getInstance().getBox_detail_2_text_color());
        tvTitleRight.setTextColor(AppColors.getInstance().getBox_detail_2_text_color());
        tvTitleLeft.setText(entry.getLabel());
        tvTitleRight.setText(entry.getValue());

        linearLayout.addView(inflatedLayout);
    }

    /**
     * Uses the same box_type_2 layout as addBoxFeature2. Only the final text color differs: here
     * it is box_detail_3.
     */
    private void addBoxFeature3(LayoutInflater inflater, Feature entry, int background, LinearLayout linearLayout) {
        View inflatedLayout = inflater.inflate(R.layout.box_type_2, null);

        TextView tvTitleLeft = (TextView) inflatedLayout.findViewById(R.id.tvTitleLeft);
        TextView tvTitleRight = (TextView) inflatedLayout.findViewById(R.id.tvTitleRight);

        // Set color text
        tvTitleLeft.setTextColor(AppColors.getInstance().getSub_title_text_color());
        tvTitleRight.setTextColor(AppColors.getInstance().getSub_title_text_color());
        inflatedLayout.setBackgroundColor(background);

        tvTitleLeft.setTextColor(AppColors.getInstance().getBox_detail_3_text_color());
        tvTitleRight.setTextColor(AppColors.getInstance().getBox_detail_3_text_color());
        tvTitleLeft.setText(entry.getLabel());
        tvTitleRight.setText(entry.getValue());

        linearLayout.addView(inflatedLayout);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Runs once the map requested in initMap is ready. It stores the map before getMap uses
        // it.
        mMap = googleMap;

        // Map position
        getMap();
    }

    /**
     * Reports the store as installed when package "com.android.vending" exists and its label is
     * neither null nor "Market". A missing package also gives false.
     */
    public static boolean isGooglePlayInstalled(Context context) {
        final PackageManager packageManager = context.getPackageManager();

        try {
            String label = (String) packageManager.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES)
                    .applicationInfo.loadLabel(packageManager);

            if (label == null || label.equals("Market")) {
                return false;
            }

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Requests the map asynchronously only when the store check passes. Otherwise onMapReady never
     * runs and the map fragment keeps its layout height.
     */
    private void initMap() {
        if (isGooglePlayInstalled(HouseActivity.this)) {
            // Obtain the SupportMapFragment and get notified when the map is ready to be used.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * When the house allows the map, adds one marker and centers the camera on it at zoom 12 with
     * zoom buttons, the map toolbar and the compass enabled. Otherwise it drops the map reference
     * and collapses the map view.
     */
    private void getMap() {
        boolean showMap = isGooglePlayInstalled(HouseActivity.this);

        if (!showMap) {
            ;
        }
        else if (AgencyApp.currentHouse.getIsShowMap()) {
            currentMarker = new MarkerOptions().position(AgencyApp.currentHouse.getPosition());

            // Preferred houses get the preferred pin; all others get the default marker.
            if (AgencyApp.currentHouse.getIsPreferred()) {
                currentMarker.icon(AgencyApp.BitmapDescriptorFromVector(HouseActivity.this, R.drawable.ic_pin_preferred));
            }
            else {
                currentMarker.icon(AgencyApp.BitmapDescriptorFromVector(HouseActivity.this, R.drawable.ic_map_marker));
            }

            mMap.addMarker(currentMarker);

            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(AgencyApp.currentHouse.getPosition(),
                    12.0f));
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.getUiSettings().setMapToolbarEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
        }
        else {
            showMap = false;
        }

        if (!showMap) {
            mMap = null;

            SupportMapFragment supportMapFragment = ((SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.map));

            // Set the map height using the LayoutParams
            ViewGroup.LayoutParams params = supportMapFragment.getView().getLayoutParams();
            // Setting the height to 0 collapses the map view so it takes no space, while the
            // fragment itself stays attached.
            params.height = 0;
            supportMapFragment.getView().setLayoutParams(params);
        }
    }

    /**
     * Reads all agencies, and then each agency's info list, from the local database, but only
     * while AgencyApp.agencies is null. Once it is set, later screens reuse it without reading the
     * database again. It has to run before the phone and mail taps, which iterate
     * AgencyApp.agencies.
     */
    private void getAgencies() {
        // Get Agencies
        if (AgencyApp.agencies == null) {
            AgencyAdapter agencyAdapter = AgencyAdapter.getInstance(
                    DatabaseHelper.getInstance(HouseActivity.this).getDatabase(), HouseActivity.this);
            AgencyApp.agencies = agencyAdapter.getAll();

            // Agency infos
            for (Agency agency: AgencyApp.agencies) {
                AgencyValueAdapter agencyValueAdapter = AgencyValueAdapter.getInstance(
                        DatabaseHelper.getInstance(HouseActivity.this).getDatabase(), HouseActivity.this, agency.getIdAgency());
                agency.setInfos(agencyValueAdapter.getAll(agency.getIdAgency()));
            }
        }
    }

    /**
     * Stores the downloaded features on the shared house, so later resumes skip the download, and
     * redraws only the priority list. An open extra list keeps its current rows until it is
     * toggled.
     */
    @Override
    public void onTaskComplete(IGetResponse response) {
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }

        if (response instanceof GetResponseFeature) {
            // Features from server
            AgencyApp.currentHouse.setFeatures(((GetResponseFeature) response).features);

            // Set List View
            getInfoPriority();
        }
    }

    /**
     * Leaves the house's features empty, so the next resume tries the download again.
     */
    @Override
    public void onTaskError(IGetResponse response) {
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }

        // Show Dialog Error
        AgencyApp.showAlertError(HouseActivity.this, getResources().getString(R.string.error_generic));
    }
}
