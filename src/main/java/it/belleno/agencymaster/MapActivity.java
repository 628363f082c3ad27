/*
 * Shows properties as clustered pins on a Google map and slides a summary panel up from the bottom
 * when a pin or small cluster is tapped. Pins come either from the in-memory AgencyApp.houses list
 * (type_list "myhouse") or from a pins request, optionally filtered by the agency in a saved
 * search. Every request runs in an async task that reports back to onTaskComplete, which branches
 * on the response type. If a tapped house lacks summary data, a house-list request loads it, and
 * then either the single-house panel or a swipeable pager of houses is shown; tapping the single
 * panel opens the detail screen, fetching details first if they are absent. currentY, isMulti,
 * currentHouse and currentMarker record which panel is open and which marker is dimmed, and
 * closeBox resets all four.
 */
package it.belleno.agencymaster;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import it.belleno.agencymaster.adapters.HousePagerAdapter;
import it.belleno.agencymaster.asynctask.GetHouseDetailAsyncTask;
import it.belleno.agencymaster.asynctask.GetHouseListAsyncTask;
import it.belleno.agencymaster.asynctask.GetPinsAsyncTask;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.FilterSearch;
import it.belleno.agencymaster.classes.GetRequestHouseDetail;
import it.belleno.agencymaster.classes.GetRequestHouseList;
import it.belleno.agencymaster.classes.GetRequestPins;
import it.belleno.agencymaster.classes.GetResponseHouseDetail;
import it.belleno.agencymaster.classes.GetResponseHouseList;
import it.belleno.agencymaster.classes.GetResponsePins;
import it.belleno.agencymaster.classes.GetResponseSearch;
import it.belleno.agencymaster.classes.House;
import it.belleno.agencymaster.classes.MyAlgorithm;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.customViews.customIcon;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class MapActivity extends BackActivity implements
        GoogleMap.OnMyLocationButtonClickListener,
        OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        AsyncTaskCompleteListener<IGetResponse>,
        ClusterManager.OnClusterClickListener<House>,
        ClusterManager.OnClusterInfoWindowClickListener<House>,
        ClusterManager.OnClusterItemClickListener<House>,
        ClusterManager.OnClusterItemInfoWindowClickListener<House>
{

    /**
     * Created together with the cluster manager in onMapReady; onClusterItemClick uses it to find
     * the on-map Marker of a clicked House.
     */
    HouseRender houseRender = null;

    private GoogleMap mMap;
    private boolean mPermissionGranted = true;
    /**
     * Null until the map is ready, and set up only once, which guards onMapReady against running
     * its setup twice.
     */
    private ClusterManager<House> mClusterManager;

    /**
     * The house whose single panel is open, or null once closeBox runs; onResume re-reads its
     * preferred flag.
     */
    private House currentHouse = null;
    private RelativeLayout rlHouse;
    private RelativeLayout rlHouses;

    /**
     * Marker of currentHouse, dimmed to 0.3 alpha while its panel is open and restored by
     * closeBox.
     */
    Marker currentMarker = null;

    /**
     * Read from the "type_list" intent extra and compared case-insensitively: "myhouse" plots
     * AgencyApp.houses, "search_result" also loads the saved search, and any other value only
     * fetches pins.
     */
    public String typeList = "";
    public int orderItem = 0;


    //AsyncTask
    private ProgressDialog _progresDialogAsyncTask;

    private Handler handler;
    private Thread updateMapThread;

    /**
     * Final translationY of the open panel, in pixels; 0 means no panel is shown, and closeBox
     * does nothing in that case.
     */
    private float currentY = 0;

    /**
     * Grouping pattern with a euro suffix; getInfoBox turns commas into dots, so where the locale
     * groups with commas 250000 becomes "250.000 €".
     */
    private DecimalFormat format = new DecimalFormat("###,###,###,### \u20ac");

    /**
     * True while the multi-house pager (rlHouses) is the open panel rather than the single-house
     * panel (rlHouse).
     */
    Boolean isMulti = false;
    
    /**
     * Houses from the last non-empty pins response; cleared and refilled on each one.
     */
    ArrayList<House> houses = new ArrayList<>();

    /**
     * Length in milliseconds of every panel slide animation.
     */
    private long duration = 700;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, setToolbar and the btnLike access below.
        setContentView(R.layout.activity_map);

        setToolbar();
        findViewById(R.id.vContainer).setBackgroundColor(AppColors.getInstance().getBackground_color());

        // getExtras() must be non-null here, so the activity has to be started with extras that
        // include "type_list".
        typeList = getIntent().getExtras().getString("type_list");
        // Map setup is asynchronous, so onMapReady runs later, after the panels below are
        // configured.
        getMap();

        btnLike.setVisibility(View.GONE);

        rlHouse = findViewById(R.id.rlHouse);
        rlHouses = findViewById(R.id.rlHouses);
        // A translationY of 10000 parks both panels far below the screen; the open and close
        // animations move between this value and currentY.
        rlHouse.setTranslationY(10000);
        rlHouses.setTranslationY(10000);

        rlHouses.setVisibility(View.INVISIBLE);

        rlHouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Detail data is present when infos is non-empty; otherwise getHouseDetail fetches
                // it, and onTaskComplete opens the detail screen once the response arrives.
                if (AgencyApp.currentHouse.getInfos().size() > 0)
                {
                    Intent intent = new Intent(MapActivity.this, HouseDetailActivity.class);
                    startActivity(intent);
                    AgencyApp.transitionInFromRight(MapActivity.this);
                }
                else
                    getHouseDetail();

            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration myConfig) {
        super.onConfigurationChanged(myConfig);
        // On two-pane layouts the panel's side margins depend on screen width and orientation, so
        // the panel is closed when the configuration changes; any exception, such as from a null
        // marker, is ignored.
        if (AgencyApp.mTwoPane)
        {
            try {
                closeBox();
                currentMarker.setAlpha(1);
            } catch (Exception ex) {

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes whatever panel is open when the user comes back, so a preferred flag changed
        // on another screen shows up: the pager is redrawn, or the heart icon and the marker icon
        // of the single house are updated.
        if(isMulti){
            ViewPager vpContainer = (ViewPager) findViewById(R.id.viewHousePager);
            vpContainer.getAdapter().notifyDataSetChanged();
        }
        else {
            if (currentHouse != null)
            {
                // Only complete houses have been shown in the panel, so incomplete ones are left
                // alone.
                if (currentHouse.getComplete())
                {
                    customIcon imgLike = (customIcon) rlHouse.findViewById(R.id.imgLike);
                    imgLike.setTextColor(AppColors.getInstance().getBtn_like_color());
                    if (currentHouse.getIsPreferred())
                        imgLike.setVisibility(View.VISIBLE);
                    else
                        imgLike.setVisibility(View.GONE);

                    try {
                        if (currentHouse.getIsPreferred())
                            currentMarker.setIcon(AgencyApp.BitmapDescriptorFromVector(MapActivity.this, R.drawable.ic_pin_preferred));
                        else
                            currentMarker.setIcon(AgencyApp.BitmapDescriptorFromVector(MapActivity.this, R.drawable.ic_map_marker));
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void getMap() {
        // The map is requested only when Play Store checks pass; otherwise onMapReady never runs
        // and no pins appear.
        if (isGooglePlayInstalled(this))
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(this);
    }

    /**
     * Returns true only when the package "com.android.vending" is installed and its label is not
     * "Market"; a NameNotFoundException gives false.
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

    @Override
    public void onMapClick(LatLng point) {
        // Any tap on empty map closes the open panel.
        closeBox();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;

        mMap.setOnMyLocationButtonClickListener(this);

        // Without the fine-location permission the my-location layer is turned off instead of
        // being requested.
        if (mMap != null) {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                mPermissionGranted = false;
                mMap.setMyLocationEnabled(false);
            } else
                mMap.setMyLocationEnabled(true);

            mMap.getUiSettings().setZoomControlsEnabled(true);

            mMap.getUiSettings().setMapToolbarEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
            mMap.setOnMarkerClickListener(this);
            mMap.setOnMapClickListener(this);

            mMap.getUiSettings().setMapToolbarEnabled(false);

            // Forwarding camera changes lets the cluster manager regroup pins as the zoom changes.
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    mClusterManager.onCameraChange(cameraPosition);
                }
            });

            if (mClusterManager == null) {
                mClusterManager = new ClusterManager<>(this, mMap);
                mClusterManager.setAlgorithm(new MyAlgorithm<House>());
                houseRender = new HouseRender();
                mClusterManager.setRenderer(houseRender);

                // The cluster manager now receives marker clicks in place of this activity, so the
                // click callbacks below are routed by cluster versus single item.
                mMap.setOnMarkerClickListener(mClusterManager);

                mClusterManager.setOnClusterClickListener(this);
                mClusterManager.setOnClusterInfoWindowClickListener(this);
                mClusterManager.setOnClusterItemClickListener(this);
                mClusterManager.setOnClusterItemInfoWindowClickListener(this);

                // Only houses whose getIsShowMap is true are plotted, and all are clustered at
                // once after the loop.
                if (typeList.toLowerCase().equals("myhouse")) {
                    if (AgencyApp.houses.size() > 0)
                    {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();

                        Boolean anyIncluded = false;

                        for (House item : AgencyApp.houses) {

                            if (item.getIsShowMap())
                            {
                                mClusterManager.addItem(item);

                                builder.include(item.getPosition());

                                anyIncluded = true;
                            }


                        }

                        mClusterManager.cluster();

                        // With more than one house and at least one plotted, the camera fits all
                        // plotted positions with 100 px padding; otherwise it centers on the first
                        // house in the list at zoomLevel(100), which is 10.
                        if (AgencyApp.houses.size() > 1 && anyIncluded) {
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
                            mMap.animateCamera(cu);
                        } else {
                            House item = AgencyApp.houses.get(0);

                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(item.getPosition()).zoom(zoomLevel(100)).build();

                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        }
                    }
                }
                else {
                    // Pins load asynchronously and are plotted in onTaskComplete.
                    getHouses();
                }
            }

        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Draws each single house as a vector pin (the preferred variant when flagged) and each group
     * as a bitmap of a layout showing the group size.
     */
    public class HouseRender extends DefaultClusterRenderer<House>
    {

        public HouseRender() {
            super(getApplicationContext(), mMap, mClusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(House item, MarkerOptions markerOptions) {

            if (item.getIsPreferred())
                markerOptions.icon(AgencyApp.BitmapDescriptorFromVector(MapActivity.this, R.drawable.ic_pin_preferred));
            else
                markerOptions.icon(AgencyApp.BitmapDescriptorFromVector(MapActivity.this, R.drawable.ic_map_marker));
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<House> cluster, MarkerOptions markerOptions) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                            AgencyApp.viewToBitmapCluster(MapActivity.this, R.layout.marker_container_blu, "" + cluster.getSize())
                    )
            );
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Groups of five or more are drawn as one cluster marker; smaller groups show their
            // houses as separate pins.
            return cluster.getSize() > 4;
        }
    }

    /**
     * Clusters over 10 houses zoom in on their center at zoomLevel(150), which is 9; smaller ones
     * open the pager, going through a house-list request unless every house is already complete.
     * Returning false leaves the click unconsumed, so the map's default marker handling also runs.
     */
    @Override
    public boolean onClusterClick(Cluster<House> cluster) {

        if (cluster.getSize() > 10)
        {
            LatLng pos = new LatLng(cluster.getPosition().latitude, cluster.getPosition().longitude);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(pos).zoom(zoomLevel(150)).build();

            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        }
        else
        {
            closeBox();

            ArrayList<House> houses = new ArrayList<>();
            int countComplete = 0;

            for (House item : cluster.getItems()) {
                if (item.getComplete())
                    countComplete += 1;

                houses.add(item);
            }

            // The pager is shown directly only when the complete count equals the cluster size; a
            // single incomplete house sends the whole list to the server.
            if (countComplete == cluster.getSize())
                getMoreInfoBox(houses);
            else
                getHouseByList(houses);

        }

        return false;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<House> cluster) {
        Toast.makeText(this, "Cluster info window", Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes any open panel, remembers the clicked house and its marker, and shows the panel at
     * once or after loading the house. Returning true consumes the click, so the map's default
     * marker behaviour does not run.
     */
    @Override
    public boolean onClusterItemClick(House house) {
        closeBox();

        currentHouse = house;
        currentMarker = houseRender.getMarker(currentHouse);
        AgencyApp.currentHouse = currentHouse;

        if (AgencyApp.currentHouse.getComplete())
            getInfoBox();
        else
        {
            ArrayList<House> houses = new ArrayList<>();
            houses.add(AgencyApp.currentHouse);

            getHouseByList(houses);
        }


        return true;
    }

    @Override
    public void onClusterItemInfoWindowClick(House house) {
        Toast.makeText(this, "Item info window", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns a zoom level such that a width of the given size spans about one tile, clamped to
     * 1..21. Example: 100 gives 40075/100 = 400.75 tiles, log2 is 8.65, plus 1 is 9.65, which
     * rounds to 10.
     */
    public byte zoomLevel(double meters)
    {
        final double EQUATOR_LENGTH = 40075.0;

        double tiles = EQUATOR_LENGTH / meters;

        byte zoomLevel = (byte) Math.round(Math.log(tiles) / Math.log(2) + 1);

        if (zoomLevel > 21)
            zoomLevel = 21;

        if (zoomLevel < 1)
            zoomLevel = 1;

        return zoomLevel;
    }

    /**
     * Returns false when any house in AgencyApp.houses has the same code, ignoring case; both
     * codes must be non-null.
     */
    private Boolean isNotInMap(House house)
    {
        Boolean response = true;

        for (House house1 : AgencyApp.houses)
        {
            if (house.getCode().toLowerCase().equals(house1.getCode().toLowerCase()))
                return false;
        }

        return response;
    }

    /**
     * The dialog cannot be dismissed by the user; onTaskComplete or onTaskError dismisses it when
     * the request finishes.
     */
    private void getHouseByList(ArrayList<House> houses)
    {
        _progresDialogAsyncTask = new ProgressDialog(this);
        _progresDialogAsyncTask.setCancelable(false);
        _progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        _progresDialogAsyncTask.setMessage(getResources().getString(R.string.loading_text));

        GetHouseListAsyncTask _getHouseListAsyncTask = new GetHouseListAsyncTask(this,
                MapActivity.this,
                _progresDialogAsyncTask);

        GetRequestHouseList getRequestHouseList = new GetRequestHouseList();
        getRequestHouseList.houses = houses;

        _getHouseListAsyncTask.execute(getRequestHouseList);
    }

    private void getHouses() {
        // The saved search is read only for search results; otherwise searchSaved keeps whatever
        // value it already had.
        if (typeList.toLowerCase().equals("search_result"))
            searchSaved = getIntent().getExtras().getParcelable("search");

        _progresDialogAsyncTask = new ProgressDialog(this);
        _progresDialogAsyncTask.setCancelable(false);
        _progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        _progresDialogAsyncTask.setMessage(getResources().getString(R.string.loading_text));

        GetPinsAsyncTask _getPinsAsyncTask = new GetPinsAsyncTask(this,
                MapActivity.this,
                _progresDialogAsyncTask);

        GetRequestPins getRequestPins = new GetRequestPins();

        if (searchSaved != null)
        {
            for (FilterSearch item : searchSaved.getFilters())
            {
                if (item.getKey().equals("agency")) {
                    // Only the first "agency" filter is used; an empty value (no agency chosen)
                    // leaves the pins unfiltered.
                    if (item.getValue().length() > 0)
                    getRequestPins.idAgency = Integer.parseInt(item.getValue());

                    break;
                }
            }

        }

        _getPinsAsyncTask.execute(getRequestPins);
    }

    /**
     * Branches on the response type; whatever the type, the loading dialog is dismissed at the
     * end.
     */
    @Override
    public void onTaskComplete(IGetResponse result) {
        if (result instanceof GetResponsePins) {
            GetResponsePins list = (GetResponsePins) result;
            // An empty pins response leaves the map and the houses list unchanged; houses are
            // added to the cluster manager without removing earlier items.
            if (list.houses.size() > 0)
            {
                houses.clear();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (House house : list.houses) {
                    houses.add(house);
                    mClusterManager.addItem(house);

                    builder.include(house.getPosition());
                }

                mClusterManager.cluster();

                // Several pins: the camera fits their bounds with 100 px padding; exactly one: it
                // centers on that pin at zoom 10.
                if (houses.size() > 1) {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
                    mMap.animateCamera(cu);
                }
                else
                {
                    House item = houses.get(0);

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(item.getPosition()).zoom(zoomLevel(100)).build();

                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }

            }
        }
        else if (result instanceof GetResponseHouseList) {
            GetResponseHouseList list = (GetResponseHouseList) result;

            // More than one house opens the pager; exactly one becomes the current house and opens
            // the single panel; an empty list shows nothing.
            if (list.houses.size() > 1)
                getMoreInfoBox(list.houses);
            else if (list.houses.size() > 0) {
                currentHouse = list.houses.get(0);
                AgencyApp.currentHouse = currentHouse;

                getInfoBox();
            }
        }
        else if (result instanceof GetResponseSearch) {
            GetResponseSearch search = (GetResponseSearch) result;
            if (search.houses.size() > 0)
            {
                for (House house : search.houses)
                {
                    // New houses are appended to AgencyApp.houses whether or not they are shown,
                    // but only map-visible ones get a pin; the map is reclustered once at the end.
                    if (isNotInMap(house)) {
                        AgencyApp.houses.add(house);

                        if (house.getIsShowMap())
                            mClusterManager.addItem(house);
                    }
                }

                mClusterManager.cluster();
            }
        }
        else if (result instanceof GetResponseHouseDetail)
        {
            GetResponseHouseDetail getResponseHouseDetail = (GetResponseHouseDetail) result;
            // The fetched house replaces the shared current house even when it has no infos, in
            // which case no screen opens.
            AgencyApp.currentHouse = getResponseHouseDetail.house;

            if (AgencyApp.currentHouse.getInfos().size() > 0) {
                Intent intent = new Intent(MapActivity.this, HouseDetailActivity.class);
                startActivity(intent);

                AgencyApp.transitionInFromRight(MapActivity.this);
            }
        }

        if (_progresDialogAsyncTask != null)
            _progresDialogAsyncTask.dismiss();
    }

    /**
     * On failure only the dialog is closed; the map and panels keep their state.
     */
    @Override
    public void onTaskError(IGetResponse result) {
        if (_progresDialogAsyncTask != null)
            _progresDialogAsyncTask.dismiss();
    }

    private void closeBox()
    {
        if (currentY > 0) {
            try {
                // Restores the marker's normal icon and full opacity; any exception, such as from
                // a null marker after a cluster tap, is ignored so the panel still closes.
                if (currentHouse.getIsPreferred())
                    currentMarker.setIcon(AgencyApp.BitmapDescriptorFromVector(MapActivity.this, R.drawable.ic_pin_preferred));
                else
                    currentMarker.setIcon(AgencyApp.BitmapDescriptorFromVector(MapActivity.this, R.drawable.ic_map_marker));

                currentMarker.setAlpha(1);
            } catch (Exception ex) {
            }


            ObjectAnimator animation = null;

            // isMulti picks which panel slides away, and it is reset here so the next close
            // targets the single panel.
            if (isMulti)
            {
                isMulti = false;
                animation = ObjectAnimator.ofFloat(rlHouses, "translationY", currentY, 10000);
            }
            else
                animation = ObjectAnimator.ofFloat(rlHouse, "translationY", currentY, 10000);

            animation.setDuration(duration);
            animation.start();

            // Resetting currentY makes further calls do nothing until a panel opens again.
            currentY = 0;
            currentHouse = null;
            currentMarker = null;
        }
    }

    private void getMoreInfoBox(ArrayList<House> houses) {
        // Set before anything else so closeBox and onResume treat the pager as the open panel.
        isMulti = true;

        try {
            currentMarker.setAlpha(0.3f);
        } catch (Exception ex) {
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;

        // The pager stops 120 dp above the bottom edge. Example: at 480 dpi, 120 dp is 120 * 3 =
        // 360 px, so on a 1920 px screen currentY is 1560.
        currentY = height - convertDpToPixel(120, MapActivity.this);


        HousePagerAdapter adapterPager = new HousePagerAdapter(this, houses);

        ViewPager vpContainer = (ViewPager) findViewById(R.id.viewHousePager);
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);

        // All pages are kept in memory, one per house, so swiping never rebuilds a page.
        vpContainer.setOffscreenPageLimit(houses.size());

        vpContainer.setAdapter(adapterPager);
        indicator.setViewPager(vpContainer);

        // Lets the dots follow adapter changes, such as the notifyDataSetChanged call in onResume.
        adapterPager.registerDataSetObserver(indicator.getDataSetObserver());

        if (AgencyApp.mTwoPane)
        {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Each side margin is an eighth of the width in portrait and a quarter in landscape;
            // on a 1600 px landscape screen that is 400 px per side, leaving an 800 px panel.
            int width = dm.widthPixels / 8;

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                width = dm.widthPixels / 4;

            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) rlHouses.getLayoutParams();
            rlParams.setMargins(width, rlParams.topMargin, width, rlParams.bottomMargin);
            rlHouses.setLayoutParams(rlParams);

        }

        rlHouses.setVisibility(View.VISIBLE);

        ObjectAnimator animation = ObjectAnimator.ofFloat(rlHouses, "translationY", 10000, currentY);
        animation.setDuration(duration);
        animation.start();

    }

    /**
     * Needs currentHouse and currentMarker to be non-null; unlike closeBox, the alpha call here is
     * not guarded.
     */
    private void getInfoBox() {
        currentMarker.setAlpha(0.3f);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;

        // The single panel stops 95 dp above the bottom, lower than the pager's 120 dp.
        currentY = height - convertDpToPixel(95, MapActivity.this);

        TextView lblTitle = (TextView) rlHouse.findViewById(R.id.lblTitle);
        lblTitle.setText(currentHouse.getTitle());

        TextView lblCity = (TextView) rlHouse.findViewById(R.id.lblCity);
        lblCity.setText(currentHouse.getCity());

        TextView lblMQ = (TextView) rlHouse.findViewById(R.id.lblMQ);
        lblMQ.setText(currentHouse.getMq() + " MQ");

        TextView lblPrice = (TextView) rlHouse.findViewById(R.id.lblPrice);

        // Either confidential-negotiation flag replaces the price with a fixed label; a price of
        // zero or less shows an empty label.
        if (currentHouse.isTrattativaRiservata() || currentHouse.isTrattativaRiservataAffitto())
            lblPrice.setText(getString(R.string.confidential_negotiation));
        else {
            if (currentHouse.getPrice() <= 0)
                lblPrice.setText("");
            else
                lblPrice.setText(format.format(currentHouse.getPrice()).replace(",", "."));
        }

        ImageView img = rlHouse.findViewById(R.id.imgHouse);
        customIcon imgLike = rlHouse.findViewById(R.id.imgLike);
        imgLike.setTextColor(AppColors.getInstance().getBtn_like_color());
        if (currentHouse.getIsPreferred())
            imgLike.setVisibility(View.VISIBLE);
        else
            imgLike.setVisibility(View.GONE);

        if (AgencyApp.mTwoPane)
        {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels / 8;

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                width = dm.widthPixels / 4;

            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) rlHouse.getLayoutParams();
            rlParams.setMargins(width, rlParams.topMargin, width, rlParams.bottomMargin);
            rlHouse.setLayoutParams(rlParams);

        }

        // Glide loads the photo asynchronously, showing the preview drawable until it arrives.
        Glide.with(MapActivity.this).load(currentHouse.getPhoto())
                .placeholder(R.drawable.image_preview)
                .into(img);

        ObjectAnimator animation = ObjectAnimator.ofFloat(rlHouse, "translationY", 10000, currentY);
        animation.setDuration(duration);
        animation.start();

    }

    /**
     * Multiplies by densityDpi/160, the number of pixels per dp; at 320 dpi, 95 dp is 190 px.
     */
    public float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Sends the shared current house to the server; onTaskComplete opens the detail screen only if
     * the returned house has infos.
     */
    private void getHouseDetail() {

        _progresDialogAsyncTask = new ProgressDialog(MapActivity.this);
        _progresDialogAsyncTask.setCancelable(false);
        _progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        _progresDialogAsyncTask.setMessage(getResources().getString(R.string.loading_text));

        GetHouseDetailAsyncTask _getHouseDetailAsyncTask = new GetHouseDetailAsyncTask(this,
                MapActivity.this,
                _progresDialogAsyncTask);

        GetRequestHouseDetail getRequestHouseDetail = new GetRequestHouseDetail();
        getRequestHouseDetail.house = AgencyApp.currentHouse;

        _getHouseDetailAsyncTask.execute(getRequestHouseDetail);
    }
}
