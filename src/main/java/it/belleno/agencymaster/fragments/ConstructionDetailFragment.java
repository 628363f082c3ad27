/*
 * Shows the detail page of the construction held in AgencyApp.currentConstruction: its title,
 * priority feature rows, an expandable block of extra info, a map pin, phone and mail shortcuts,
 * and a list of house cards. Input comes from static AgencyApp state rather than fragment
 * arguments, so currentConstruction must be set before the view is created. Houses and features
 * are fetched by async tasks only while the construction holds none yet. Both results come back
 * through onTaskComplete, which caches them on the construction and renders them. Tapping a card
 * stores the chosen house in AgencyApp.currentHouse and opens its detail screen, and onResume
 * later clears it and rebuilds the cards from the cache.
 */
package it.belleno.agencymaster.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

import it.belleno.agencymaster.ConstructionDetailActivity;
import it.belleno.agencymaster.HouseDetailActivity;
import it.belleno.agencymaster.HouseListMenuActivity;
import it.belleno.agencymaster.R;
import it.belleno.agencymaster.VirtualTourActivity;
import it.belleno.agencymaster.asynctask.GetConstructionHouseAsyncTask;
import it.belleno.agencymaster.asynctask.GetHouseFeatureAsyncTask;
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
import it.belleno.agencymaster.customViews.customIcon;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.adapter.AgencyAdapter;
import it.belleno.agencymaster.database.adapter.AgencyValueAdapter;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.FragmentDetail;
import it.belleno.agencymaster.interfaces.IGetResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Acts as its own map callback and as the listener for both async tasks, telling their results
 * apart by the response type.
 */
