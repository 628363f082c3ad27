/*
 * Shows the detail screen of the construction held in AgencyApp.currentConstruction: its title, a
 * feature list, a map marker, the houses it contains, and footer actions to call or mail the
 * owning agency and to share a link. onCreate colors the views from the AppColors singleton and
 * loads agencies from the local database into the shared AgencyApp.agencies when that list is
 * still null. It then renders any features and houses already cached on the construction and
 * starts the map. Houses and features missing from the cache are fetched by async tasks that
 * report back to onTaskComplete or onTaskError, which store the results on the construction and
 * render them. Tapping a house card sets AgencyApp.currentHouse and opens HouseDetailActivity, and
 * the isHouse flag makes onResume rebuild the cards on return.
 */
package it.belleno.agencymaster;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import com.google.android.gms.maps.model.MarkerOptions;

import it.belleno.agencymaster.asynctask.GetConstructionFeatureAsyncTask;
import it.belleno.agencymaster.asynctask.GetConstructionHouseAsyncTask;
import it.belleno.agencymaster.classes.Agency;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.Feature;
import it.belleno.agencymaster.classes.GetRequestConstructionHouse;
import it.belleno.agencymaster.classes.GetRequestFeature;
import it.belleno.agencymaster.classes.GetResponseConstructionHouse;
import it.belleno.agencymaster.classes.GetResponseFeature;
import it.belleno.agencymaster.classes.House;
import it.belleno.agencymaster.classes.Info;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.customViews.customButton;
import it.belleno.agencymaster.customViews.customIcon;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.adapter.AgencyAdapter;
import it.belleno.agencymaster.database.adapter.AgencyValueAdapter;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.IGetResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Serves as the listener for both the house and the feature async tasks, telling the two responses
 * apart by type in onTaskComplete, and as the map-ready callback.
 */
public class ConstructionActivity extends BackActivity implements AsyncTaskCompleteListener<IGetResponse>, OnMapReadyCallback{

    private ArrayList<Info> listInfo;
    private LinearLayout llInfo;
    private LinearLayout llInfoPriority;
    private ScrollView scrollView;
    private ImageView imgMore;
    private RelativeLayout rlMoreInfo;
    private RelativeLayout rlPhone;
    private RelativeLayout rlMail;
    /**
     * Progress dialog handed only to the feature task; both task callbacks dismiss it when it is
     * non-null, and the field keeps the dialog from the latest feature request.
     */
    ProgressDialog progresDialogAsyncTask;
    private FloatingActionButton btnShare;
    private int version = android.os.Build.VERSION.SDK_INT;
    /**
     * Alternation flag shared by getInfoPriority and getInfo: each added row flips it, so the
     * first row of a new list takes the color after the last row of the previous one. Example:
     * three features starting from false get backgrounds 2, 3, 2 and leave the flag true.
     */
    private Boolean isWhite = false;
    private GoogleMap mMap;
    private LinearLayout llHouse = null;
    /**
     * Grouped price pattern; callers then swap commas for dots, so where the locale groups with
     * commas 250000 prints as "250,000 €" and ends as "250.000 €".
     */
    private DecimalFormat format = new DecimalFormat("###,###,###,### €");
    /**
     * Set when a house card opens the detail screen, so onResume rebuilds the house cards once and
     * then clears it.
     */
    private Boolean isHouse = false;
    private String[] keys = {"riferimento","datamodifica","datainiziolavori","dataconsegna","classeenergetica","indiceprestazioneenergetica","esenteclasseenergetica","address","quartiere","zona","cap","comune","provincia","mqmin","mqmax","nrsoluzioni","nrlocalimin","nrlocalimax","prezzomin","prezzomax","nrunitaresidenziali","nrunitacommerciali","pianiedificio","ediliziaconvenzionata","cooperativa","statonuovacostruzione","riscaldamento","porzione"};
    /**
     * Marker built in getMap when the construction's map is shown.
     */
    private MarkerOptions currentMarker = null;

