/*
 * Shows the houses found by a saved search and, on layouts that contain a detail container, the
 * selected house's details beside the list in a second pane with its own like, share and
 * virtual-tour buttons. onCreate builds a ListHouseFragment from the search passed in the intent.
 * When the list has loaded, onListLoaded picks a house and routes it through onItemClickListener,
 * which either opens HouseDetailActivity or swaps a new HouseDetailFragment into the pane. The
 * selected house and the loaded list live in the shared statics AgencyApp.currentHouse and
 * AgencyApp.houses. The pane's like button stores or removes that house in the local database,
 * then refreshes the detail marker and re-sorts the list.
 */
package it.belleno.agencymaster;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.House;
import it.belleno.agencymaster.classes.Info;
import it.belleno.agencymaster.classes.SearchSaved;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.customViews.customButton;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.adapter.HouseAdapter;
import it.belleno.agencymaster.database.adapter.HouseValueAdapter;
import it.belleno.agencymaster.fragments.HouseDetailFragment;
import it.belleno.agencymaster.fragments.ListHouseFragment;
import it.belleno.agencymaster.interfaces.ListFragmentListener;

import java.util.Iterator;
import java.util.Map;

/**
 * An activity representing a list of houses. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a {@link HouseDetailActivity}
 * representing item details. On tablets, the activity presents the list of
 * items and item details side-by-side using two vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link ListHouseFragment} and the item details (if present) is a
 * {@link HouseDetailFragment}.
 * <p>
 * This activity also implements the required
 * {@link ListFragmentListener} interface to listen for item
 * selections.
 */
