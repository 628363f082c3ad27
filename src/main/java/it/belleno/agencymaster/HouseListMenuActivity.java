/*
 * Shows one of four lists (highlighted houses, the user's saved houses, constructions or
 * agencies), chosen by an intent extra, in a list fragment. When the layout has a detail
 * container, it also shows a detail fragment and a row of action buttons. State is shared with
 * other screens through static AgencyApp fields: houses, agencies, currentHouse,
 * currentConstruction, filters and mTwoPane. When the list reports it has loaded, onListLoaded
 * picks a position and passes it to onItemClickListener. That method either starts a detail
 * activity (single pane) or swaps the detail fragment and refreshes the buttons (two pane).
 */
package it.belleno.agencymaster;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import it.belleno.agencymaster.classes.Agency;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.Construction;
import it.belleno.agencymaster.classes.FilterSearch;
import it.belleno.agencymaster.classes.House;
import it.belleno.agencymaster.classes.Info;
import it.belleno.agencymaster.classes.SearchSaved;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.customViews.customButton;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.adapter.AgencyAdapter;
import it.belleno.agencymaster.database.adapter.AgencyValueAdapter;
import it.belleno.agencymaster.database.adapter.HouseAdapter;
import it.belleno.agencymaster.database.adapter.HouseValueAdapter;
import it.belleno.agencymaster.fragments.AgencyDetailFragment;
import it.belleno.agencymaster.fragments.ConstructionDetailFragment;
import it.belleno.agencymaster.fragments.HouseDetailFragment;
import it.belleno.agencymaster.fragments.ListAgencyFragment;
import it.belleno.agencymaster.fragments.ListConstructionFragment;
import it.belleno.agencymaster.fragments.ListHouseFragment;
import it.belleno.agencymaster.interfaces.FragmentDetail;
import it.belleno.agencymaster.interfaces.FragmentList;
import it.belleno.agencymaster.interfaces.ListFragmentListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class HouseListMenuActivity extends MenuActivity implements ListFragmentListener {
	/**
	 * Intent extra key for the HouseListType to show; the class name prefix keeps it apart from
	 * other extras, and a missing value falls back to HIGHLIGHT.
	 */
	public static final String TYPE_INTENT_EXTRA_NAME = HouseListMenuActivity.class.getName() +
			".type";
	/**
	 * Bundle key under which the last clicked list position survives recreation.
	 */
	private static final String POSITION_INSTANCE_STATE_KEY = HouseListMenuActivity.class.
			getName() + ".position";

	/**
	 * Holds whichever detail fragment is shown in two-pane mode; the button handlers cast it to
	 * the type they expect.
	 */
	public FragmentDetail fragmentDetail;
	private FragmentList fragmentList;
	/**
	 * -1 means nothing clicked yet. After a restore without a saved value, getInt yields 0, and
	 * onListLoaded treats both as the first item.
	 */
	private int mPosition = -1;
	private boolean mTwoPane;

	private HouseListType mType;

	public RelativeLayout rlAction;
	public ImageButton ibShare;
	public ImageButton ibVirtualTour;
	public customButton btnLike2;
	private customButton btnHome2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_house_list);
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);

		// Two-pane mode is detected purely by whether the inflated layout contains the detail
		// container.
		if (findViewById(R.id.house_detail_container) != null) {
			mTwoPane = true;
		}
		// Copied to the shared AgencyApp field so other code can read the current pane mode.
		AgencyApp.mTwoPane = mTwoPane;
		initDrawer();

		if (savedInstanceState != null) {
			mPosition = savedInstanceState.getInt(POSITION_INSTANCE_STATE_KEY);
		}

		mType = (HouseListType) getIntent().getSerializableExtra(TYPE_INTENT_EXTRA_NAME);
		if (mType == null) {
			mType = HouseListType.HIGHLIGHT;
		}

		// Each list is put in with replace, not add: after a rotation the restored copy, which
		// has lost its list type, gives way to the new one.
		switch (mType) {
			// The shared house list is created or emptied here before the highlight list is
			// installed; MY_HOUSE leaves AgencyApp.houses as it is.
			case HIGHLIGHT:
				//houses
				if (AgencyApp.houses == null) {
					AgencyApp.houses = new ArrayList<>();
				} else {
					AgencyApp.houses.clear();
				}
				// isMap, typeList and showMap come from MenuActivity; typeList is given to the
				// fragment before the commit so the fragment knows which houses to show.
				isMap = true;
				typeList = "highlight";
				showMap();
				fragmentList = new ListHouseFragment();
				((ListHouseFragment) fragmentList).typeList = typeList;
				getSupportFragmentManager().beginTransaction().replace(R.id.flList, (ListHouseFragment)
						fragmentList).commit();
				break;
			case MY_HOUSE:
				isMap = true;
				typeList = "myhouse";
				showMap();
				fragmentList = new ListHouseFragment();
				((ListHouseFragment) fragmentList).typeList = typeList;
				getSupportFragmentManager().beginTransaction().replace(R.id.flList, (ListHouseFragment)
						fragmentList).commit();
				break;
			case CONSTRUCTION:
				fragmentList = new ListConstructionFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.flList,
						(ListConstructionFragment) fragmentList).commit();
				break;
			case CONTACT:
				// Agencies are read from the database only while the shared list is null, so later
				// visits reuse the cached list. Each agency gets its info values loaded by its id.
				if (AgencyApp.agencies == null) {
					AgencyApp.agencies = AgencyAdapter.getInstance((DatabaseHelper.getInstance
							(this).getDatabase()), this).getAll();
					for (Agency agency : AgencyApp.agencies) {
						agency.setInfos(AgencyValueAdapter.getInstance(DatabaseHelper
								.getInstance(this).getDatabase(), this, agency.getIdAgency()).
								getAll(agency.getIdAgency()));
					}
				}
				fragmentList = new ListAgencyFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.flList,
						(ListAgencyFragment) fragmentList).commit();
				break;
			default:
				break;
		}

		// The action row and its buttons are looked up only in two-pane mode; in single pane these
		// fields stay null.
		if (mTwoPane) {
			rlAction = (RelativeLayout) findViewById(R.id.rlAction);
			ibShare = (ImageButton) findViewById(R.id.ibShare2);
			ibVirtualTour = (ImageButton) findViewById(R.id.ibVirtualTour2);
			btnLike2 = (customButton) findViewById(R.id.btnLike2);
			btnLike2.setTextColor(AppColors.getInstance().getBtn_like_color());
			// For constructions, like and virtual tour are hidden and share is set up. For
			// contacts, share is hidden too and the home button is shown instead.
			if (mType == HouseListType.CONSTRUCTION || mType == HouseListType.CONTACT) {
				btnLike2.setVisibility(View.GONE);
				setButtonShare();
				ibVirtualTour.setVisibility(View.GONE);
				if (mType == HouseListType.CONTACT) {
					ibShare.setVisibility(View.GONE);
					ibVirtualTour.setVisibility(View.GONE);
					btnHome2 = (customButton) findViewById(R.id.btnHome2);
					btnHome2.setTextColor(AppColors.getInstance().getBtn_list_house());
					btnHome2.setVisibility(View.VISIBLE);
					// Opens a search result screen listing the houses of the agency shown in the
					// detail pane.
					btnHome2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// If the detail fragment has no current agency, the click does
							// nothing.
							Agency a = ((AgencyDetailFragment) fragmentDetail).getCurrentAgency();
							if (a != null) {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
								// Finds the filter whose key is "agency", ignoring case and
								// surrounding spaces. If none matches, a blank FilterSearch is
								// used. A matched filter is changed in place, so the entry in
								// AgencyApp.filters also takes this agency's id and name.
								AgencyApp.filters = getFilters();
								FilterSearch f = new FilterSearch();
								for (FilterSearch fs : AgencyApp.filters) {
									if (fs.getKey().toLowerCase().trim().equals("agency")) {
										f = fs;
										break;
									}
								}
								ArrayList<FilterSearch> fs = new ArrayList<FilterSearch>();
								fs.add(f);
								f.setValue(a.getIdAgency());
								f.setValueDisplay(a.getName());
								SearchSaved ss = new SearchSaved();
								// The saved search is stamped with the current time as a 14-digit
								// yyyyMMddHHmmss string.
								ss.setDate(sdf.format(new Date()));
								ss.setFilters(fs);

								Intent i;
								i = new Intent(HouseListMenuActivity.this, HouseListBackActivity
										.class);
								i.putExtra(HouseListBackActivity.TYPE_INTENT_EXTRA_NAME, HouseListBackActivity
										.HouseListType.SEARCH_RESULT);
								Bundle b = new Bundle();
								b.putParcelable("search", ss);
								i.putExtras(b);
								startActivity(i);
								AgencyApp.transitionInFromRight(HouseListMenuActivity.this);
							}
						}
					});
				}
			} else {
				btnLike2.setVisibility(View.VISIBLE);
				// Toggles the current house as preferred. Unliking deletes its stored values and
				// its house row by code. Liking inserts every info entry and then the house
				// itself. Afterwards the map marker and the list are refreshed.
				btnLike2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AgencyApp.currentHouse.getIsPreferred()) {
							AgencyApp.currentHouse.setIsPreferred(false);
							btnLike2.setText(getResources().getString(R.string.fa_not_like));

							HouseValueAdapter.getInstance(DatabaseHelper.getInstance(HouseListMenuActivity
									.this).getDatabase(), HouseListMenuActivity.this,
									AgencyApp.currentHouse.getCode()).deleteByHouse(AgencyApp
									.currentHouse.getCode());
							HouseAdapter.getInstance((DatabaseHelper.getInstance
									(HouseListMenuActivity.this).getDatabase()), HouseListMenuActivity.this).delete(
									AgencyApp.currentHouse.getCode());
						} else {
							AgencyApp.currentHouse.setIsPreferred(true);
							btnLike2.setText(getResources().getString(R.string.fa_like));

							for (Map.Entry<String, Info> infoEntry : AgencyApp.currentHouse
									.getInfos().entrySet()) {
								Info info = infoEntry.getValue();
								HouseValueAdapter.getInstance(DatabaseHelper.getInstance(HouseListMenuActivity
										.this).getDatabase(), HouseListMenuActivity.this,
										AgencyApp.currentHouse.getCode()).create(info);
							}
							HouseAdapter.getInstance((DatabaseHelper.getInstance
									(HouseListMenuActivity.this).getDatabase()), HouseListMenuActivity.this).create(
									AgencyApp.currentHouse);
						}
						// Only the house detail fragment has a map marker to redraw.
						if (fragmentDetail instanceof HouseDetailFragment) {
							((HouseDetailFragment) fragmentDetail).refreshMarker();
						}

						// HIGHLIGHT re-sorts and MY_HOUSE reloads the saved houses; after this
						// step the list is sorted again in every case.
						switch (mType) {
							case HIGHLIGHT:
								((ListHouseFragment) fragmentList).sortingList();
								break;
							case MY_HOUSE:
								((ListHouseFragment) fragmentList).getHouses();
								break;
							default:
								break;
						}
						((ListHouseFragment) fragmentList).sortingList();
					}
				});
				// Sets the initial like label and visibility for whatever house is current at
				// creation.
				setButtonLike();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the activity returns to the foreground, house lists are refreshed: HIGHLIGHT
		// re-sorts, MY_HOUSE reloads. Constructions and contacts are left alone.
		switch (mType) {
			case HIGHLIGHT:
				((ListHouseFragment)fragmentList).sortingList();
				break;
			case MY_HOUSE:
				((ListHouseFragment)fragmentList).getHouses();
				break;
			default:
				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only positive positions are saved; position 0 needs no saving because restore defaults
		// to it.
		if (mPosition > 0) {
			outState.putInt(POSITION_INSTANCE_STATE_KEY, mPosition);
		}
	}

	/**
	 * Hides the like button when no house is current; otherwise the label shows fa_like for a
	 * preferred house and fa_not_like for any other.
	 */
	private void setButtonLike() {
		if (AgencyApp.currentHouse == null) {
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
	 * The current house takes priority over the current construction. Share is shown only when the
	 * item's share URL is non-empty, and it opens BoxShareActivity with no extras. INVISIBLE, not
	 * GONE, keeps the button's space, and setButtonVR reads that state.
	 */
	public void setButtonShare() {
		ibShare.setColorFilter(AppColors.getInstance().getBtn_virtual_tour_text());
		if (AgencyApp.currentHouse == null) {
			if (AgencyApp.currentConstruction == null) {
				ibShare.setVisibility(View.INVISIBLE);
			} else if (AgencyApp.currentConstruction.getShareUrl().length() > 0) {
				//adjust action bar right margin
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlAction
						.getLayoutParams();
				// For a construction the action row's right margin is set to 15 pixels.
				params.setMargins(params.leftMargin, params.topMargin, 15, params.bottomMargin);
				rlAction.setLayoutParams(params);
				ibShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getApplicationContext(), BoxShareActivity.class);
						HouseListMenuActivity.this.startActivity(i);
						AgencyApp.transitionInFromBottom(HouseListMenuActivity.this);
					}
				});
				ibShare.setVisibility(View.VISIBLE);
			} else {
				ibShare.setVisibility(View.INVISIBLE);
			}
		} else if (AgencyApp.currentHouse.getShareUrl().length() > 0) {
			ibShare.setColorFilter(AppColors.getInstance().getBtn_virtual_tour_text());
			ibShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(), BoxShareActivity.class);
					HouseListMenuActivity.this.startActivity(i);
					AgencyApp.transitionInFromBottom(HouseListMenuActivity.this);
				}
			});
			ibShare.setVisibility(View.VISIBLE);
		} else {
			ibShare.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows the virtual tour button only when the current house has a tour. It must run after
	 * setButtonShare, since its margin depends on the share button's visibility.
	 */
	public void setButtonVR() {
		if (AgencyApp.currentHouse == null) {
			ibVirtualTour.setVisibility(View.GONE);
		} else if (AgencyApp.currentHouse.isThereAVirtualTour()) {
			ibVirtualTour.setColorFilter(AppColors.getInstance().getBtn_virtual_tour_text());
			ibVirtualTour.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Above KitKat the tour opens in VirtualTourActivity; on KitKat and below the
					// URL is handed to any app that can view it through ACTION_VIEW.
					if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

						Intent vti = new Intent(HouseListMenuActivity.this, VirtualTourActivity.class);
						vti.putExtra(VirtualTourActivity.INTENT_EXTRA_NAME_VIRTUAL_TOUR_URL,
								AgencyApp.currentHouse.getURLVirtualTour());
						HouseListMenuActivity.this.startActivity(vti);
					} else {
						Intent browser = new Intent(Intent.ACTION_VIEW,
								Uri.parse(AgencyApp.currentHouse.getURLVirtualTour()));
						HouseListMenuActivity.this.startActivity(browser);
					}
				}
			});
			//adjust Virtual Tour icon position
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
					ibVirtualTour.getLayoutParams();
			// With share hidden the icon sits flush right (margin 0); otherwise it keeps a
			// 10-pixel gap.
			if (ibShare.getVisibility() == View.INVISIBLE) {
				params.setMargins(params.leftMargin, params.topMargin, 0, params.bottomMargin);
			} else {
				params.setMargins(params.leftMargin, params.topMargin, 10, params.bottomMargin);
			}
			ibVirtualTour.setLayoutParams(params);
			ibVirtualTour.setVisibility(View.VISIBLE);
		} else {
			ibVirtualTour.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClickListener(final int position, Object model, Class src) {
		mPosition = position;

		if (src == House.class) {
			if (!mTwoPane) {
				startActivity(new Intent(HouseListMenuActivity.this, HouseDetailActivity
						.class));
				AgencyApp.transitionInFromRight(this);
			} else {
				fragmentDetail = HouseDetailFragment.newInstance();
				getSupportFragmentManager().beginTransaction().replace(R.id.house_detail_container,
						(HouseDetailFragment) fragmentDetail).commit();
				// Share is configured before the virtual tour because setButtonVR reads the share
				// button's visibility.
				setButtonLike();
				setButtonShare();
				setButtonVR();
			}
		} else if (src == Construction.class) {
			AgencyApp.currentConstruction = (Construction) model;
			if (!mTwoPane) {
				startActivity(new Intent(HouseListMenuActivity.this,
						ConstructionDetailActivity.class));
				AgencyApp.transitionInFromRight(this);
			} else {
				fragmentDetail = ConstructionDetailFragment.newInstance();
				getSupportFragmentManager().beginTransaction().replace(R.id
						.house_detail_container, (ConstructionDetailFragment) fragmentDetail).
						commit();
			}
		} else if (src == Agency.class) {
			if (!mTwoPane) {
				Intent i = new Intent(HouseListMenuActivity.this, NewContactDetailActivity.class);
				// The extra named "idAgency" receives the list position, not the agency's id. In
				// two-pane mode the same position indexes AgencyApp.agencies.
				i.putExtra("idAgency", position);
				startActivity(i);
				AgencyApp.transitionInFromRight(this);
			} else {
				fragmentDetail = AgencyDetailFragment.newInstance(AgencyApp.agencies.get(
						position));
				getSupportFragmentManager().beginTransaction().replace(R.id.house_detail_container,
						(AgencyDetailFragment) fragmentDetail).commit();
			}
		}
	}

	@Override
	public void onListLoaded(Object model, Class src) {
		// In two-pane mode, once a list has loaded, an item is selected so the detail pane is not
		// empty; single pane does nothing.
		if (mTwoPane) {
			int position = 0;
			if (mPosition > 0) {
				position = mPosition;
			}
			if (src == House.class) {
				if (AgencyApp.houses.size() > 0) {
					// A restored position may be past the end if the list has shrunk; the last
					// house is shown then. For example, with 5 houses and a saved position of 7,
					// index 4 is shown.
					if (position >= AgencyApp.houses.size()) {
						model = AgencyApp.houses.get(AgencyApp.houses.size() - 1);
					} else {
						model = AgencyApp.houses.get(position);
					}
					AgencyApp.currentHouse = (House) model;
				}
			} else if (src == Construction.class) {
				// At position 0 the model passed in by the list is kept and currentConstruction is
				// left unchanged. Otherwise a null lookup keeps the passed model but clears
				// currentConstruction.
				if (position > 0) {
					Construction p = ((ListConstructionFragment) fragmentList).
							getConstructionAtPosition(position);
					if (p != null) {
						model = p;
					}
					AgencyApp.currentConstruction = p;
				}
			}
			// Agencies reach this call with the computed position and no extra handling.
			onItemClickListener(position, model, src);
		}
	}

	/**
	 * Each value selects the list fragment installed by the switch in onCreate.
	 */
	public enum HouseListType {
		HIGHLIGHT,
		MY_HOUSE,
		CONSTRUCTION,
		CONTACT
	}

}