    /**
     * Runs after the system permission dialog. For request code 99, raised by the phone footer
     * tap, it looks the phone number up again and places the call only if CALL_PHONE now reads as
     * granted; it checks the permission itself rather than reading grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        // check if request code is the call request and if the call permission is granted
        if(requestCode ==99) {
            // The construction's agency id, matched against every agency in the shared list filled
            // by getAgencies.
            Info curInfo = AgencyApp.currentConstruction.getInfos().get("idagenzia");
            String phone = "";
            for(Agency a : AgencyApp.agencies)
            {
                if(a.getIdAgency().equals(curInfo.getValue()))
                {
                    for(Info i : a.getInfos())
                    {
                        if(i.getKey().toLowerCase().equals("telefono"))
                        {
                            phone = i.getValue();
                            // Leaves only the inner loop: the first "telefono" key (any case) of a
                            // matching agency wins, but a later agency with the same id would
                            // overwrite it. With no match the number stays empty and the URI is
                            // just "tel:".
                            break;
                        }
                    }

                }
            }
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.CALL_PHONE) ==PackageManager.PERMISSION_GRANTED) {
                // ACTION_CALL dials at once without the dialer screen, which is why CALL_PHONE has
                // to be granted first.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                startActivity(callIntent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_construction);
        // Cleared so that no house from an earlier screen stays selected until a card here sets
        // it.
        AgencyApp.currentHouse = null;
        setToolbar();
        ((TextView) findViewById(R.id.tvTitlePhone)).setTextColor(AppColors.getInstance().getFooter_text_color());
        ((TextView) findViewById(R.id.tvTitleMail)).setTextColor(AppColors.getInstance().getFooter_text_color());
        findViewById(R.id.vFooterSeparator).setBackgroundColor(AppColors.getInstance().getFooter_text_color());
        findViewById(R.id.vContainer).setBackgroundColor(AppColors.getInstance().getBackground_color());
        ((TextView) findViewById(R.id.tvTitleHouse)).setTextColor(AppColors.getInstance().getSub_title_text_color());
        ((ImageView) findViewById(R.id.imgPhone)).setColorFilter(AppColors.getInstance().getMenu_icon());
        ((ImageView) findViewById(R.id.imgMail)).setColorFilter(AppColors.getInstance().getMenu_icon());
        // Must run before any footer tap, because the phone and mail handlers loop over
        // AgencyApp.agencies.
        getAgencies();
        findViewById(R.id.rlFooter).setBackgroundColor(AppColors.getInstance().getFooter_background_color());
        ((TextView) findViewById(R.id.tvTitle)).setText(AgencyApp.currentConstruction.getTitle());
        ((TextView) findViewById(R.id.tvTitle)).setTextColor(AppColors.getInstance().getSub_title_text_color());
        ((TextView) findViewById(R.id.tvTitleMoreInfo)).setTextColor(AppColors.getInstance().getSub_title_text_color());
        // Container that receives one inflated card per house, either in getHouse or in
        // onTaskComplete.
        llHouse = findViewById(R.id.listViewHouse);
        //Info
        imgMore = findViewById(R.id.imgMore);
        imgMore.setColorFilter(AppColors.getInstance().getBtn_arrow_down());
        rlMoreInfo = findViewById(R.id.rlMoreInfo);

        rlPhone = findViewById(R.id.rlPhone);
        rlMail = findViewById(R.id.rlMail);

        scrollView = findViewById(R.id.scrollView);
        llInfoPriority = findViewById(R.id.llInfoPriority);

        //Btn Share
        btnShare = findViewById(R.id.fabShare);
        // The share button tint comes from a color resource, while its icon color comes from
        // AppColors.
        btnShare.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this,R.color.btn_share_color)));
        btnShare.setColorFilter(AppColors.getInstance().getBtn_share());
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                // The construction's share link, with its title as the subject.
                intent.putExtra(Intent.EXTRA_TEXT,AgencyApp.currentConstruction.getShareUrl());
                intent.putExtra(Intent.EXTRA_SUBJECT,AgencyApp.currentConstruction.getTitle());
                intent.setType("text/plain");
                startActivity(intent);
            }
        });
        // Toggles the extra info list. While it is collapsed (GONE), getInfo fills it. Otherwise
        // the arrow flips down at once and, 100 ms later, the rows are removed and the list hidden
        // if it still has any. llInfo is read at click time, so its assignment further down is
        // already in place.
        rlMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(llInfo.getVisibility() == View.GONE)
                    getInfo();
                else
                {
                    imgMore.setImageDrawable(ContextCompat.getDrawable(ConstructionActivity.this,R.drawable.ic_arrow_down));
                    imgMore.setColorFilter(AppColors.getInstance().getBtn_arrow_down());
                    llInfo.postDelayed(new Runnable() {
                        public void run() {
                            if (llInfo.getChildCount() > 0) {
                                llInfo.removeAllViews();
                                llInfo.setVisibility(View.GONE);
                            }
                        }
                    }, 100);
                }
            }
        });

        // The more-info header is hidden when the screen opens.
        rlMoreInfo.setVisibility(View.GONE);
        rlPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In two-pane mode the phone tap does nothing.
                if (AgencyApp.mTwoPane)
                    return;
                Info curInfo = AgencyApp.currentConstruction.getInfos().get("idagenzia");
                String phone = "";
                for(Agency a : AgencyApp.agencies)
                {
                    if(a.getIdAgency().equals(curInfo.getValue()))
                    {
                        for(Info i : a.getInfos())
                        {
                            if(i.getKey().toLowerCase().equals("telefono"))
                            {
                                phone = i.getValue();
                                break;
                            }
                        }

                    }
                }

                // Without CALL_PHONE, asks for it with code 99 and leaves the call to
                // onRequestPermissionsResult, which repeats the lookup; with the permission, dials
                // immediately.
                if (ActivityCompat.checkSelfPermission(ConstructionActivity.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ConstructionActivity.this,
                            new String[]{Manifest.permission.CALL_PHONE}, 99);
                }
                else
                {
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    startActivity(callIntent);
                }
            }
        });

        rlMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same agency lookup as the phone tap but for the first "email" key; the
                // construction's "riferimento" info becomes the mail subject.
                Info curInfo = AgencyApp.currentConstruction.getInfos().get("idagenzia");
                Info idConstruction = AgencyApp.currentConstruction.getInfos().get("riferimento");
                String mail = "";
                for(Agency a : AgencyApp.agencies)
                {
                    if(a.getIdAgency().equals(curInfo.getValue()))
                    {
                        for(Info i : a.getInfos())
                        {
                            if(i.getKey().toLowerCase().equals("email"))
                            {
                                mail = i.getValue();
                                break;
                            }
                        }

                    }
                }
                final Intent mailClient = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle mail messages.
                mailClient.setType("message/rfc822");
                mailClient.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
                mailClient.putExtra(Intent.EXTRA_SUBJECT, idConstruction.getValue());
                mailClient.putExtra(Intent.EXTRA_TEXT, AgencyApp.currentConstruction.getTemplateEmailPlain());
                startActivity(Intent.createChooser(mailClient, getApplicationContext().getResources().getString(R.string.client_email)));
            }
        });
        // Renders features already cached on the construction. onResume fetches them when there
        // are none, and the response renders them again through the same method.
        getInfoPriority();
        llInfo = findViewById(R.id.llInfo);
        // The map is set up asynchronously; the marker is placed later, in onMapReady.
        initMap();
        // Houses are loaded last, after the footer and info views are wired.
        getHouse();
    }

    /**
     * Either starts a server request for the construction's houses or, when they are cached,
     * inflates one card per house into llHouse.
     */
    private void getHouse()
    {
        // With no cached houses, requests page 1 with order 0 for this construction's code. No
        // progress dialog is passed, and the cards are built in onTaskComplete.
        if(AgencyApp.currentConstruction.getHouses().size() == 0)
        {

            GetConstructionHouseAsyncTask asyncTask = new GetConstructionHouseAsyncTask(this, this,null);
            GetRequestConstructionHouse request = new GetRequestConstructionHouse();
            request.orderList = 0;
            request.page = 1;
            request.IdConstruction = AgencyApp.currentConstruction.getCode();
            asyncTask.execute(request);
        }
        else
        {
            // The houses title starts hidden and is shown below only if at least one card was
            // added.
            findViewById(R.id.tvTitleHouse).setVisibility(View.GONE);
            final LayoutInflater l = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for(int i = 0;i<AgencyApp.currentConstruction.getHouses().size();i++)
            {
                final House house = AgencyApp.currentConstruction.getHouses().get(i);
                View v = l.inflate(R.layout.card_house, null);
                v.findViewById(R.id.vTextContainer).setBackgroundColor(AppColors.getInstance().getBackground_box_color());
                v.findViewById(R.id.vImageContainer).setBackgroundColor(AppColors.getInstance().getBackground_box_color());
                v.findViewById(R.id.line).setBackgroundColor(AppColors.getInstance().getLine_slider());
                ((TextView)v.findViewById(R.id.tvTitle)).setText(house.getTitle());
                ((TextView)v.findViewById(R.id.tvTitle)).setTextColor(AppColors.getInstance().getTitle_text_box_color());
                ((TextView)v.findViewById(R.id.tvSubTitle)).setText(AgencyApp.getInfoValue("zona",house) + "\n" + AgencyApp.getInfoValue("tipologia",house) + " - Rif. " + AgencyApp.getInfoValue("riferimento",house));
                ((TextView)v.findViewById(R.id.tvSubTitle)).setTextColor(AppColors.getInstance().getSub_title_text_box_color());
                TextView tvPrice = v.findViewById(R.id.tvPrice);
                // Either reserved-negotiation flag replaces the price with a fixed text; otherwise
                // a price of zero or less shows an empty field.
                if(house.isTrattativaRiservata() || house.isTrattativaRiservataAffitto())
                {
                    tvPrice.setText(getString(R.string.confidential_negotiation));
                }
                else
                {
                    if(house.getPrice() <= 0)
                    {
                        tvPrice.setText("");
                    }
                    else
                    {
                        // Example: 1200000 formats to "1,200,000 €" and is shown as "1.200.000 €".
                        tvPrice.setText(format.format(house.getPrice()).replace(",", "."));
                    }
                }
                ((TextView)v.findViewById(R.id.tvPrice)).setTextColor(AppColors.getInstance().getSub_title_text_box_color());
                ((TextView)v.findViewById(R.id.tvMq)).setText(house.getMq() + " mq");
                ((TextView)v.findViewById(R.id.tvMq)).setTextColor(AppColors.getInstance().getSub_title_text_box_color());
                final ImageView imgPreview = v.findViewById(R.id.imgPreview);
                final ProgressBar progressBar = v.findViewById(R.id.progressBar);
                progressBar.getIndeterminateDrawable().setColorFilter(AppColors.getInstance().getColor_progress_bar(), PorterDuff.Mode.MULTIPLY);
                // With a photo URL, the spinner shows until Glide delivers the bitmap or the load
                // fails. Without one, the placeholder is shown fitted to the view and the spinner
                // is hidden.
                if(imgPreview !=null && house.getPhoto().length() > 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    Glide.with(this)
                            .load(house.getPhoto())
                            .asBitmap()
                            .centerCrop()
                            .placeholder(R.drawable.image_preview)
                            .into(new BitmapImageViewTarget(imgPreview) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    // Wrapped in a RoundedBitmapDrawable with circular turned off,
                                    // so the bitmap is shown without a circle crop.
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(ConstructionActivity.this.getResources(), resource);
                                    circularBitmapDrawable.setCircular(false);
                                    imgPreview.setImageDrawable(circularBitmapDrawable);
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                }
                else
                {
                    imgPreview.setImageResource(R.drawable.image_preview);
                    imgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    progressBar.setVisibility(View.GONE);
                }
                customIcon imgLike = v.findViewById(R.id.imgLike);
                imgLike.setTextColor(AppColors.getInstance().getIco_like_color());
                if(house.getIsPreferred())
                    imgLike.setVisibility(View.VISIBLE);
                else
                    imgLike.setVisibility(View.INVISIBLE);
                // The tag holds the card's index. The click handler reads the house back from the
                // construction's list, so that list must keep the order the cards were built in.
                v.setTag(i);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tells onResume to rebuild the cards when this screen comes back.
                        isHouse = true;
                        AgencyApp.currentHouse = AgencyApp.currentConstruction.getHouses().get((int)view.getTag());
                        Intent intent = new Intent(ConstructionActivity.this, HouseDetailActivity.class);
                        startActivity(intent);
                        AgencyApp.transitionInFromRight(ConstructionActivity.this);
                    }
                });
                llHouse.addView(v);
            }
            // Shows the houses title only when at least one card ended up in the container.
            if(llHouse.getChildCount() > 0)
                findViewById(R.id.tvTitleHouse).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.tvTitleHouse).setVisibility(View.GONE);
        }
    }

    /**
     * Clears the priority box and adds one row per construction feature, alternating looks via
     * isWhite; with no features the box is simply left empty.
     */
    private void getInfoPriority()
    {
        llInfoPriority.removeAllViews();
        LayoutInflater l = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(AgencyApp.currentConstruction.getFeatures().size() > 0)
        {
            for(Feature info : AgencyApp.currentConstruction.getFeatures()) {
                // isWhite true picks background 3 with text color 1; false picks background 2 with
                // text color 2.
                if(isWhite) {
                    addBoxFeature1(l, info, AppColors.getInstance().getBox_detail_3_background(), llInfoPriority);
                    isWhite = false;
                }
                else
                {
                    addBoxFeature2(l, info, AppColors.getInstance().getBox_detail_2_background(), llInfoPriority);
                    isWhite = true;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Back from a house detail: the old cards are removed first so that getHouse does not
        // append a second set, then the cards are rebuilt, or fetched again if the list is empty.
        if(isHouse)
        {
            isHouse = false;
            llHouse.removeAllViews();
            getHouse();
        }
        // Runs on every resume but fetches only when the construction has no features, so an empty
        // result is requested again on each resume.
        getFeatures();
    }

    /**
     * Starts the feature request for the current construction's code unless features are already
     * cached.
     */
    private void getFeatures()
    {
        if(AgencyApp.currentConstruction.getFeatures().size() > 0)
            return;
        // The dialog cannot be cancelled by the user; the task gets it, and the completion or
        // error callback dismisses it.
        progresDialogAsyncTask = new ProgressDialog(this);
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(getResources().getString(R.string.loading_text));
        GetConstructionFeatureAsyncTask asyncTask = new GetConstructionFeatureAsyncTask(this,this,progresDialogAsyncTask);
        GetRequestFeature request = new GetRequestFeature();
        request.code = AgencyApp.currentConstruction.getCode();
        asyncTask.execute(request);
    }

    /**
     * Fills the collapsible info box from listInfo with the rows whose lowercase key passes
     * AgencyApp.getInfoVisible and that are not priority items, alternating backgrounds. It then
     * flips the arrow up and shows the box.
     */
    private void getInfo()
    {
        LayoutInflater l = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        llInfo.removeAllViews();
        for(int i = 0;i<listInfo.size();i++)
        {
            Info inf = listInfo.get(i);
            if(AgencyApp.getInfoVisible(inf.getKey().toLowerCase(),this) && !inf.getPriority()) {
                if(isWhite) {
                    addBox2(l, inf, AppColors.getInstance().getBox_detail_3_background(), llInfo);
                    isWhite = false;
                }
                else
                {
                    addBox2(l, inf, AppColors.getInstance().getBox_detail_2_background(), llInfo);
                    isWhite = true;
                }
            }
        }
        imgMore.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_arrow_up));
        imgMore.setColorFilter(AppColors.getInstance().getBtn_arrow_up());
        llInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates one two-column row from an Info's formatted title and value. The first pair of text
     * colors is overwritten by the detail-2 text color set after the background.
     */
    private void addBox2(LayoutInflater l,Info info,int color,LinearLayout llParent)
    {
        View v = l.inflate(R.layout.box_type_2,null);
        TextView tvTitleLeft = v.findViewById(R.id.tvTitleLeft);
        TextView tvTitleRight = v.findViewById(R.id.tvTitleRight);
        tvTitleLeft.setTextColor(AppColors.getInstance().getSub_title_text_color());
        tvTitleRight.setTextColor(AppColors.getInstance().getSub_title_text_color());
        v.setBackgroundColor(color);
        tvTitleLeft.setTextColor(AppColors.getInstance().getBox_detail_2_text_color());
        tvTitleRight.setTextColor(AppColors.getInstance().getBox_detail_2_text_color());
        tvTitleLeft.setText(info.getFormatTitle());
        tvTitleRight.setText(info.getFormatValue());
        llParent.addView(v);
    }

    /**
     * Feature row using the detail-2 text color over the background the caller passes; the earlier
     * subtitle color is overwritten.
     */
    private void addBoxFeature2(LayoutInflater l,Feature feature,int color,LinearLayout llParent)
    {
        View v = l.inflate(R.layout.box_type_2,null);
        TextView tvTitleLeft = v.findViewById(R.id.tvTitleLeft);
        TextView tvTitleRight = v.findViewById(R.id.tvTitleRight);
        tvTitleLeft.setTextColor(AppColors.getInstance().getSub_title_text_color());
        tvTitleRight.setTextColor(AppColors.getInstance().getSub_title_text_color());
        v.setBackgroundColor(color);
        tvTitleLeft.setTextColor(AppColors.getInstance().getBox_detail_2_text_color());
        tvTitleRight.setTextColor(AppColors.getInstance().getBox_detail_2_text_color());
        tvTitleLeft.setText(feature.getLabel());
        tvTitleRight.setText(feature.getValue());
        llParent.addView(v);
    }

    /**
     * Same as addBoxFeature2 except that the text uses the detail-1 color, which getInfoPriority
     * pairs with background 3.
     */
    private void addBoxFeature1(LayoutInflater l,Feature feature,int color,LinearLayout llParent)
    {
        View v = l.inflate(R.layout.box_type_2,null);
        TextView tvTitleLeft = v.findViewById(R.id.tvTitleLeft);
        TextView tvTitleRight = v.findViewById(R.id.tvTitleRight);
        tvTitleLeft.setTextColor(AppColors.getInstance().getSub_title_text_color());
        tvTitleRight.setTextColor(AppColors.getInstance().getSub_title_text_color());
        v.setBackgroundColor(color);
        tvTitleLeft.setTextColor(AppColors.getInstance().getBox_detail_1_text_color());
        tvTitleRight.setTextColor(AppColors.getInstance().getBox_detail_1_text_color());
        tvTitleLeft.setText(feature.getLabel());
        tvTitleRight.setText(feature.getValue());
        llParent.addView(v);
    }

    /**
     * Requests the map only when isGooglePlayInstalled passes. When it fails, no callback arrives,
     * so getMap and its collapsing step do not run.
     */
    private void initMap()
    {
        if(isGooglePlayInstalled(this)) {
            // Obtain the SupportMapFragment and get notified when the map is ready to be used.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the ready map before getMap runs, because getMap adds the marker through mMap.
        mMap = googleMap;
        getMap();
    }

    /**
     * Returns true when the package com.android.vending exists and its label, loaded through the
     * package manager, is not "Market". A missing package raises NameNotFoundException, which is
     * caught and leaves the result false.
     */
    public static boolean isGooglePlayInstalled(Context context) {

        PackageManager packManager = context.getPackageManager();

        boolean googlePlayInstalled = false;

        try {

            String installerPackage = (String) packManager
                    .getPackageInfo("com.android.vending",
                            PackageManager.GET_ACTIVITIES)
                    .applicationInfo
                    .loadLabel(packManager);

            if(installerPackage != null) {

                if(!installerPackage.equals("Market")) {

                    googlePlayInstalled = true;

                }

            }

        } catch(PackageManager.NameNotFoundException e) {
        }

        return googlePlayInstalled;

    }

    /**
     * When the construction allows a map, places its marker and centers the camera on it at zoom
     * 12. Otherwise it drops the map reference and collapses the fragment view to zero height.
     */
    private void getMap()
    {
        Boolean isShowMap = true;
        if(!isGooglePlayInstalled(this))
        {
            isShowMap = false;
        }
        else {
            if (AgencyApp.currentConstruction.getIsShowMap()) {
                currentMarker = new MarkerOptions()
                        .position(AgencyApp.currentConstruction.getPosition());
                // Preferred constructions get a separate pin icon.
                if (AgencyApp.currentConstruction.getIsPreferred())
                    currentMarker.icon(AgencyApp.BitmapDescriptorFromVector(this, R.drawable.ic_pin_preferred));
                else
                    currentMarker.icon(AgencyApp.BitmapDescriptorFromVector(this, R.drawable.ic_map_marker));
                mMap.addMarker(currentMarker);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(AgencyApp.currentConstruction.getPosition(), 12));
                // Turns off the map's own toolbar buttons for the marker.
                mMap.getUiSettings().setMapToolbarEnabled(false);
            } else
                isShowMap =  false;
        }

        // Reached when the store check fails or the construction's show-map flag is off.
        if(!isShowMap)
        {
            mMap = null;
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            ViewGroup.LayoutParams layoutParams = mapFragment.getView().getLayoutParams();
            // A height of 0 hides the map while the fragment stays in the layout.
            layoutParams.height = 0;
            mapFragment.getView().setLayoutParams(layoutParams);
        }
    }

    /**
     * Loads every agency, each with its key/value infos, from the local database into the shared
     * AgencyApp.agencies, but only while that list is still null, so later calls reuse it.
     */
    private void getAgencies()
    {
        if(AgencyApp.agencies == null)
        {
            AgencyApp.agencies = AgencyAdapter.getInstance(DatabaseHelper.getInstance(this).getDatabase(),this).getAll();
            for(Agency a : AgencyApp.agencies)
            {
                a.setInfos(AgencyValueAdapter.getInstance(DatabaseHelper.getInstance(this).getDatabase(),this,a.getIdAgency()).getAll(a.getIdAgency()));
            }
        }
    }

    /**
     * Dismisses any progress dialog, then branches on the response type: houses are stored and
     * rendered as cards, and features are stored and rendered again.
     */
    @Override
    public void onTaskComplete(IGetResponse response) {
        if(progresDialogAsyncTask != null)
            progresDialogAsyncTask.dismiss();
        if (response instanceof GetResponseConstructionHouse) {
            GetResponseConstructionHouse res = (GetResponseConstructionHouse)response;
            // An empty result hides the houses title and stores nothing, so the next getHouse call
            // asks the server again.
            if(res.houses.size()>0)
            {
                // Stored before the cards are built, because each card's click handler reads its
                // house back from the construction by index.
                AgencyApp.currentConstruction.setHouses(res.houses);
                final LayoutInflater l = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for(int i = 0;i<AgencyApp.currentConstruction.getHouses().size();i++)
                {
                    final House house = AgencyApp.currentConstruction.getHouses().get(i);
                    View v = l.inflate(R.layout.card_house, null);
                    v.findViewById(R.id.vTextContainer).setBackgroundColor(AppColors.getInstance().getBackground_box_color());
                    v.findViewById(R.id.vImageContainer).setBackgroundColor(AppColors.getInstance().getBackground_box_color());
                    v.findViewById(R.id.line).setBackgroundColor(AppColors.getInstance().getLine_slider());
                    ((TextView)v.findViewById(R.id.tvTitle)).setText(house.getTitle());
                    ((TextView)v.findViewById(R.id.tvTitle)).setTextColor(AppColors.getInstance().getTitle_text_box_color());
                    ((TextView)v.findViewById(R.id.tvSubTitle)).setText(AgencyApp.getInfoValue("zona",house) + "\n" + AgencyApp.getInfoValue("tipologia",house) + " - Rif. " + AgencyApp.getInfoValue("riferimento",house));
                    ((TextView)v.findViewById(R.id.tvSubTitle)).setTextColor(AppColors.getInstance().getSub_title_text_box_color());
                    TextView tvPrice = v.findViewById(R.id.tvPrice);
                    if(house.isTrattativaRiservata() || house.isTrattativaRiservataAffitto())
                    {
                        tvPrice.setText(getString(R.string.confidential_negotiation));
                    }
                    else
                    {
                        if(house.getPrice() <= 0)
                        {
                            tvPrice.setText("");
                        }
                        else
                        {
                            tvPrice.setText(format.format(house.getPrice()).replace(",", "."));
                        }
                    }
                    ((TextView)v.findViewById(R.id.tvPrice)).setTextColor(AppColors.getInstance().getSub_title_text_box_color());
                    ((TextView)v.findViewById(R.id.tvMq)).setText(house.getMq() + " mq");
                    ((TextView)v.findViewById(R.id.tvMq)).setTextColor(AppColors.getInstance().getSub_title_text_box_color());
                    final ImageView imgPreview = v.findViewById(R.id.imgPreview);
                    final ProgressBar progressBar = v.findViewById(R.id.progressBar);
                    progressBar.getIndeterminateDrawable().setColorFilter(AppColors.getInstance().getColor_progress_bar(), PorterDuff.Mode.MULTIPLY);
                    if(imgPreview !=null && house.getPhoto().length() > 0) {
                        progressBar.setVisibility(View.VISIBLE);
                        Glide.with(this)
                                .load(house.getPhoto())
                                .asBitmap()
                                .centerCrop()
                                .placeholder(R.drawable.image_preview)
                                .into(new BitmapImageViewTarget(imgPreview) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(ConstructionActivity.this.getResources(), resource);
                                        circularBitmapDrawable.setCircular(false);
                                        imgPreview.setImageDrawable(circularBitmapDrawable);
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                    }
                    else
                    {
                        imgPreview.setImageResource(R.drawable.image_preview);
                        imgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        progressBar.setVisibility(View.GONE);
                    }
                    customIcon imgLike = v.findViewById(R.id.imgLike);
                    imgLike.setTextColor(AppColors.getInstance().getIco_like_color());
                    if(house.getIsPreferred())
                        imgLike.setVisibility(View.VISIBLE);
                    else
                        imgLike.setVisibility(View.INVISIBLE);
                    v.setTag(i);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isHouse = true;
                            AgencyApp.currentHouse = AgencyApp.currentConstruction.getHouses().get((int) view.getTag());
                            Intent intent = new Intent(ConstructionActivity.this, HouseDetailActivity.class);
                            startActivity(intent);
                            AgencyApp.transitionInFromRight(ConstructionActivity.this);
                        }
                    });
                    // Cards are appended, so the container is expected to be empty before this
                    // request's results arrive.
                    llHouse.addView(v);
                }
                if(llHouse.getChildCount() > 0)
                    findViewById(R.id.tvTitleHouse).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.tvTitleHouse).setVisibility(View.GONE);
            }
            else
                findViewById(R.id.tvTitleHouse).setVisibility(View.GONE);
        }
        else if(response instanceof GetResponseFeature) {
            GetResponseFeature r = (GetResponseFeature)response;
            // getInfoPriority clears the box first, so any rows rendered earlier are replaced by
            // the new features.
            AgencyApp.currentConstruction.setFeatures(r.features);
            getInfoPriority();
        }
    }

    /**
     * A failed house request hides the card list with INVISIBLE, which keeps its space in the
     * layout; a failed feature request only dismisses the dialog.
     */
    @Override
    public void onTaskError(IGetResponse response) {
        if(progresDialogAsyncTask != null)
            progresDialogAsyncTask.dismiss();
        if(response instanceof GetResponseConstructionHouse) {
            llHouse.setVisibility(View.INVISIBLE);
        }
    }
}