public class HouseListBackActivity extends BackActivity
        implements ListFragmentListener<House> {

    /**
     * Key under which a caller puts a HouseListType; if it is absent, onCreate falls back to
     * SEARCH_RESULT.
     */
    public static final String TYPE_INTENT_EXTRA_NAME =
            HouseListBackActivity.class.getName() + ".type";
    private static final String POSITION_INSTANCE_STATE_KEY =
            HouseListBackActivity.class.getName() + ".position";

    /**
     * Index of the last selected house; -1 means nothing has been selected in this instance yet.
     */
    private int mPosition = -1;
    private boolean mTwoPane;
    private HouseListType mType;

    /**
     * Null until the first selection in two-pane mode; each selection puts a new instance here.
     */
    private HouseDetailFragment fragmentDetail;
    private ListHouseFragment fragmentList;
    /**
     * The three second-pane buttons are looked up only in two-pane mode and stay null in
     * single-pane mode.
     */
    private customButton btnLike2;
    ImageButton ibVirtualTour2;
    ImageButton ibShare2;

    /**
     * SEARCH_RESULT is the only value, so each switch on mType has just that case.
     */
    public enum HouseListType {SEARCH_RESULT}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_house_list);
        findViewById(R.id.vMenu).setBackgroundColor(AppColors.getInstance().getMenu_background_color());

        if (findViewById(R.id.house_detail_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts.
            // If this view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true;
        }
        // Assigned on every create, so the shared flag also goes back to false when a single-pane
        // layout is loaded.
        AgencyApp.mTwoPane = mTwoPane;


        if (savedInstanceState != null) {
            // getInt returns 0 when no position was saved, so a restored instance starts from 0
            // rather than -1; onListLoaded treats both as the first house.
            mPosition = savedInstanceState.getInt(POSITION_INSTANCE_STATE_KEY);
        }

        mType = (HouseListType) this.getIntent().
                getSerializableExtra(TYPE_INTENT_EXTRA_NAME);
        if (mType==null) {
            mType=HouseListType.SEARCH_RESULT;
        }



        switch (mType) {
            case SEARCH_RESULT:

                // isMap, typeList, searchSaved, btnLike, ibShare and ibVirtualTour are inherited
                // from BackActivity, not declared here.
                isMap=true;

                typeList = "search_result";
                setToolbar();
                // The inherited toolbar like button is hidden for search results; in two-pane mode
                // btnLike2 takes its place.
                btnLike.setVisibility(View.GONE);

                // Cleared so that setButtonLike, called later in onCreate, hides btnLike2 until a
                // house is picked.
                AgencyApp.currentHouse = null;
                // The search is expected as a Parcelable extra under the key "search".
                searchSaved = (SearchSaved) getIntent().getExtras().getParcelable("search");
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); // LOCKED so that it cannot be opened

                // The list type and search must be set on the fragment before it is committed, so
                // that it can load the matching houses.
                fragmentList = new ListHouseFragment();
                fragmentList.typeList = typeList ;
                fragmentList.searchSaved = searchSaved ;
                // replace, not add: after a rotation the restored copy, which has lost its list
                // type and search, gives way to this one.
                getSupportFragmentManager().beginTransaction().replace(R.id.flList, fragmentList).commit();

                break;




        }




        if (mTwoPane) {

            ibShare2 = (ImageButton) findViewById(R.id.ibShare2) ;
            ibVirtualTour2 =(ImageButton) findViewById(R.id.ibVirtualTour2) ;
            btnLike2 = (customButton) findViewById(R.id.btnLike2);
            btnLike2.setTextColor( AppColors.getInstance().getBtn_like_color());
            // Toggles the selected house between preferred and not. Unliking deletes the house's
            // value rows and then its house row. Liking writes one row for each Info in the
            // house's info map, then the house itself. Both branches use the house code as the
            // key.
            btnLike2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AgencyApp.currentHouse.getIsPreferred()) {
                        AgencyApp.currentHouse.setIsPreferred(false);
                        btnLike2.setText( getResources().getString(R.string.fa_not_like) );
                        HouseValueAdapter.getInstance(
                                DatabaseHelper.getInstance(HouseListBackActivity.this).getDatabase(),HouseListBackActivity.this, AgencyApp.currentHouse.getCode()
                        ).deleteByHouse(AgencyApp.currentHouse.getCode());
                        HouseAdapter.getInstance(
                                DatabaseHelper.getInstance(HouseListBackActivity.this).getDatabase(),HouseListBackActivity.this
                        ).delete(AgencyApp.currentHouse.getCode());
                    } else {
                        AgencyApp.currentHouse.setIsPreferred(true);
                        btnLike2.setText(getResources().getString(R.string.fa_like));

                        // Only the map values are stored; the String keys are not used here.
                        Iterator it = AgencyApp.currentHouse.getInfos().entrySet().iterator();
                        while (it.hasNext()) {
                            final Map.Entry<String, Info> entry = (Map.Entry<String, Info>) it.next();
                            final Info value = entry.getValue();
                            HouseValueAdapter.getInstance(
                                    DatabaseHelper.getInstance(HouseListBackActivity.this).getDatabase(), HouseListBackActivity.this, AgencyApp.currentHouse.getCode()
                            ).create(value);
                        }

                        HouseAdapter.getInstance(
                                DatabaseHelper.getInstance(HouseListBackActivity.this).getDatabase(),HouseListBackActivity.this
                        ).create(AgencyApp.currentHouse);
                    }
                    // Afterwards the detail marker is refreshed and the list is re-sorted, so both
                    // show the new preferred state.
                    fragmentDetail.refreshMarker();
                    fragmentList.sortingList();
                }
            });
            // At this point currentHouse is null, so btnLike2 starts hidden.
            setButtonLike() ;
            // In two-pane mode the pane's own share and tour buttons replace the toolbar ones.
            ibShare.setVisibility( View.GONE );
            ibVirtualTour.setVisibility( View.GONE );
        }






    }




    @Override
    protected void onResume() {
        super.onResume();
        // Re-sorts the list each time the activity returns to the foreground, for example after
        // the detail or share screens.
        switch (mType) {
            case SEARCH_RESULT:
                fragmentList.sortingList();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only positions above 0 are stored; for 0 or -1 nothing is saved, and the restore reads
        // the default 0, which gives the same first house.
        if (mPosition > 0) {
            outState.putInt(POSITION_INSTANCE_STATE_KEY, mPosition);
        }
    }

    /**
     * Hidden when no house is selected; otherwise its text shows the liked or not-liked icon from
     * the house's preferred flag.
     */
    private void setButtonLike() {
        if (AgencyApp.currentHouse==null) {
            btnLike2.setVisibility(View.GONE);
        } else {
            if (AgencyApp.currentHouse.getIsPreferred()) {
                btnLike2.setText(getResources().getString(R.string.fa_like));
            } else {
                btnLike2.setText(getResources().getString(R.string.fa_not_like));
            }
            btnLike2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button is INVISIBLE when no house is selected, so it keeps its space. It is GONE when
     * the house has an empty share URL, and otherwise visible and opens BoxShareActivity from the
     * bottom.
     */
    public void setButtonShare() {
        ibShare2.setColorFilter( AppColors.getInstance().getBtn_virtual_tour_text() );

        if (AgencyApp.currentHouse==null) {
            ibShare2.setVisibility(View.INVISIBLE);
        } else {
            if (AgencyApp.currentHouse.getShareUrl().length() > 0) {
                ibShare2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), BoxShareActivity.class);
                        startActivity(intent);
                        AgencyApp.transitionInFromBottom(HouseListBackActivity.this);
                    }
                });
                ibShare2.setVisibility(View.VISIBLE);
            } else {
                ibShare2.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Reads ibShare2's visibility to set its right margin, so setButtonShare must run first for
     * the spacing to match the current house.
     */
    public void setButtonVR() {

        if (AgencyApp.currentHouse==null) {
            ibVirtualTour2.setVisibility(View.GONE);
        } else {

            if (AgencyApp.currentHouse.isThereAVirtualTour()) {
                ibVirtualTour2.setColorFilter( AppColors.getInstance().getBtn_virtual_tour_text() );
                ibVirtualTour2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Above KITKAT the tour opens in VirtualTourActivity with the URL as an
                        // extra; on KITKAT and older, a plain ACTION_VIEW intent opens the URL.
                        if (android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT) {
                            Intent intent = new Intent(HouseListBackActivity.this, VirtualTourActivity.class);
                            intent.putExtra(VirtualTourActivity.INTENT_EXTRA_NAME_VIRTUAL_TOUR_URL, AgencyApp.currentHouse.getURLVirtualTour()) ;
                            startActivity(intent);
                        } else {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse( AgencyApp.currentHouse.getURLVirtualTour() ) );
                            startActivity(i);
                        }

                    }
                });
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ibVirtualTour2.getLayoutParams();
                // The tour icon drops its 10 px gap when the pane's share button is hidden (GONE
                // for a house with no share link).
                if (ibShare2.getVisibility()!=View.VISIBLE) {
                    rlp.setMargins(rlp.leftMargin,rlp.topMargin,0,rlp.bottomMargin);
                } else {
                    rlp.setMargins(rlp.leftMargin,rlp.topMargin,10,rlp.bottomMargin);
                }
                ibVirtualTour2.setLayoutParams(rlp);
                ibVirtualTour2.setVisibility(View.VISIBLE);
            } else {
                ibVirtualTour2.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClickListener(int position, House house, Class fragmentAdapter) {
        // Stored so that onSaveInstanceState can keep the selection across recreation.
        mPosition = position;

        if (!mTwoPane) {
            // In single-pane mode, simply start the detail activity
            // for the selected item.
            Intent detailIntent = new Intent(this, HouseDetailActivity.class);
            // The intent carries no extras, so the detail screen must take its house from the
            // shared state.
            startActivity(detailIntent);
            AgencyApp.transitionInFromRight(this);
        } else {
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            fragmentDetail = HouseDetailFragment.newInstance();
            // Replacing keeps one detail fragment in the container, whatever was shown before.
            getSupportFragmentManager().beginTransaction().replace(R.id.house_detail_container, fragmentDetail).commit();
            // Syncs btnLike2 with the new currentHouse; the share and tour buttons are not
            // refreshed here.
            setButtonLike();
        }
    }



    @Override
    public void onListLoaded(House house, Class fragmentAdapter) {
        if (mTwoPane) {
            // With an empty list nothing is selected, and the detail pane stays as it was.
            if (AgencyApp.houses.size() > 0) {
                int position=0;
                // For example, if mPosition is 3 after a rotation and the list now has 2 houses,
                // position becomes 3 and is then clamped to 1.
                if (mPosition>0) {
                    position=mPosition;
                }
                // A restored position past the end of a shorter list shows the last house.
                if (position >= AgencyApp.houses.size()) {
                    position = AgencyApp.houses.size() - 1;
                }
                AgencyApp.currentHouse = AgencyApp.houses.get(position);
                // Selection goes through onItemClickListener, so it runs the same detail and
                // like-button steps as a tap.
                this.onItemClickListener(position, AgencyApp.currentHouse, fragmentAdapter);
            }
        }
    }


}
