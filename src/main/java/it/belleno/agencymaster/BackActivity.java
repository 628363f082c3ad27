/*
 * Base activity for screens that share a custom toolbar: a subclass sets its layout, then calls
 * setToolbar, which finds the toolbar's views, colours them from AppColors and wires back, map,
 * like and header image from AgencyApp's static state. Share and virtual-tour buttons start hidden
 * and are revealed only by showButtonShare and showVR, which read AgencyApp.currentHouse or
 * currentConstruction; showVR sets its margin from the share button's visibility, so it belongs
 * after showButtonShare. getFilters separately builds the search filter list from a bundled JSON
 * asset and the agency table.
 */
package it.belleno.agencymaster;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.FilterSearch;
import it.belleno.agencymaster.classes.SearchSaved;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.customViews.customButton;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.adapter.AgencyAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackActivity extends AppCompatActivity {

    ImageButton btnBack;
    customButton btnHome;
    protected customButton btnLike;
    ImageButton btnMap;
    ImageButton ibVirtualTour;
    ImageButton ibShare;
    protected Toolbar toolbar;
    RelativeLayout rlLike;
    public RelativeLayout rlAction;
    /**
     * Read only while setToolbar runs, so a subclass must set it before that call for the map
     * button to appear.
     */
    protected Boolean isMap = false;
    protected String typeList = "";
    /**
     * Read when the map button is clicked, not when the toolbar is built, so a subclass may set it
     * or typeList after setToolbar; when null the map intent gets no "search" extra.
     */
    protected SearchSaved searchSaved = null;
    @Override
    public void onBackPressed() {

        // The toolbar's back button also routes here, so both ways out end with finish() and
        // AgencyApp's right-hand exit transition.
        super.onBackPressed();

        // transition animation
        finish();
        AgencyApp.transitionOutToRight(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A boolean resource drives the lock, so configurations where portrait_only is false keep
        // free rotation.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The persistent-state overload only delegates and applies no portrait lock, unlike the
     * one-argument overload above.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }

    /**
     * Uses findViewById, so it needs the content view already set with a layout holding tool_bar
     * and rlAction; every button field stays null until this runs.
     */
    protected void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setBackgroundColor(AppColors.getInstance().getNav_background_color());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // btn back
        btnBack = (ImageButton) toolbar.findViewById(R.id.btnBack);
        btnBack.setColorFilter(AppColors.getInstance().getBtn_back());

        // btn like
        btnLike = (customButton) toolbar.findViewById(R.id.btnLike);
        btnLike.setTextColor(AppColors.getInstance().getBtn_like_color());
        rlLike = (RelativeLayout) toolbar.findViewById(R.id.rlLike);

        // btn map
        btnMap = (ImageButton) toolbar.findViewById(R.id.btnMap);
        btnMap.setColorFilter(AppColors.getInstance().getBtn_map_color());

        // btn home
        btnHome = (customButton) toolbar.findViewById(R.id.btnHome);
        btnHome.setTextColor(AppColors.getInstance().getBtn_list_house());

        // btn virtual tour
        ibVirtualTour = (ImageButton) toolbar.findViewById(R.id.ibVirtualTour);
        ibShare = (ImageButton) toolbar.findViewById(R.id.ibShare);
        rlAction = (RelativeLayout) findViewById(R.id.rlAction);
        // Hidden here so they show only if showButtonShare or showVR is called later.
        ibVirtualTour.setVisibility(View.GONE);
        ibShare.setVisibility(View.GONE);


        // line header
        toolbar.findViewById(R.id.vNavLine).setBackgroundColor(AppColors.getInstance().getNav_line_color());

        // hide button home
        btnHome.setVisibility(View.GONE);

        // btn map
        btnMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MapActivity.class);
                i.putExtra("type_list",typeList);
                if (searchSaved != null) {
                    Bundle b = new Bundle();
                    b.putParcelable("search", searchSaved);
                    i.putExtras(b);
                }
                startActivity(i);



                // transition animation
                AgencyApp.transitionInFromRight(BackActivity.this);
            }
        });
        if (isMap) {
            btnMap.setVisibility(View.VISIBLE);
        } else {
            btnMap.setVisibility(View.GONE);
        }

        // btn back
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // like
        if (AgencyApp.currentHouse  == null) {
            btnLike.setVisibility(View.GONE);
            rlLike.setVisibility(View.GONE);
        } else {
            // set like
            if (AgencyApp.currentHouse.getIsPreferred()) {
                btnLike.setText(getResources().getString(R.string.fa_like));
            } else {
                btnLike.setText(getResources().getString(R.string.fa_not_like));
            }

            btnLike.setVisibility(View.VISIBLE);
            rlLike.setVisibility(View.VISIBLE);
            AgencyApp.currentHouse.getURLVirtualTour().length();
        }

        // With an empty header URL nothing is loaded and the layout's own image stays; otherwise
        // the headernavbar drawable shows until Glide delivers the bitmap.
        if (AgencyApp.urlHeaderIMG.length() > 0) {
            Glide.with(this).load(AgencyApp.urlHeaderIMG).asBitmap().placeholder(R.drawable.headernavbar).into(new BitmapImageViewTarget((ImageView)toolbar.findViewById(R.id.imgHeadernavbar)) {

                @Override
                protected void setResource(Bitmap resource) {
                    // The bitmap is wrapped in a RoundedBitmapDrawable with circular left false,
                    // so it is drawn uncropped rather than as a circle.
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                    circularBitmapDrawable.setCircular(false);
                    ImageView imageViewProfile = (ImageView)toolbar.findViewById(R.id.imgHeadernavbar);
                    imageViewProfile.setImageDrawable  (circularBitmapDrawable);
                }
            });

        }
    }

    /**
     * Loads the agency list from the database only the first time, caching it in
     * AgencyApp.agencies, because the agency filter's visibility depends on how many there are.
     */
    public ArrayList<FilterSearch> getFilters() {
        if (AgencyApp.agencies == null) {
            AgencyApp.agencies = AgencyAdapter.getInstance(DatabaseHelper.getInstance(this).getDatabase(), this).getAll();
        }
        ArrayList<FilterSearch> result = new ArrayList<FilterSearch>();
        try {
            // The whole asset is read into one buffer sized by available() and decoded as UTF-8
            // before parsing.
            InputStream is = getAssets().open("filter_search.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            JSONArray array = new JSONArray(json);
            // isWhite alternates over the returned list: a skipped agency filter does not count,
            // so the next kept filter takes the other shade from the last kept one.
            boolean isWhite = false;
            for(int i = 0 ; i < array.length() ; i++) {
                JSONObject element = array.getJSONObject(i);
                FilterSearch filter = new FilterSearch();
                filter.setWhite(isWhite);
                filter.setTitle(element.getString("name"));
                filter.setKey(element.getString("key"));
                filter.setType(element.getInt("type"));
                // When defaultValue is empty the filter's value is that empty string; otherwise it
                // takes the "value" key, while the displayed text always comes from defaultValue.
                if (element.getString("defaultValue").length() == 0) {
                    filter.setValue(element.getString("defaultValue"));
                } else {
                    filter.setValue(element.getString("value"));
                }
                filter.setValueDisplay(element.getString("defaultValue"));
                filter.setOrderList(element.getInt("orderList"));
                if (filter.getKey().toLowerCase().equals("agency")) {  //il filtro per le agenzie non va mostrato se c'è solamente una agenzia
                    if (AgencyApp.agencies.size() > 1)
                        result.add(filter);
                } else {
                    result.add(filter);
                }
                // Example: first filter kept gets false, so size 1 gives true; if the next is the
                // agency filter and is skipped with one agency, size stays 1 and the following
                // filter still gets true.
                isWhite = result.size() % 2 == 1;
            }
        } catch (IOException e) {

        } catch (JSONException e) {

        }
        // Sorted ascending by orderList after shading was assigned, so shades alternate in the
        // final order only when orderList follows file order; Collections.sort is stable, so ties
        // keep file order.
        if (result.size() > 0) {
            Collections.sort(result, new Comparator<FilterSearch>() {
                @Override
                public int compare(FilterSearch t1, FilterSearch t2) {
                    if (t1.getOrderList() > t2.getOrderList()) {
                        return 1;
                    } else if (t1.getOrderList() < t2.getOrderList()) {
                        return -1;
                    } else {
                        return  0;
                    }
                }
            });
        }
        return result;
    }

    /**
     * Needs setToolbar to have run, since it reads the toolbar field.
     */
    public void hideLogo() {
        toolbar.findViewById(R.id.imgHeadernavbar).setVisibility(View.GONE);
    }

    public void showButtonShare() {
        ibShare.setColorFilter(AppColors.getInstance().getBtn_virtual_tour_text());
        // With no current house the share button follows the current construction instead, which
        // must then be non-null.
        if ((AgencyApp.currentHouse == null)) {
            if (AgencyApp.currentConstruction.getShareUrl().length() > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlAction.getLayoutParams();
                // Only the construction branch gives rlAction a right margin of 15 pixels.
                params.setMargins(params.leftMargin,params.topMargin,15,params.bottomMargin);
                rlAction.setLayoutParams(params);
                ibShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The intent carries no extras, and both branches open the same share
                        // screen with a bottom transition.
                        Intent i = new Intent(BackActivity.this.getApplicationContext(), BoxShareActivity.class);
                        startActivity(i);
                        AgencyApp.transitionInFromBottom(BackActivity.this);
                    }
                });
                ibShare.setVisibility(View.VISIBLE);
            } else {
                ibShare.setVisibility(View.GONE);
            }
        } else if (AgencyApp.currentHouse.getShareUrl().length() > 0) {
            ibShare.setColorFilter(AppColors.getInstance().getBtn_virtual_tour_text());
            ibShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(BackActivity.this.getApplicationContext(), BoxShareActivity.class);
                    startActivity(i);
                    AgencyApp.transitionInFromBottom(BackActivity.this);
                }
            });

            ibShare.setVisibility(View.VISIBLE);
        } else {
            ibShare.setVisibility(View.GONE);
        }
    }

    /**
     * Requires a non-null current house; call it after showButtonShare, because the margin below
     * depends on the share button's visibility.
     */
    public void showVR() {
        if (AgencyApp.currentHouse.isThereAVirtualTour()) {
            ibVirtualTour.setColorFilter(AppColors.getInstance().getBtn_virtual_tour_text());
            ibVirtualTour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Above KitKat the tour opens in VirtualTourActivity with the URL as an extra;
                    // on KitKat and older the URL goes to an external ACTION_VIEW handler.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                    {
                        Intent i = new Intent(BackActivity.this, VirtualTourActivity.class);
                        i.putExtra(VirtualTourActivity.INTENT_EXTRA_NAME_VIRTUAL_TOUR_URL,AgencyApp.currentHouse.getURLVirtualTour());
                        startActivity(i);
                    }
                    else
                    {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AgencyApp.currentHouse.getURLVirtualTour()));
                        startActivity(i);
                    }
                }
            });
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ibVirtualTour.getLayoutParams();
            // Right margin is 0 pixels when the share button is gone and 10 when it sits beside
            // the tour button.
            if (ibShare.getVisibility() == View.GONE) {
                params.setMargins(params.leftMargin,params.topMargin,0,params.bottomMargin);
            } else {
                params.setMargins(params.leftMargin,params.topMargin,10,params.bottomMargin);
            }
            ibVirtualTour.setLayoutParams(params);
            ibVirtualTour.setVisibility(View.VISIBLE);
        } else {
            ibVirtualTour.setVisibility(View.GONE);
        }
    }

}
