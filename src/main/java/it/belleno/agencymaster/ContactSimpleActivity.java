/*
 * Shows the contact screen of the first loaded agency: a column of alternately coloured detail
 * boxes, phone and mail footer actions, an optional logo and a map of the agency's address.
 * onCreate fills the shared AgencyApp.agencies when it is still null, builds the views, and asks
 * the map fragment for its map last of all. The map path runs from onMapReady through a background
 * geocoding task to getMap, which either places markers or collapses the map. A phone call needs
 * CALL_PHONE, and the permission request is answered in onRequestPermissionsResult under code 99.
 */
package it.belleno.agencymaster;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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

import it.belleno.agencymaster.classes.Agency;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.Info;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.adapter.AgencyAdapter;
import it.belleno.agencymaster.database.adapter.AgencyValueAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactSimpleActivity extends MenuActivity implements OnMapReadyCallback {
    /**
     * Always the first entry of AgencyApp.agencies, set by initAgency; read by the footer actions,
     * the detail boxes and the geocoding task.
     */
    public Agency currentAgency;
    /**
     * Set in onMapReady and reset to null by getMap when the map is hidden.
     */
    private GoogleMap mMap;

    private int version = Build.VERSION.SDK_INT;

    private RelativeLayout rlPhone;
    private RelativeLayout rlMail;

    private LinearLayout llInfo;
    private LinearLayout llInfoPriority;

    private ImageView imgMore;
    ImageView imgLogo;
    ProgressBar progressBar;
    private ScrollView scrollView;

    /**
     * Infos found for keys, in the order of keys; a key with no info is skipped.
     */
    private ArrayList<Info> listInfo;
    /**
     * Colour toggle for getInfoPriority: false means the next box uses the box 2 colours.
     */
    private Boolean isWhite = false;

    /**
     * Keys shown in the detail boxes, in display order.
     */
    private String[] keys = {"Indirizzo", "Comune", "SiglaProvincia", "Telefono", "Fax", "Cellulare", "email"};

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 99 matches the request made by the phone click listener. The permission is checked
        // again here rather than read from grantResults, so a denial places no call.
        switch (requestCode) {
            case 99:
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + currentAgency.getInfoByKey("telefono").getValue()));
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_single);

        initDrawer();

        ((TextView) findViewById(R.id.tvTitlePhone)).setTextColor(AppColors.getInstance().getFooter_text_color());
        ((TextView) findViewById(R.id.tvTitleMail)).setTextColor(AppColors.getInstance().getFooter_text_color());

        findViewById(R.id.vFooterSeparator).setBackgroundColor(AppColors.getInstance().getFooter_text_color());

        ((ImageView) findViewById(R.id.imgPhone)).setColorFilter(AppColors.getInstance().getMenu_icon());
        ((ImageView) findViewById(R.id.imgMail)).setColorFilter(AppColors.getInstance().getMenu_icon());

        // Sets currentAgency, so it must run before any use of it below.
        initAgency();

        findViewById(R.id.rlFooter).setBackgroundColor(AppColors.getInstance().getFooter_background_color());

        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Stays empty when the agency has no logo info, which leads to the placeholder image
        // below.
        String logo = "";
        if (currentAgency != null && currentAgency.getInfoByKey("logo") != null) {
            logo = currentAgency.getInfoByKey("logo").getValue();
        }

        // The logo is shown only when more than one agency is loaded; with one agency the logo and
        // the progress bar are both hidden. With a non-empty logo URL, Glide loads it over the
        // placeholder while the progress bar spins until the bitmap arrives or the load fails.
        if (AgencyApp.agencies.size() > 1) {
            if (logo.length() > 0) {
                progressBar.setVisibility(View.VISIBLE);
                Glide.with(this).load(logo).asBitmap().fitCenter().placeholder(R.drawable.image_preview).into(new BitmapImageViewTarget(imgLogo) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Wraps the bitmap in a rounded drawable with circular cropping switched
                        // off before showing it.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(false);
                        imgLogo.setImageDrawable(circularBitmapDrawable);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                imgLogo.setImageResource(R.drawable.image_preview);
                imgLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                progressBar.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            imgLogo.setVisibility(View.GONE);
        }

        // Tints the spinner with the configured progress colour.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(AppColors.getInstance().getColor_progress_bar(), PorterDuff.Mode.MULTIPLY);


        ((TextView) findViewById(R.id.tvTitle)).setText(currentAgency.getName());
        ((TextView) findViewById(R.id.tvTitle)).setTextColor(AppColors.getInstance().getTitle_text_color());

        imgMore = (ImageView) findViewById(R.id.imgMore);
        rlPhone = (RelativeLayout) findViewById(R.id.rlPhone);
        rlMail = (RelativeLayout) findViewById(R.id.rlMail);

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        rlPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In two-pane mode a tap on the phone row does nothing.
                if (AgencyApp.mTwoPane) {
                    return;
                }

                // Without CALL_PHONE, asks for it with code 99 and leaves the call to
                // onRequestPermissionsResult; with it, dials the 'telefono' value directly through
                // ACTION_CALL.
                if (ActivityCompat.checkSelfPermission(ContactSimpleActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ContactSimpleActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 99);
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + currentAgency.getInfoByKey("telefono").getValue()));
                    startActivity(intent);
                }
            }
        });

        rlMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends through ACTION_SEND with type message/rfc822 to the agency's 'email'
                // value, with a fixed subject and an empty body, through an app chooser.
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{currentAgency.getInfoByKey("email").getValue()});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.subject_mail_text_2));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

                startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.client_email)));
            }
        });

        // Reads currentAgency, so it comes after initAgency.
        getInfoPriority();

        llInfo = (LinearLayout) findViewById(R.id.llInfo);

        // Starts the map path last, after everything the map callbacks read has been set.
        initMap();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The address lookup blocks on the network, so it runs on a worker thread; getMap places
        // its matches on the main thread, unless the screen was left meanwhile.
        new AsyncTask<Void, Void, List<Address>>() {
            // Geocodes 'indirizzo,comune', for example 'Via Roma 1,Milano', asking for at most 50
            // matches; an IOException becomes null, which getMap treats as no match.
            @Override
            protected List<Address> doInBackground(Void... params) {
                try {
                    return new Geocoder(ContactSimpleActivity.this).getFromLocationName(currentAgency.getInfoByKey("indirizzo").getValue() + "," + currentAgency.getInfoByKey("comune").getValue(), 50);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Address> address) {
                if (!isFinishing())
                    getMap(address);
            }
        }.execute();
    }

    private void initMap() {

        // Without the store package the map fragment is not asked for its map, so onMapReady and
        // getMap do not run.
        if (isGooglePlayInstalled(this)) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // onMapReady is called back later on the main thread with the map.
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void initAgency() {
        // Loads agencies once per process: when the shared list is null, reads all agencies and
        // attaches each one's infos from the database; later screens reuse the list.
        if (AgencyApp.agencies == null) {
            AgencyApp.agencies = AgencyAdapter.getInstance(DatabaseHelper.getInstance(this).getDatabase(), this).getAll();

            for (Agency a : AgencyApp.agencies) {
                a.setInfos(AgencyValueAdapter.getInstance(DatabaseHelper.getInstance(this).getDatabase(), this, a.getIdAgency()).getAll(a.getIdAgency()));
            }
        }
        // The first agency is always the one shown; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        currentAgency = AgencyApp.agencies.get(0);
    }

    private void getInfoPriority() {
        llInfoPriority = (LinearLayout) findViewById(R.id.llInfoPriority);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Rebuilt on each call, so the list holds only this agency's infos.
        listInfo = new ArrayList<Info>();
        for (String key : keys) {
            Info info = currentAgency.getInfoByKey(key);
            if (info != null)
                listInfo.add(info);
        }

        // Alternates colours starting with box 2, since isWhite begins false: with three infos
        // found, the rows get box 2, box 3 and box 2 colours.
        for (int i = 0; i < listInfo.size(); i++) {
            Info info = listInfo.get(i);
            if (isWhite) {
                addBox3(inflater, info, AppColors.getInstance().getBox_detail_3_background(), llInfoPriority);
                isWhite = false;
            } else {
                addBox2(inflater, info, AppColors.getInstance().getBox_detail_2_background(), llInfoPriority);
                isWhite = true;
            }
        }
    }

    /**
     * Inflates one two-column row, title on the left and value on the right, with the given
     * background and the box 2 text colour, and appends it to destinationLayout.
     */
    private void addBox2(LayoutInflater inflater, Info info, int background, LinearLayout destinationLayout) {
        View v = inflater.inflate(R.layout.box_type_2, null);

        TextView tvTitleLeft = (TextView) v.findViewById(R.id.tvTitleLeft);
        TextView tvTitleRight = (TextView) v.findViewById(R.id.tvTitleRight);

        tvTitleLeft.setTextColor(AppColors.getInstance().getSub_title_text_color());
        tvTitleRight.setTextColor(AppColors.getInstance().getSub_title_text_color());

        v.setBackgroundColor(background);
        tvTitleLeft.setTextColor(AppColors.getInstance().getBox_detail_2_text_color());
        tvTitleRight.setTextColor(AppColors.getInstance().getBox_detail_2_text_color());

        tvTitleLeft.setText(info.getFormatTitle());
        tvTitleRight.setText(info.getFormatValue());
        destinationLayout.addView(v);
    }

    /**
     * Builds the same row as addBox2 from the same layout, differing only in using the box 3 text
     * colour.
     */
    private void addBox3(LayoutInflater inflater, Info info, int background, LinearLayout destinationLayout) {
        View v = inflater.inflate(R.layout.box_type_2, null);

        TextView tvTitleLeft = (TextView) v.findViewById(R.id.tvTitleLeft);
        TextView tvTitleRight = (TextView) v.findViewById(R.id.tvTitleRight);

        tvTitleLeft.setTextColor(AppColors.getInstance().getSub_title_text_color());
        tvTitleRight.setTextColor(AppColors.getInstance().getSub_title_text_color());

        v.setBackgroundColor(background);
        tvTitleLeft.setTextColor(AppColors.getInstance().getBox_detail_3_text_color());
        tvTitleRight.setTextColor(AppColors.getInstance().getBox_detail_3_text_color());

        tvTitleLeft.setText(info.getFormatTitle());
        tvTitleRight.setText(info.getFormatValue());
        destinationLayout.addView(v);
    }

    /**
     * Places the matches of "indirizzo,comune" (up to 50, looked up in onMapReady; both infos must
     * exist, since their values are read without a check). If there is no match or the lookup
     * failed (null), the map is dropped and its view collapsed to height 0.
     */
    private void getMap(List<Address> address) {
        // Starts true and is cleared by any of three cases: no store package, a null list or an
        // empty list.
        boolean isShowMap = true;

        if (!isGooglePlayInstalled(this)) {
            isShowMap = false;
        } else {
            // A null list is a lookup that failed.
            if (address != null) {
                if (address.size() > 0) {
                    // Each match gets a marker and moves the camera to it at zoom 12, so with
                    // several matches all markers are placed and the camera ends on the last one;
                    // the UI settings are set again on every pass.
                    for (Address a : address) {
                        double lng = a.getLongitude();
                        double lat = a.getLatitude();

                        LatLng location = new LatLng(lat, lng);

                        MarkerOptions marker = new MarkerOptions().position(location);

                        marker.icon(AgencyApp.BitmapDescriptorFromVector(this, R.drawable.ic_map_marker));
                        mMap.addMarker(marker);

                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 12));

                        mMap.getUiSettings().setZoomControlsEnabled(true);
                        mMap.getUiSettings().setMapToolbarEnabled(true);

                        mMap.getUiSettings().setCompassEnabled(true);
                    }
                } else {
                    isShowMap = false;
                }
            } else {
                isShowMap = false;
            }
        }

        // Hiding drops the map reference and sets the fragment view's height to 0 rather than
        // removing the fragment.
        if (!isShowMap) {
            mMap = null;

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            ViewGroup.LayoutParams layoutParams = mapFragment.getView().getLayoutParams();
            layoutParams.height = 0;
            mapFragment.getView().setLayoutParams(layoutParams);
        }
    }

    /**
     * Looks up the store package by name; it counts as installed only when it is found and its
     * label is not exactly 'Market', and a missing package gives false.
     */
    public static boolean isGooglePlayInstalled(Context context) {
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo info = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            final String label = (String) info.applicationInfo.loadLabel(pm);

            return (label != null && !label.equals("Market"));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
