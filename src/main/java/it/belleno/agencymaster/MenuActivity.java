/*
 * Base screen for the app's main pages: it locks orientation when a resource flag asks for it, and
 * builds the toolbar and side navigation drawer in initDrawer, colouring every part from the
 * AppColors singleton. Subclasses call initDrawer once their layout is in place. A tap on a drawer
 * row arrives at onMenuRowClick, which starts the matching activity and finishes this one.
 * initAgency and getFilters fill and read the static AgencyApp.agencies list, which is shared by
 * every screen. getFilters turns the bundled filter_search.json asset into sorted FilterSearch
 * rows, and showMap re-applies the isMap flag to the map button.
 */
package it.belleno.agencymaster;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import it.belleno.agencymaster.adapters.MenuAdapter;
import it.belleno.agencymaster.classes.Agency;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.FilterSearch;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.customViews.customButton;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.adapter.AgencyAdapter;
import it.belleno.agencymaster.database.adapter.AgencyValueAdapter;
import it.belleno.agencymaster.interfaces.MenuInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Registered")
public class MenuActivity extends AppCompatActivity implements MenuInterface {
    protected customButton btnHome;
    ImageButton btnMap;
    RelativeLayout btnMenu;
    DrawerLayout Drawer;
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    protected Boolean isMap = false;
    protected String typeList = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The portrait_only boolean resource decides this, so the lock can differ by device
        // configuration without code changes.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Must run after the subclass has called setContentView, because every view here is found by
     * id in that layout, and it must run before showMap, which uses btnMap.
     */
    public void initDrawer(){
        /**
         * IMPOSTAZIONE TOOLBAR
         */
        final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setBackgroundColor(AppColors.getInstance().getNav_background_color());

        /*
         * INIZIALIZZAZIONE MENU DI NAVIGAZIONE
         */
        Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
        Drawer.setBackgroundColor(AppColors.getInstance().getBackground_color());

        /*
         * INIZIALIZZAZIONE BTN MENU
         */
        btnMenu = (RelativeLayout) toolbar.findViewById(R.id.btnMenu);


        /*
         * INIZIALIZZAZIONE BTN MAP
         */
        btnMap = (ImageButton) toolbar.findViewById(R.id.btnMap);
        btnMap.setColorFilter(AppColors.getInstance().getBtn_map_color());
        btnHome = (customButton) toolbar.findViewById(R.id.btnHome);
        btnHome.setTextColor(AppColors.getInstance().getBtn_list_house());
        ImageView ivMenu = (ImageView) toolbar.findViewById(R.id.ivMenu);
        ivMenu.setColorFilter(AppColors.getInstance().getBtn_hamburger());
        View vNavLine = toolbar.findViewById(R.id.vNavLine);
        vNavLine.setBackgroundColor(AppColors.getInstance().getNav_line_color());


        // The home button starts hidden on every menu screen; a subclass that wants it, such as
        // the contact detail screen, makes it visible after setup.
        btnHome.setVisibility(View.GONE);

        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MapActivity.class);
                // The current typeList goes to the map screen under the "type_list" extra, so a
                // subclass must set typeList before the button is tapped.
                i.putExtra("type_list", typeList);
                startActivity(i);
                AgencyApp.transitionInFromRight(MenuActivity.this);
            }
        });

        // isMap is read only at this moment, so a subclass that changes it after initDrawer has to
        // call showMap to update the button.
        if(isMap){
            btnMap.setVisibility(View.VISIBLE);
        }else{
            btnMap.setVisibility(View.GONE);
        }

        /**
         * SETTO LE LISTENER
         */
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RtlHardcoded")
            @Override
            public void onClick(View v) {
                Drawer.openDrawer(Gravity.LEFT);
            }
        });

        /**
         * CREO LA NAV BAR
         */
        setSupportActionBar(toolbar);

        View vMenu = findViewById(R.id.vMenu);
        if(vMenu != null){
            vMenu.setBackgroundColor(AppColors.getInstance().getMenu_background_color());
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);

        mRecyclerView.setHasFixedSize(true);
        // The no-construction array is used when AgencyApp.showConstruction is off, so the drawer
        // rows and onMenuRowClick positions shift by one after the search-saved row.
        String[] menu_fields = getResources().getStringArray(R.array.menu_fields);
        if(!AgencyApp.showConstruction){
            menu_fields = getResources().getStringArray(R.array.menu_fields_no_construction);
        }
        /**
         * Creo la lista dei drawable
         */
        // specify an adapter
        if(AgencyApp.showConstruction) {
            // Icons pair with menu_fields by index, so each icon array must match its string array
            // in length and order: six entries with construction, five without.
            mAdapter = new MenuAdapter(this, menu_fields, new int[]{
                    R.drawable.ic_like,
                    R.drawable.ic_house,
                    R.drawable.ic_search,
                    R.drawable.ic_search_save,
                    R.drawable.ic_construction,
                    R.drawable.ic_mail
            });
            mRecyclerView.setAdapter(mAdapter);
        }else{
            mAdapter = new MenuAdapter(this, menu_fields, new int[]{
                    R.drawable.ic_like,
                    R.drawable.ic_house,
                    R.drawable.ic_search,
                    R.drawable.ic_search_save,
                    R.drawable.ic_mail
            });
            mRecyclerView.setAdapter(mAdapter);
        }
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        /**
         * Aggiorno
         */
        if(AgencyApp.urlHeaderIMG.length() > 0){
            // The header image is fetched only when a URL is configured; the bundled headernavbar
            // drawable shows while loading.
            Glide.with(this).load(AgencyApp.urlHeaderIMG).asBitmap().placeholder(R.drawable.headernavbar).into(new BitmapImageViewTarget((ImageView)toolbar.findViewById(R.id.imgHeadernavbar)){
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                    // With circular off, the drawable keeps its default zero corner radius, so the
                    // bitmap is shown square.
                    circularBitmapDrawable.setCircular(false);
                    ((ImageView)toolbar.findViewById(R.id.imgHeadernavbar)).setImageDrawable(circularBitmapDrawable);
                }
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // Glide passes no exception when the image cannot be decoded.
                    super.onLoadFailed(e, errorDrawable);
                    String errorText = e != null ? e.getLocalizedMessage() : "";
                }
            });
        }

        // Agencies are loaded at the end of setup so that AgencyApp.agencies is filled before any
        // drawer row checks its size.
        initAgency();
    }

    @Override
    @SuppressLint("RtlHardcoded")
    public void onMenuRowClick(int position) {
        /*
         * CHIUDO IL MENU DI NAVIGAZIONE
         */
        Drawer.closeDrawer(Gravity.LEFT);

        /*
         * APRO L'ACTIVITY
         */
        Intent i;
        // Positions follow the drawer order. With construction shown, 4 is new constructions and 5
        // is contacts. Without it, 4 is contacts; for example, with showConstruction false and two
        // agencies, tapping row 4 opens the agency list in CONTACT mode.
        switch (position) {
            case 0:
                /*
                 * PREFERITI
                 */
                i = new Intent(this, HouseListMenuActivity.class);
                i.putExtra(HouseListMenuActivity.TYPE_INTENT_EXTRA_NAME, HouseListMenuActivity.HouseListType.MY_HOUSE);
                break;
            case 1:
                /*
                 * HOME
                 *  */
                i = new Intent(this, HouseListMenuActivity.class);
                i.putExtra(HouseListMenuActivity.TYPE_INTENT_EXTRA_NAME, HouseListMenuActivity.HouseListType.HIGHLIGHT);
                break;
            case 2:
                /**
                 * RICERCA
                 */
                i = new Intent(this, SearchActivity.class);
                break;
            case 3:
                /*
                 * RICERCHE SALVATE
                 */
                i = new Intent(this, SearchSavedActivity.class);
                break;
            case 4:
                /**
                 * NUOVE COSTRUZIONI
                 */
                if(AgencyApp.showConstruction){
                    i = new Intent(this, HouseListMenuActivity.class);
                    i.putExtra(HouseListMenuActivity.TYPE_INTENT_EXTRA_NAME, HouseListMenuActivity.HouseListType.CONSTRUCTION);
                }else{
                    /**
                     * CONTATTI
                     */
                    if(AgencyApp.agencies.size() > 1) {
                        i = new Intent(this, HouseListMenuActivity.class);
                        i.putExtra(HouseListMenuActivity.TYPE_INTENT_EXTRA_NAME, HouseListMenuActivity.HouseListType.CONTACT);
                    }else{
                        i = new Intent(this, ContactSimpleActivity.class);
                    }
                }
                break;
            case 5:
                /**
                 * CONTATTI
                 */
                if(AgencyApp.agencies.size() > 1) {
                    i = new Intent(this, HouseListMenuActivity.class);
                    i.putExtra(HouseListMenuActivity.TYPE_INTENT_EXTRA_NAME, HouseListMenuActivity.HouseListType.CONTACT);
                }else{
                    i = new Intent(this, ContactSimpleActivity.class);
                }
                break;
            default:
                /**
                 * CONTATTI
                 */
                if(AgencyApp.agencies.size() > 1) {
                    i = new Intent(this, HouseListMenuActivity.class);
                    i.putExtra(HouseListMenuActivity.TYPE_INTENT_EXTRA_NAME, HouseListMenuActivity.HouseListType.CONTACT);
                }else{
                    i = new Intent(this, ContactSimpleActivity.class);
                }
                break;
        }
        // This screen finishes after starting the target, so drawer navigation replaces the
        // current page instead of stacking screens.
        startActivity(i);
        AgencyApp.transitionInFromRight(this);
        finish();
    }

    /**
     * Loads agencies once per process: the static list stays non-null afterwards, and each agency
     * also gets its value rows from AgencyValueAdapter, keyed by its id.
     */
    public void initAgency(){
        if(AgencyApp.agencies == null) {
            AgencyAdapter agencyAdapter = AgencyAdapter.getInstance(DatabaseHelper.getInstance(this).getDatabase(), this);
            AgencyApp.agencies = agencyAdapter.getAll();
            for(Agency agency : AgencyApp.agencies) {
                AgencyValueAdapter agencyValueAdapter = AgencyValueAdapter.getInstance(DatabaseHelper.getInstance(this).getDatabase(), this, agency.getIdAgency());
                agency.setInfos(agencyValueAdapter.getAll(agency.getIdAgency()));
            }
        }
    }

    public ArrayList<FilterSearch> getFilters(){
        // Only the bare agency rows are loaded here, without infos, because the filters need just
        // the agency count to decide on the agency filter.
        if(AgencyApp.agencies == null) {
            AgencyAdapter agencyAdapter = AgencyAdapter.getInstance(DatabaseHelper.getInstance(this).getDatabase(), this);
            AgencyApp.agencies = agencyAdapter.getAll();
        }
        ArrayList<FilterSearch> filters = new ArrayList<FilterSearch>();
        // The shade alternates over the kept filters; a skipped agency entry does not count.
        boolean isWhite = false;
        try {
            InputStream is = getAssets().open("filter_search.json");
            // available() is taken as the whole asset size and the file is read in a single call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");
            JSONArray array = new JSONArray(json);

            // Example of the shading: if the file holds A, then an agency filter with only one
            // agency, then C, A gets false, isWhite becomes true, the skipped agency leaves it
            // true, and C also gets true.
            for(int i = 0; i < array.length(); i++){
                JSONObject jo = array.getJSONObject(i);
                FilterSearch filter = new FilterSearch();
                filter.setWhite(isWhite);
                filter.setTitle(jo.getString("name"));
                filter.setKey(jo.getString("key"));
                filter.setType(jo.getInt("type"));
                // When defaultValue is empty, value is set to that empty string; otherwise value
                // comes from the "value" field. The displayed text is always defaultValue.
                if(jo.getString("defaultValue").length()==0){
                    filter.setValue(jo.getString("defaultValue"));
                }else{
                    filter.setValue(jo.getString("value"));
                }
                filter.setValueDisplay(jo.getString("defaultValue"));
                filter.setOrderList(jo.getInt("orderList"));
                // The key is compared ignoring case, and the agency filter is kept only when there
                // is more than one agency to choose from.
                if(filter.getKey().toLowerCase().equals("agency")){
                    if(AgencyApp.agencies.size() > 1){
                        filters.add(filter);
                    }
                }else{
                    filters.add(filter);
                }
                // The next kept filter takes the other shade from the last kept one.
                isWhite = filters.size() % 2 == 1;
            }

        } catch (IOException | JSONException e) {
        }
        // An IO or JSON error ends parsing, but the filters built so far are still sorted and
        // returned. A missing asset gives an empty list.
        if(filters.size() > 0) {
            // The sort is ascending by orderList. Collections.sort is stable, so ties keep file
            // order. Shading was assigned in file order, so after sorting it follows file order
            // rather than display order.
            Collections.sort(filters, new Comparator<FilterSearch>() {
                @Override
                public int compare(FilterSearch lhs, FilterSearch rhs) {
                    if (lhs.getOrderList() > rhs.getOrderList()) {
                        return 1;
                    } else if (lhs.getOrderList() < rhs.getOrderList()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        }
        return filters;
    }

    public void showMap(){
        if(isMap){
            btnMap.setVisibility(View.VISIBLE);
        }else{
            btnMap.setVisibility(View.GONE);
        }
    }
}