public class ConstructionDetailFragment extends Fragment
        implements FragmentDetail, OnMapReadyCallback, AsyncTaskCompleteListener<IGetResponse> {
    private static final int version = Build.VERSION.SDK_INT;
    /**
     * Price pattern with grouping every three digits and a trailing euro sign; the card code then
     * swaps commas for dots, so where the locale groups with commas 1250000 becomes "1,250,000 €"
     * and then "1.250.000 €".
     */
    private DecimalFormat format = new DecimalFormat("###,###,###,### €");
    private Activity act;
    private RelativeLayout rlMoreInfo;
    private LinearLayout llInfo;
    private LinearLayout llHouse;
    private LinearLayout llInfoPriority;
    private ScrollView scrollView;
    /**
     * Source list for the expandable info block built by getInfo; an entry is shown only if
     * AgencyApp.getInfoVisible accepts its key and it is not flagged as priority.
     */
    private ArrayList<Info> listInfo;
    private RelativeLayout rlPhone;
    private RelativeLayout rlMail;
    private ImageButton btnShare;
    private TextView tvTitleHouse;
    private ImageButton ibVirtualTour;
    /**
     * Set in onMapReady and reset to null by getMap when the map is collapsed.
     */
    private GoogleMap mMap;
    /**
     * Options of the single pin added for the construction; stays null when the map is not drawn.
     */
    private MarkerOptions currentMarker = null;
    /**
     * Set when a house card is tapped, so the next onResume knows the user is coming back from a
     * house detail and rebuilds the cards.
     */
    private Boolean isHouse = false;
    /**
     * Alternation flag for row backgrounds, shared by getInfo and getInfoPriority and only ever
     * flipped, so each list starts with the shade the previous rendering left off on.
     */
    private Boolean isWhite = false;
    /**
     * Created only by getFeatures; the house request passes no dialog, and onTaskComplete and
     * onTaskError dismiss this one whenever it exists, whichever task finished.
     */
    ProgressDialog progresDialogAsyncTask;
    private ImageView imgMore;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment; nothing
     * is passed in.
     */
    public ConstructionDetailFragment() {
    }

    /**
     * Takes no arguments because all input is read from AgencyApp.currentConstruction.
     */
    public static ConstructionDetailFragment newInstance() {
        ConstructionDetailFragment fragment = new ConstructionDetailFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so listeners and async callbacks can use the host activity without calling
        // getActivity again.
        act = getActivity();

        // A fresh detail page starts with no selected house.
        AgencyApp.currentHouse = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // True only after a house card was tapped; on the first resume the cards were just built
        // by onCreateView, so nothing is redone.
        if (isHouse) {
            isHouse = false;
            // Back on the construction: the unit that was tapped is no longer the current house.
            AgencyApp.currentHouse = null;
            llHouse.removeAllViews();
            // The houses are already cached on the construction here, since a card could only be
            // tapped if there were some, so getHouse takes its local branch and re-inflates the
            // cards without a request.
            getHouse();
        }

        // Runs on every resume but returns at once when the construction has features, so the
        // request and its progress dialog repeat only until at least one feature is cached.
        getFeatures();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the photo list and activity reference held in static AgencyApp fields when this
        // page is destroyed.
        AgencyApp.photos = null;
        AgencyApp.activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every lookup below depends on this layout; colors come from the AppColors singleton so
        // the page follows the app theme.
        View view = inflater.inflate(R.layout.construction_detail, container, false);

        view.findViewById(R.id.rlFooter).setBackgroundColor(AppColors.getInstance().getFooter_background_color());
        ((TextView) view.findViewById(R.id.tvTitlePhone)).setTextColor(AppColors.getInstance().getFooter_text_color());
        view.findViewById(R.id.vFooterSeparator).setBackgroundColor(AppColors.getInstance().getFooter_text_color());
        ((TextView) view.findViewById(R.id.tvTitleMail)).setTextColor(AppColors.getInstance().getFooter_text_color());
        ((TextView) view.findViewById(R.id.tvTitleMoreInfo)).setTextColor(AppColors.getInstance().getSub_title_text_color());

        ((ImageView) view.findViewById(R.id.imgPhone)).setColorFilter(AppColors.getInstance().getMenu_icon());
        ((ImageView) view.findViewById(R.id.imgMail)).setColorFilter(AppColors.getInstance().getMenu_icon());

        ibVirtualTour = (ImageButton) view.findViewById(R.id.ibVirtualTour);
        ibVirtualTour.setBackgroundColor(AppColors.getInstance().getBtn_virtual_tour_background());
        ibVirtualTour.setColorFilter(AppColors.getInstance().getBtn_virtual_tour_text());

        // Visibility follows the construction's virtual tour flag, and the click listener below is
        // attached only when the button is shown.
        ibVirtualTour.setVisibility((AgencyApp.currentConstruction.isThereAVirtualTour()) ? View.VISIBLE : View.GONE);

        if (ibVirtualTour.getVisibility() == View.VISIBLE) {
            ibVirtualTour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Above API 19 the tour opens inside VirtualTourActivity with the URL as an
                    // extra; on API 19 and below the URL is handed to whatever app can view it.
                    if (Build.VERSION.SDK_INT > 19) {
                        Intent intent = new Intent(act, VirtualTourActivity.class);
                        intent.putExtra(VirtualTourActivity.INTENT_EXTRA_NAME_VIRTUAL_TOUR_URL, AgencyApp.currentConstruction.getURLVirtualTour());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AgencyApp.currentConstruction.getURLVirtualTour()));
                        startActivity(intent);
                    }
                }
            });
        }

        // Must run before the phone and mail rows can be tapped, since both scan
        // AgencyApp.agencies for this construction's agency.
        getAgencies();

        ((TextView) view.findViewById(R.id.tvTitle)).setText(AgencyApp.currentConstruction.getTitle());
        ((TextView) view.findViewById(R.id.tvTitle)).setTextColor(AppColors.getInstance().getSub_title_text_color());
        tvTitleHouse = (TextView) view.findViewById(R.id.tvTitleHouse);
        tvTitleHouse.setTextColor(AppColors.getInstance().getSub_title_text_color());

        imgMore = (ImageView) view.findViewById(R.id.imgMore);
        imgMore.setColorFilter(AppColors.getInstance().getBtn_arrow_down());

        rlMoreInfo = (RelativeLayout) view.findViewById(R.id.rlMoreInfo);
        rlMoreInfo.setVisibility(View.GONE);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        llInfoPriority = (LinearLayout) view.findViewById(R.id.llInfoPriority);
        btnShare = (ImageButton) view.findViewById(R.id.ibShare);
        btnShare.setVisibility(View.GONE);
        llInfo = (LinearLayout) view.findViewById(R.id.llInfo);
        llHouse = (LinearLayout) view.findViewById(R.id.listViewHouse);
        rlPhone = (RelativeLayout) view.findViewById(R.id.rlPhone);
        rlMail = (RelativeLayout) view.findViewById(R.id.rlMail);

        // Toggles the extra info block: when hidden, getInfo fills and shows it with the up arrow;
        // when shown, the arrow turns down at once and the rows are removed and the block hidden
        // 100 ms later.
        rlMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llInfo.getVisibility() == View.GONE) {
                    getInfo();
                } else {
                    imgMore.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.ic_arrow_down));
                    imgMore.setColorFilter(AppColors.getInstance().getBtn_arrow_down());
                    llInfo.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the block has no rows it is left visible, so the next tap takes
                            // this collapse branch again instead of rebuilding.
                            if (llInfo.getChildCount() > 0) {
                                llInfo.removeAllViews();
                                llInfo.setVisibility(View.GONE);
                            }
                        }
                    }, 100);
                }
            }
        });

        rlPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In two-pane layouts a tap on the phone row does nothing.
                if (!AgencyApp.mTwoPane) {
                    // The construction's "idagenzia" value is matched against each agency id; the
                    // inner break stops at the first "telefono" key of a matching agency but the
                    // outer loop continues, so with several agencies sharing the id the last one's
                    // number wins, and with no match the dial string is just "tel:".
                    Info agencyInfo = AgencyApp.currentConstruction.getInfos().get("idagenzia");
                    String phone = "";
                    for (Agency agency: AgencyApp.agencies) {
                        if (agency.getIdAgency().equals(agencyInfo.getValue())) {
                            for (Info info: agency.getInfos()) {
                                if (info.getKey().toLowerCase().equals("telefono")) {
                                    phone = info.getValue();
                                    break;
                                }
                            }
                        }
                    }
                    // Without CALL_PHONE the permission is requested with code 99 and the call is
                    // placed from onRequestPermissionsResult; with it the call starts right away.
                    if (ActivityCompat.checkSelfPermission(act, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 99);
                    } else {
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        startActivity(callIntent);
                    }
                }
            }
        });

        rlMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same agency lookup as the phone row but for the "email" key and in any pane
                // mode; the construction's "riferimento" value becomes the subject.
                Info agencyInfo = AgencyApp.currentConstruction.getInfos().get("idagenzia");
                Info referenceInfo = AgencyApp.currentConstruction.getInfos().get("riferimento");
                String email = "";
                for (Agency agency: AgencyApp.agencies) {
                    if (agency.getIdAgency().equals(agencyInfo.getValue())) {
                        for (Info info: agency.getInfos()) {
                            if (info.getKey().toLowerCase().equals("email")) {
                                email = info.getValue();
                                break;
                            }
                        }
                    }
                }

                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The message/rfc822 type steers the chooser towards email apps; the body is the
                // construction's plain-text email template.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, referenceInfo.getValue());
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, AgencyApp.currentConstruction.getTemplateEmailPlain());
                startActivity(Intent.createChooser(
                        emailIntent,
                        getResources().getString(R.string.client_email)));
            }
        });

        // Draws whatever priority features are already cached; if none are, onTaskComplete calls
        // it again once the features arrive.
        getInfoPriority();
        // Only starts the map setup; pins and sizing happen later in onMapReady.
        initMap();
        // Either renders cached houses or starts their download.
        getHouse();

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        // Code 99 is the one used by the phone row; the agency number is looked up again because
        // nothing from the click was kept.
        if (requestCode == 99) {
            Info agencyInfo = AgencyApp.currentConstruction.getInfos().get("idagenzia");
            String phone = "";
            for (Agency agency: AgencyApp.agencies) {
                if (agency.getIdAgency().equals(agencyInfo.getValue())) {
                    for (Info info: agency.getInfos()) {
                        if (info.getKey().toLowerCase().equals("telefono")) {
                            phone = info.getValue();
                            break;
                        }
                    }
                }
            }
            // The permission is checked directly instead of reading grantResults, so a denial
            // simply places no call.
            if (ActivityCompat.checkSelfPermission(act, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                startActivity(callIntent);
            }
        }
    }

    private void getHouse() {
        // With no cached houses, the first page is requested with orderList 0 for this
        // construction's code; the task gets no progress dialog, and its result is rendered by
        // onTaskComplete.
        if (AgencyApp.currentConstruction.getHouses().size() == 0) {
            GetConstructionHouseAsyncTask asyncConstructionHouse = new GetConstructionHouseAsyncTask(this, act, null);
            GetRequestConstructionHouse requestConstructionHouse = new GetRequestConstructionHouse();
            requestConstructionHouse.orderList = 0;
            requestConstructionHouse.page = 1;
            requestConstructionHouse.IdConstruction = AgencyApp.currentConstruction.getCode();
            asyncConstructionHouse.execute(requestConstructionHouse);
        } else {
            // The title is hidden while cards are built and shown again at the end only if at
            // least one card was added.
            tvTitleHouse.setVisibility(View.GONE);
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Builds one card per cached house; onTaskComplete holds an identical card builder for
            // downloaded houses, so keep the two in step when changing the card.
            for (int i = 0; i < AgencyApp.currentConstruction.getHouses().size(); i++) {
                final House item = AgencyApp.currentConstruction.getHouses().get(i);
                View v = inflater.inflate(R.layout.card_house, null);

                v.findViewById(R.id.vTextContainer).setBackgroundColor(AppColors.getInstance().getBackground_box_color());
                v.findViewById(R.id.vImageContainer).setBackgroundColor(AppColors.getInstance().getBackground_box_color());
                v.findViewById(R.id.line).setBackgroundColor(AppColors.getInstance().getLine_slider());

                ((TextView) v.findViewById(R.id.tvTitle)).setText(item.getTitle().toString());
                ((TextView) v.findViewById(R.id.tvTitle)).setTextColor(AppColors.getInstance().getTitle_text_box_color());

                ((TextView) v.findViewById(R.id.tvSubTitle)).setText(AgencyApp.getInfoValue("zona", item) + "\n" +
                        AgencyApp.getInfoValue("tipologia", item) + " - Rif. " +
                        AgencyApp.getInfoValue("riferimento", item));

                ((TextView) v.findViewById(R.id.tvSubTitle)).setTextColor(AppColors.getInstance().getSub_title_text_box_color());

                TextView tvPrice = ((TextView) v.findViewById(R.id.tvPrice));

                // Either reserved-negotiation flag replaces the price with a fixed string;
                // otherwise a zero or negative price leaves the field blank and a positive one
                // uses the euro pattern, e.g. 250000 shows as "250.000 €".
                if (item.isTrattativaRiservata() || item.isTrattativaRiservataAffitto()) {
                    tvPrice.setText(getString(R.string.confidential_negotiation));
                } else {
                    if (item.getPrice() <= 0)
                        tvPrice.setText("");
                    else
                        tvPrice.setText(format.format(item.getPrice()).replace(",", "."));
                }

                ((TextView) v.findViewById(R.id.tvPrice)).setTextColor(AppColors.getInstance().getSub_title_text_box_color());

                ((TextView) v.findViewById(R.id.tvMq)).setText(item.getMq() + " mq");
                ((TextView) v.findViewById(R.id.tvMq)).setTextColor(AppColors.getInstance().getSub_title_text_box_color());

                final ImageView imgPreview = (ImageView) v.findViewById(R.id.imgPreview);
                final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                progressBar.getIndeterminateDrawable().setColorFilter(AppColors.getInstance().getColor_progress_bar(), PorterDuff.Mode.MULTIPLY);
                // With a photo string of nonzero length the spinner shows until Glide delivers a
                // center-cropped bitmap or fails, and both callbacks hide it; otherwise the
                // placeholder is set fit-centered and the spinner hidden at once.
                if (imgPreview != null && item.getPhoto().length() > 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    Glide.with(act).load(item.getPhoto()).asBitmap().centerCrop()
                            .placeholder(R.drawable.image_preview).into(new BitmapImageViewTarget(imgPreview) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // The bitmap is wrapped in a RoundedBitmapDrawable with circular
                            // turned off and no corner radius set here, so it draws as a plain
                            // rectangle.
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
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
                } else {
                    imgPreview.setImageResource(R.drawable.image_preview);

                    imgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    progressBar.setVisibility(View.GONE);
                }

                customIcon imgLike = (customIcon) v.findViewById(R.id.imgLike);
                imgLike.setTextColor(AppColors.getInstance().getIco_like_color());

                // Non-preferred houses get INVISIBLE rather than GONE, so the icon keeps its space
                // and the card layout does not shift.
                if (item.getIsPreferred()) {
                    imgLike.setVisibility(View.VISIBLE);
                } else {
                    imgLike.setVisibility(View.INVISIBLE);
                }

                // The card's index is stored as a tag so the click handler can fetch the same
                // house from the construction's list; the cast unboxes it back to an int.
                v.setTag(i);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the return path for onResume before opening the house detail, and
                        // publishes the chosen house through AgencyApp.currentHouse.
                        isHouse = true;
                        AgencyApp.currentHouse = AgencyApp.currentConstruction.getHouses().get((int) v.getTag());

                        Intent intent = new Intent(act, HouseDetailActivity.class);
                        startActivity(intent);
                        AgencyApp.transitionInFromRight(act);
                    }
                });
                llHouse.addView(v);
            }
            tvTitleHouse.setVisibility((llHouse.getChildCount() > 0) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Loads agencies from the local database only while AgencyApp.agencies is null; each agency
     * then gets its key-value infos loaded by its id.
     */
    private void getAgencies() {
        if (AgencyApp.agencies == null) {
            AgencyApp.agencies = AgencyAdapter.getInstance(DatabaseHelper.getInstance(act).getDatabase(), act).getAll();

            for (Agency item : AgencyApp.agencies) {
                item.setInfos(AgencyValueAdapter.getInstance(DatabaseHelper.getInstance(act).getDatabase(), act, item.getIdAgency()).getAll(item.getIdAgency()));
            }
        }
    }

    /**
     * Rebuilds the expandable block from scratch each time it opens, so repeated opens never stack
     * duplicate rows.
     */
    private void getInfo() {
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        llInfo.removeAllViews();
        for (int i = 0; i < listInfo.size(); i++) {
            Info item = listInfo.get(i);
            // A row is added only when its lowercased key passes AgencyApp.getInfoVisible and the
            // item is not a priority item.
            if (AgencyApp.getInfoVisible(item.getKey().toLowerCase(), act) && !item.getPriority()) {
                // Backgrounds alternate between the two box shades through isWhite while the text
                // color stays the same; with the flag false, three rows get shade 2, 3, 2 and
                // leave the flag true.
                if (isWhite) {
                    addBox2(inflater, item, AppColors.getInstance().getBox_detail_3_background(), llInfo);
                    isWhite = false;
                } else {
                    addBox2(inflater, item, AppColors.getInstance().getBox_detail_2_background(), llInfo);
                    isWhite = true;
                }
            }
        }

        // The arrow flips up and the block becomes visible even when no row passed the filter.
        imgMore.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.ic_arrow_up));
        imgMore.setColorFilter(AppColors.getInstance().getBtn_arrow_up());
        llInfo.setVisibility(View.VISIBLE);
    }

    /**
     * The sub-title text colors set first are overwritten by the box 2 text color, so rows show
     * box 2 text on whichever background they are given.
     */
    private void addBox2(LayoutInflater inflater, Info info, int color, LinearLayout layout) {
        View v = inflater.inflate(R.layout.box_type_2, null);
        TextView title1 = (TextView) v.findViewById(R.id.tvTitleLeft);
        TextView title2 = (TextView) v.findViewById(R.id.tvTitleRight);

        title1.setTextColor(AppColors.getInstance().getSub_title_text_color());
        title2.setTextColor(AppColors.getInstance().getSub_title_text_color());

        v.setBackgroundColor(color);

        title1.setTextColor(AppColors.getInstance().getBox_detail_2_text_color());
        title2.setTextColor(AppColors.getInstance().getBox_detail_2_text_color());

        title1.setText(info.getFormatTitle());
        title2.setText(info.getFormatValue());

        layout.addView(v);
    }

    /**
     * Like addBox2 but reads a Feature's label and value; the text ends in the box 2 text color.
     */
    private void addBoxFeature2(LayoutInflater inflater, Feature item, int color, LinearLayout layout) {
        View v = inflater.inflate(R.layout.box_type_2, null);
        TextView title1 = (TextView) v.findViewById(R.id.tvTitleLeft);
        TextView title2 = (TextView) v.findViewById(R.id.tvTitleRight);

        title1.setTextColor(AppColors.getInstance().getSub_title_text_color());
        title2.setTextColor(AppColors.getInstance().getSub_title_text_color());

        v.setBackgroundColor(color);

        title1.setTextColor(AppColors.getInstance().getBox_detail_2_text_color());
        title2.setTextColor(AppColors.getInstance().getBox_detail_2_text_color());

        title1.setText(item.getLabel());
        title2.setText(item.getValue());

        layout.addView(v);
    }

    /**
     * Differs from addBoxFeature2 only in ending with the box 3 text color, matching the box 3
     * background it is used with.
     */
    private void addBoxFeature3(LayoutInflater inflater, Feature item, int color, LinearLayout layout) {
        View v = inflater.inflate(R.layout.box_type_2, null);
        TextView title1 = (TextView) v.findViewById(R.id.tvTitleLeft);
        TextView title2 = (TextView) v.findViewById(R.id.tvTitleRight);

        title1.setTextColor(AppColors.getInstance().getSub_title_text_color());
        title2.setTextColor(AppColors.getInstance().getSub_title_text_color());

        v.setBackgroundColor(color);

        title1.setTextColor(AppColors.getInstance().getBox_detail_3_text_color());
        title2.setTextColor(AppColors.getInstance().getBox_detail_3_text_color());

        title1.setText(item.getLabel());
        title2.setText(item.getValue());

        layout.addView(v);
    }

    /**
     * Skips the request when features are cached; otherwise a non-cancellable progress dialog is
     * created and handed to the feature task, whose result returns in onTaskComplete.
     */
    private void getFeatures() {
        if (AgencyApp.currentConstruction.getFeatures().size() > 0) {
            return;
        }
        progresDialogAsyncTask = new ProgressDialog(act);
        progresDialogAsyncTask.setCancelable(false);
        progresDialogAsyncTask.setCanceledOnTouchOutside(false);
        progresDialogAsyncTask.setMessage(getResources().getString(R.string.loading_text));
        GetHouseFeatureAsyncTask asyncFeature = new GetHouseFeatureAsyncTask(this, act, progresDialogAsyncTask);
        GetRequestFeature requestFeature = new GetRequestFeature();
        requestFeature.code = AgencyApp.currentConstruction.getCode();
        asyncFeature.execute(requestFeature);
    }

    /**
     * Clears and refills the priority block from the construction's features, keeping only those
     * flagged priority; since it runs both before and after the features load, the clear makes the
     * second call replace rows instead of appending.
     */
    private void getInfoPriority() {
        llInfoPriority.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (AgencyApp.currentConstruction.getFeatures().size() > 0) {
            for (Feature item : AgencyApp.currentConstruction.getFeatures()) {
                if (item.getPriority()) {
                    // With isWhite true the row uses box 3 background and text via addBoxFeature3,
                    // otherwise box 2 via addBoxFeature2, flipping the flag each time.
                    if (isWhite) {
                        addBoxFeature3(inflater, item, AppColors.getInstance().getBox_detail_3_background(), llInfoPriority);
                        isWhite = false;
                    } else {
                        addBoxFeature2(inflater, item, AppColors.getInstance().getBox_detail_2_background(), llInfoPriority);
                        isWhite = true;
                    }
                }
            }
        }
    }

    /**
     * When isGooglePlayInstalled fails, getMapAsync is not called, so onMapReady never runs and
     * the map fragment keeps its layout height.
     */
    private void initMap() {
        if (isGooglePlayInstalled(act)) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);

            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Checks for the package "com.android.vending": it counts as installed only when found with a
     * non-null label other than "Market"; a missing package is caught and leaves the result false.
     */
    public static boolean isGooglePlayInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean isInstalled = false;
        try {
            PackageInfo packageInfo = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            String label = (String) packageInfo.applicationInfo.loadLabel(pm);
            isInstalled = label != null && !label.equals("Market");
        } catch (PackageManager.NameNotFoundException e) {
            // the Market does not exist.
        }
        return isInstalled;
    }

    /**
     * Draws a single pin at the construction's position when the package check passes and the
     * construction's show-map flag is set; in either other case it clears mMap and collapses the
     * map.
     */
    private void getMap() {
        Boolean showMap = true;
        if (!isGooglePlayInstalled(act))
            showMap = false;
        else if (AgencyApp.currentConstruction.getIsShowMap()) {
            currentMarker = new MarkerOptions().position(AgencyApp.currentConstruction.getPosition());

            // Preferred constructions get the preferred pin icon and others the default marker,
            // both built from vector drawables by AgencyApp.
            if (AgencyApp.currentConstruction.getIsPreferred())
                currentMarker.icon(AgencyApp.BitmapDescriptorFromVector(act, R.drawable.ic_pin_preferred));
            else
                currentMarker.icon(AgencyApp.BitmapDescriptorFromVector(act, R.drawable.ic_map_marker));

            mMap.addMarker(currentMarker);
            // Centers on the pin at zoom level 12 and then turns off the map toolbar.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(AgencyApp.currentConstruction.getPosition(), 12));
            mMap.getUiSettings().setMapToolbarEnabled(false);
        } else
            showMap = false;

        // The map view stays in the layout with its height set to 0, which hides it without
        // removing the child fragment.
        if (!showMap) {
            mMap = null;
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            ViewGroup.LayoutParams params = mapFragment.getView().getLayoutParams();
            params.height = 0;
            mapFragment.getView().setLayoutParams(params);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Stored before getMap, which reads it to add the marker and move the camera.
        mMap = map;
        getMap();
    }

    @Override
    public void onTaskComplete(IGetResponse response) {
        // Dismisses the features dialog when one exists, whichever response arrived.
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }
        // The response type tells the two tasks apart: house list or feature list.
        if (response instanceof GetResponseConstructionHouse) {
            GetResponseConstructionHouse data = (GetResponseConstructionHouse) response;

            // A non-empty house list is cached on the construction, so later getHouse calls render
            // from it; an empty one only hides the title and caches nothing, so the next getHouse
            // requests again.
            if (data.houses.size() > 0) {
                AgencyApp.currentConstruction.setHouses(data.houses);

                LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Same card building as the cached branch of getHouse, except that strings and
                // resources are read through act instead of the fragment.
                for (int i = 0; i < AgencyApp.currentConstruction.getHouses().size(); i++) {
                    final House item = AgencyApp.currentConstruction.getHouses().get(i);
                    View v = inflater.inflate(R.layout.card_house, null);

                    v.findViewById(R.id.vTextContainer).setBackgroundColor(AppColors.getInstance().getBackground_box_color());
                    v.findViewById(R.id.vImageContainer).setBackgroundColor(AppColors.getInstance().getBackground_box_color());
                    v.findViewById(R.id.line).setBackgroundColor(AppColors.getInstance().getLine_slider());

                    ((TextView) v.findViewById(R.id.tvTitle)).setText(item.getTitle().toString());
                    ((TextView) v.findViewById(R.id.tvTitle)).setTextColor(AppColors.getInstance().getTitle_text_box_color());

                    ((TextView) v.findViewById(R.id.tvSubTitle)).setText(AgencyApp.getInfoValue("zona", item) + "\n" +
                            AgencyApp.getInfoValue("tipologia", item) + " - Rif. " +
                            AgencyApp.getInfoValue("riferimento", item));

                    ((TextView) v.findViewById(R.id.tvSubTitle)).setTextColor(AppColors.getInstance().getSub_title_text_box_color());

                    TextView tvPrice = ((TextView) v.findViewById(R.id.tvPrice));

                    if (item.isTrattativaRiservata() || item.isTrattativaRiservataAffitto()) {
                        tvPrice.setText(act.getString(R.string.confidential_negotiation));
                    } else {
                        if (item.getPrice() <= 0)
                            tvPrice.setText("");
                        else
                            tvPrice.setText(format.format(item.getPrice()).replace(",", "."));
                    }

                    ((TextView) v.findViewById(R.id.tvPrice)).setTextColor(AppColors.getInstance().getSub_title_text_box_color());

                    ((TextView) v.findViewById(R.id.tvMq)).setText(item.getMq() + " mq");
                    ((TextView) v.findViewById(R.id.tvMq)).setTextColor(AppColors.getInstance().getSub_title_text_box_color());

                    final ImageView imgPreview = (ImageView) v.findViewById(R.id.imgPreview);
                    final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                    progressBar.getIndeterminateDrawable().setColorFilter(AppColors.getInstance().getColor_progress_bar(), PorterDuff.Mode.MULTIPLY);
                    if (imgPreview != null && item.getPhoto().length() > 0) {
                        progressBar.setVisibility(View.VISIBLE);
                        Glide.with(act).load(item.getPhoto()).asBitmap().centerCrop()
                                .placeholder(R.drawable.image_preview).into(new BitmapImageViewTarget(imgPreview) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(act.getResources(), resource);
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
                    } else {
                        imgPreview.setImageResource(R.drawable.image_preview);

                        imgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);

                        progressBar.setVisibility(View.GONE);
                    }

                    customIcon imgLike = (customIcon) v.findViewById(R.id.imgLike);
                    imgLike.setTextColor(AppColors.getInstance().getIco_like_color());

                    if (item.getIsPreferred()) {
                        imgLike.setVisibility(View.VISIBLE);
                    } else {
                        imgLike.setVisibility(View.INVISIBLE);
                    }

                    v.setTag(i);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Marks the return path for onResume and publishes the tapped house
                            // through AgencyApp.currentHouse before opening its detail.
                            isHouse = true;
                            AgencyApp.currentHouse = AgencyApp.currentConstruction.getHouses().get((int) v.getTag());

                            Intent intent = new Intent(act, HouseDetailActivity.class);
                            startActivity(intent);
                            AgencyApp.transitionInFromRight(act);
                        }
                    });
                    llHouse.addView(v);
                }
                tvTitleHouse.setVisibility((llHouse.getChildCount() > 0) ? View.VISIBLE : View.GONE);
            } else {
                tvTitleHouse.setVisibility(View.GONE);
            }
        } else if (response instanceof GetResponseFeature) {
            GetResponseFeature data = (GetResponseFeature) response;

            // Features are stored even when the list is empty, then the priority block is redrawn
            // from them.
            AgencyApp.currentConstruction.setFeatures(data.features);

            getInfoPriority();

            // Lets the host show its share button now that features are loaded; the call depends
            // on which of the two activity types hosts this fragment, and any other host is not
            // notified.
            if (act instanceof ConstructionDetailActivity) {
                ((ConstructionDetailActivity) act).showButtonShare();
            } else if (act instanceof HouseListMenuActivity) {
                ((HouseListMenuActivity) act).setButtonShare();
            }
        }
    }

    @Override
    public void onTaskError(IGetResponse response) {
        if (progresDialogAsyncTask != null) {
            progresDialogAsyncTask.dismiss();
        }
        if (response instanceof GetResponseConstructionHouse) {
            // A failed house load hides the list with INVISIBLE, keeping its space; a failed
            // feature load only dismisses the dialog, and getFeatures tries again on the next
            // resume.
            llHouse.setVisibility(View.INVISIBLE);
        }
    }
}
