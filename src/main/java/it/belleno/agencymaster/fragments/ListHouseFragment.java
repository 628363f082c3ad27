/*
 * Shows a list of houses whose source is chosen by typeList: the local database for "myhouse", or
 * a background request for construction houses, highlighted houses or saved-search results.
 * getHouses starts the load. Requests report back through onTaskComplete or onTaskError, which
 * merge pages into the shared AgencyApp.houses list, skip codes already present, and wire up
 * pull-to-refresh and endless scrolling. The shared list, AgencyApp.currentPage and the adapter
 * are reset together, and a null adapter means no page is shown yet. The sort code goes out with
 * each request, while reordering from the picker dialog is done locally by sortingList.
 */
package it.belleno.agencymaster.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.belleno.agencymaster.HouseDetailActivity;
import it.belleno.agencymaster.HouseListMenuActivity;
import it.belleno.agencymaster.R;
import it.belleno.agencymaster.adapters.HouseAdapter;
import it.belleno.agencymaster.asynctask.GetConstructionHouseAsyncTask;
import it.belleno.agencymaster.asynctask.GetHighLightAsyncTask;
import it.belleno.agencymaster.asynctask.GetSearchResultAsyncTask;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.EndlessScrollListener;
import it.belleno.agencymaster.classes.GetRequestConstructionHouse;
import it.belleno.agencymaster.classes.GetRequestHouse;
import it.belleno.agencymaster.classes.GetRequestSearch;
import it.belleno.agencymaster.classes.GetResponseConstructionHouse;
import it.belleno.agencymaster.classes.GetResponseHouse;
import it.belleno.agencymaster.classes.GetResponseSearch;
import it.belleno.agencymaster.classes.House;
import it.belleno.agencymaster.classes.SearchSaved;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.customViews.PullToRefreshBase;
import it.belleno.agencymaster.customViews.PullToRefreshListView;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.interfaces.AsyncTaskCompleteListener;
import it.belleno.agencymaster.interfaces.FragmentList;
import it.belleno.agencymaster.interfaces.IGetResponse;
import it.belleno.agencymaster.interfaces.ListFragmentListener;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Each async task gets this fragment as its completion listener. A host activity that implements
 * ListFragmentListener receives the clicked house and the first loaded house.
 */
public class ListHouseFragment extends Fragment implements FragmentList, AsyncTaskCompleteListener<IGetResponse>{

    /**
     * Every handler that ends a load calls onRefreshComplete on this list to stop the pull
     * indicator.
     */
    private PullToRefreshListView listViewHouse;
    private Activity act;
    /**
     * Built over AgencyApp.houses for every source except construction houses. Null means nothing
     * is loaded yet, or a refresh is still waiting for its first page.
     */
    private HouseAdapter adapterHouse = null;
    private ListFragmentListener<House> mListener;
    /**
     * Read by getHouses and passed to each EndlessScrollListener. An unknown value, including the
     * empty default, starts no load.
     */
    public String typeList = "";
    /**
     * Holds the total reported by the server, or the row count for "myhouse". It fills the right
     * title.
     */
    private int totalHouse = 0;
    /**
     * Needed for "search_result": its "orderlist" value seeds orderItem, and it is sent with every
     * search request.
     */
    public SearchSaved searchSaved;
    /**
     * Sort code: 0 newest first, 1 oldest first, 2 and 3 price high-to-low and low-to-high, 6 and
     * 7 getMq high-to-low and low-to-high. Any other value sorts like 0.
     */
    public int orderItem = 0;
    /**
     * Direction chosen in the picker: 1 selects the first code of each pair (0, 2, 6) and 0
     * selects the second (1, 3, 7).
     */
    public int orderList = 1;
    private SimpleDateFormat dataFormat;
    private TextView tvRightTitle,tvLeftTitle;

    /**
     * Built only for highlight and search loads. It is set to null before a refresh reload, so
     * there is nothing to dismiss afterwards.
     */
    private ProgressDialog _progresDialogAsyncTask;
    private RelativeLayout rlFooter;

    /**
     * Builds the view, colors it from AppColors, and hooks up row clicks and the order picker. It
     * then resets the shared page counter and list and starts the first load. act must be assigned
     * before getHouses, which reaches resources and the database through it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate user interface from resources
        View view = inflater.inflate(R.layout.fragment_list_house, container, false);

        // SET COLOR
        view.findViewById(R.id.rlFooter).setBackgroundColor(AppColors.getInstance().getFooter_background_color());

        ((ImageView)view.findViewById(R.id.imgOrder)).setColorFilter(AppColors.getInstance().getBtn_order_color(), PorterDuff.Mode.SRC_IN);
        ((TextView)view.findViewById(R.id.tvOrder)).setTextColor(AppColors.getInstance().getFooter_text_color());

        listViewHouse = (PullToRefreshListView) view.findViewById(R.id.listViewHouse);

        tvLeftTitle = (TextView) view.findViewById(R.id.tvLeftTitle);
        tvLeftTitle.setTextColor(AppColors.getInstance().getTitle_text_color());

        tvRightTitle = (TextView) view.findViewById(R.id.tvRightTitle);
        tvRightTitle.setTextColor(AppColors.getInstance().getTitle_text_color());

        final RelativeLayout rlOrder = (RelativeLayout) view.findViewById(R.id.rlOrder);
        rlFooter = (RelativeLayout) view.findViewById(R.id.rlFooter);

        // Rows are addressed one past their adapter index, so a tap on position 1 opens house 0.
        listViewHouse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                House house = null;
                // A pull-to-refresh drops the adapter until its reload arrives: a tap on a row
                // still drawn then has no house behind it.
                if (adapterHouse == null)
                    return;
                house = adapterHouse.getItem(position-1);
                // Stored globally before either path runs, so the detail screen or the host
                // listener can read it.
                AgencyApp.currentHouse = house;
                // A host listener takes the click. Otherwise the detail activity opens with a
                // slide-in transition.
                if (mListener != null) {
                    mListener.onItemClickListener(position-1, house , House.class);
                }else{
                    Intent intent = new Intent(act, HouseDetailActivity.class);
                    startActivity(intent);
                    AgencyApp.transitionInFromRight(act);
                }
            }
        });

        rlOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                createPickerDialog();

            }
        });

        act = getActivity();

        // The cast is unchecked, so a host that implements ListFragmentListener must accept House
        // items.
        if (act instanceof ListFragmentListener)
            mListener = (ListFragmentListener<House>) act;

        // The page counter and list are static in AgencyApp and outlive this fragment, so results
        // from an earlier instance are cleared here.
        AgencyApp.currentPage = 1;
        AgencyApp.houses.clear();
        getHouses();

        return view;
    }
    /**
     * Starts a load for typeList. Only "myhouse" finishes here; the other cases hand off to an
     * async task whose result arrives in onTaskComplete.
     */
    public void getHouses()
    {

        // The footer stays hidden until a successful load shows it.
        rlFooter.setVisibility(View.INVISIBLE);
        switch (typeList){
            case "myhouse":

                // Every saved house is read at once, so paging and the adapter are reset first.
                adapterHouse = null;
                AgencyApp.currentPage = 1;
                AgencyApp.houses.clear();
                it.belleno.agencymaster.database.adapter.HouseAdapter adapter = it.belleno.agencymaster.database.adapter.HouseAdapter.getInstance(DatabaseHelper.getInstance(act).getDatabase(),act);
                // Replaces the shared list reference with the database result.
                AgencyApp.houses = adapter.getAll();

                if(AgencyApp.houses.size() > 0)
                {
                    adapterHouse = new HouseAdapter(act, android.R.layout.simple_list_item_1, AgencyApp.houses);
                    listViewHouse.setAdapter(adapterHouse);
                    listViewHouse.setVisibility(View.VISIBLE);
                    // This refresh does not re-read the database. It only restores newest-first
                    // order, and the delayed call in sortingList stops the indicator.
                    listViewHouse.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                        @Override
                        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                            AgencyApp.currentPage = 1;
                            orderList = 1;
                            orderItem = 0;
                            sortingList();
                        }
                    });
                    // There is no server total here, so the local row count is used.
                    totalHouse = adapterHouse.getCount();
                    rlFooter.setVisibility(View.VISIBLE);

                    String rTitle = act.getResources().getString(R.string.my_house_right_title);
                    // Example: with five stored houses, "|t|" in the title becomes "5".
                    rTitle = rTitle.replace("|t|","" + totalHouse);

                    tvLeftTitle.setText(act.getResources().getString(R.string.my_house_left_title));
                    tvRightTitle.setText(rTitle);

                    tvRightTitle.setVisibility(View.VISIBLE);
                    tvLeftTitle.setVisibility(View.VISIBLE);

                    // Once the list is bound, the host gets the first stored house.
                    if (mListener != null) {
                        mListener.onListLoaded(AgencyApp.houses.get(0) , House.class);
                    }

                }
                else
                {
                    // For an empty result the list, the titles and the host's frameLayout are
                    // hidden. The cast assumes the host is HouseListMenuActivity.
                    listViewHouse.setVisibility(View.INVISIBLE);
                    tvRightTitle.setVisibility(View.INVISIBLE);
                    tvLeftTitle.setVisibility(View.INVISIBLE);
                    View myFrameLayout = ((HouseListMenuActivity)act).findViewById(R.id.frameLayout);
                    myFrameLayout.setVisibility(View.GONE);
                }

                break;

            case "construction_house":

                GetConstructionHouseAsyncTask getHouseAsyncTask = new GetConstructionHouseAsyncTask(this,act,_progresDialogAsyncTask);
                // The request carries the sort code, the current page and the code of
                // AgencyApp.currentConstruction. Its answer comes back as a
                // GetResponseConstructionHouse.
                GetRequestConstructionHouse getRequestConstructionHouse = new GetRequestConstructionHouse();
                getRequestConstructionHouse.orderList = orderItem;
                getRequestConstructionHouse.page = AgencyApp.currentPage;
                getRequestConstructionHouse.IdConstruction = AgencyApp.currentConstruction.getCode();
                getHouseAsyncTask.execute(getRequestConstructionHouse);

                break;

            case "highlight":

                //build progressDialogAsync
                _progresDialogAsyncTask = new ProgressDialog(act);
                // The dialog is not cancellable, so only onTaskComplete or onTaskError can close
                // it.
                _progresDialogAsyncTask.setCancelable(false);
                _progresDialogAsyncTask.setCanceledOnTouchOutside(false);
                _progresDialogAsyncTask.setMessage(act.getResources().getString(R.string.loading_text));

                //Execute AsyncTask
                GetHighLightAsyncTask getHighLightAsyncTask = new GetHighLightAsyncTask(this,act,_progresDialogAsyncTask);
                // The first request uses the current page, which is 1 after onCreateView.
                GetRequestHouse getRequestHouse = new GetRequestHouse();
                getRequestHouse.orderList = orderItem;
                getRequestHouse.page = AgencyApp.currentPage;
                getHighLightAsyncTask.execute(getRequestHouse);

                break;

            case "search_result":

                //build progressDialogAsync
                _progresDialogAsyncTask = new ProgressDialog(act);
                _progresDialogAsyncTask.setCancelable(false);
                _progresDialogAsyncTask.setCanceledOnTouchOutside(false);
                _progresDialogAsyncTask.setMessage(act.getResources().getString(R.string.loading_text));

                // Search results have no footer, so the list's bottom margin is set to 0 to use
                // that space.
                this.rlFooter.setVisibility(View.GONE);
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)listViewHouse.getLayoutParams();

                int l = rlp.leftMargin;
                int t = rlp.topMargin;
                int r = rlp.rightMargin;
                int b = 0;

                rlp.setMargins(l,t,r,b);
                listViewHouse.setLayoutParams(rlp);

                GetSearchResultAsyncTask getSearchResultAsyncTask = new GetSearchResultAsyncTask(this,act,_progresDialogAsyncTask);

                // A non-empty saved "orderlist" value overrides the sort code. Integer.parseInt
                // throws on non-numeric text.
                String optTypeOrder = searchSaved.getValueByKey("orderlist");
                if(optTypeOrder.length()>0)
                    orderItem = Integer.parseInt(optTypeOrder);

                // Paging and the shared list are reset so the search starts from page 1.
                AgencyApp.currentPage = 1;
                AgencyApp.houses.clear();

                GetRequestSearch getRequestSearch = new GetRequestSearch();
                getRequestSearch.orderList = orderItem;
                getRequestSearch.page = AgencyApp.currentPage;
                getRequestSearch.searchSaved = searchSaved;
                getSearchResultAsyncTask.execute(getRequestSearch);

                break;
        }

    }
    /**
     * Runs from pull-to-refresh with no progress dialog, so the pull indicator is the only
     * feedback. A null dialog also means onTaskComplete has nothing to dismiss. The refresh resets
     * the sort to newest first (code 0, direction 1) before this request.
     */
    public void getReloadHouses()
    {
        _progresDialogAsyncTask = null;
        GetHighLightAsyncTask getHighLightAsyncTask = new GetHighLightAsyncTask(this,act,_progresDialogAsyncTask);
        GetRequestHouse getRequestHouse = new GetRequestHouse();
        getRequestHouse.orderList = orderItem;
        getRequestHouse.page = AgencyApp.currentPage;
        getHighLightAsyncTask.execute(getRequestHouse);
    }

    /**
     * Search counterpart of getReloadHouses, called by the search refresh handler after it has
     * reset the page, the list and the sort. No dialog is shown.
     */
    public void getReloadSearch()
    {
        _progresDialogAsyncTask = null;
        GetSearchResultAsyncTask getSearchResultAsyncTask = new GetSearchResultAsyncTask(this,act,_progresDialogAsyncTask);
        GetRequestSearch getRequestSearch = new GetRequestSearch();
        getRequestSearch.orderList = orderItem;
        getRequestSearch.page = AgencyApp.currentPage;
        getRequestSearch.searchSaved = searchSaved;
        getSearchResultAsyncTask.execute(getRequestSearch);
    }

    /**
     * Handles all three response types, with the type of result, not typeList, choosing the
     * branch. The refresh indicator is stopped first and any progress dialog is dismissed last.
     */
    @Override
    public void onTaskComplete(IGetResponse result) {

        // Stops the pull indicator whether or not this result came from a refresh.
        listViewHouse.onRefreshComplete();

        if(result instanceof GetResponseHouse) {

            GetResponseHouse aux = (GetResponseHouse)result;

            if(aux.houses.size() > 0)
            {

                // On the first page, or the first page after a refresh, houses are merged into the
                // shared list, skipping codes already present, and a new adapter is bound over it.
                if(adapterHouse == null)
                {
                    for (House element:aux.houses) {
                        if(isNotInList(element))
                            AgencyApp.houses.add(element);
                    }
                    adapterHouse = new HouseAdapter(act, android.R.layout.simple_list_item_1, AgencyApp.houses);
                    listViewHouse.setAdapter(adapterHouse);
                }
                else
                {
                    // Later pages append to the same shared list the adapter is built over.
                    // sortingList then re-sorts the whole list and refreshes the rows.
                    for (int a = 0; a < aux.houses.size(); a++) {
                        if(isNotInList(aux.houses.get(a)))
                            AgencyApp.houses.add(aux.houses.get(a));
                    }
                    sortingList();
                }

                // Taken from each response, so the title always follows the latest server total.
                totalHouse = aux.totalHouses;

                // Registered again on every page. The handler drops the adapter, so the reloaded
                // first page rebinds through the null-adapter branch.
                listViewHouse.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        AgencyApp.currentPage = 1;
                        AgencyApp.houses.clear();
                        // The shown list wraps the shared list: it is told of the clear.
                        adapterHouse.notifyDataSetChanged();
                        adapterHouse = null;
                        orderList = 1;
                        orderItem = 0;
                        getReloadHouses();
                    }
                });

                // Endless scrolling asks for the next page: after page 1 arrives, currentPage
                // becomes 2 and the listener gets a request for page 2. That request keeps the
                // sort code in effect at this moment.
                AgencyApp.currentPage++;
                GetRequestHouse getRequestHouse = new GetRequestHouse();
                getRequestHouse.orderList = orderItem;
                getRequestHouse.page = AgencyApp.currentPage;
                listViewHouse.setOnScrollListener(new EndlessScrollListener(typeList, getRequestHouse, this,act));

                listViewHouse.setVisibility(View.VISIBLE);
                tvLeftTitle.setText(act.getResources().getString(R.string.highlight_left_title));

                tvLeftTitle.setVisibility(View.VISIBLE);
                tvRightTitle.setVisibility(View.VISIBLE);
                rlFooter.setVisibility(View.VISIBLE);

                int count = adapterHouse.getCount();

                if(count >= totalHouse)
                    count = totalHouse;

                String rightTitle = act.getResources().getString(R.string.right_title_new);
                // Example: a total of 40 turns "|n|" into "40".
                rightTitle = rightTitle.replace("|n|","" + totalHouse);

                tvRightTitle.setText(rightTitle);

                // The host receives the first house of the shared list after the merge and sort.
                if (mListener != null) {
                    if(AgencyApp.houses.size() > 0)
                        mListener.onListLoaded(AgencyApp.houses.get(0),House.class);

                }

            }
            else {

                // An empty page with no adapter means there is nothing to show, so a no-data
                // dialog appears and the list, titles and footer are hidden. An empty later page
                // leaves the loaded rows as they are.
                if(adapterHouse == null)
                {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(act);
                    dialog.setTitle(getResources().getString(R.string.errorTitle));
                    dialog.setMessage(getResources().getString(R.string.error_no_data));
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    dialog.show();

                    listViewHouse.setVisibility(View.INVISIBLE);

                    tvLeftTitle.setVisibility(View.INVISIBLE);
                    tvRightTitle.setVisibility(View.INVISIBLE);

                    rlFooter.setVisibility(View.INVISIBLE);

                }
            }
        }
        else if(result instanceof GetResponseConstructionHouse){

            // Construction results get an adapter over the response's own list rather than the
            // shared list. There is no merge, no paging and no total.
            GetResponseConstructionHouse aux = (GetResponseConstructionHouse) result;

            if(aux.houses.size() > 0)
            {
                adapterHouse = new HouseAdapter(act, android.R.layout.simple_list_item_1, aux.houses);
                listViewHouse.setAdapter(adapterHouse);

                // This refresh sends no new request. It clears the shared list and re-sorts these
                // rows newest first, and sortingList stops the indicator.
                listViewHouse.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        AgencyApp.currentPage = 1;
                        AgencyApp.houses.clear();
                        orderList = 0;
                        orderItem = 0;
                        sortingList();
                    }
                });


                listViewHouse.setVisibility(View.VISIBLE);

            }
            else {

                // An empty result keeps any earlier rows; only a first empty result hides the
                // list.
                if (adapterHouse == null) {
                    listViewHouse.setVisibility(View.INVISIBLE);
                }
            }
            // Titles are always hidden for construction results, while the footer with the order
            // control is shown.
            tvLeftTitle.setVisibility(View.INVISIBLE);
            tvRightTitle.setVisibility(View.INVISIBLE);

            rlFooter.setVisibility(View.VISIBLE);
        }
        else if (result instanceof GetResponseSearch)
        {
            // Follows the same merge, paging and refresh flow as the highlight branch, with the
            // saved search attached to every request.
            GetResponseSearch aux = (GetResponseSearch)result;

            if(aux.houses.size() > 0)
            {
                if(adapterHouse == null)
                {
                    for (House element:aux.houses) {
                        if(isNotInList(element))
                            AgencyApp.houses.add(element);
                    }
                    adapterHouse = new HouseAdapter(act, android.R.layout.simple_list_item_1, AgencyApp.houses);
                    listViewHouse.setAdapter(adapterHouse);
                }
                else
                {
                    for (int a = 0; a < aux.houses.size(); a++) {
                        if(isNotInList(aux.houses.get(a)))
                            AgencyApp.houses.add(aux.houses.get(a));
                    }
                    sortingList();
                }

                totalHouse = aux.totalHouses;

                listViewHouse.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        AgencyApp.currentPage = 1;
                        AgencyApp.houses.clear();
                        // The shown list wraps the shared list: it is told of the clear.
                        adapterHouse.notifyDataSetChanged();
                        adapterHouse = null;
                        orderList = 0;
                        orderItem = 0;
                        getReloadSearch();
                    }
                });
                //setOnScrollListener
                AgencyApp.currentPage++;
                // The next-page request keeps searchSaved, so scrolling continues the same search.
                GetRequestSearch getRequestSearch = new GetRequestSearch();
                getRequestSearch.orderList = orderItem;
                getRequestSearch.page = AgencyApp.currentPage;
                getRequestSearch.searchSaved = searchSaved;
                listViewHouse.setOnScrollListener(new EndlessScrollListener(typeList,getRequestSearch,this,act));

                listViewHouse.setVisibility(View.VISIBLE);
                tvLeftTitle.setText(act.getResources().getString(R.string.highlight_left_title));

                tvLeftTitle.setVisibility(View.VISIBLE);
                tvRightTitle.setVisibility(View.VISIBLE);

                int count = adapterHouse.getCount();

                if(count >= totalHouse)
                    count = totalHouse;

                String rightTitle = act.getResources().getString(R.string.right_title_new);
                rightTitle = rightTitle.replace("|n|","" + totalHouse);
                tvRightTitle.setText(rightTitle);
                // Replaces the left title set above, so search results show the search title.
                tvLeftTitle.setText(act.getResources().getString(R.string.search_result_title));

                if (mListener != null) {
                    if(AgencyApp.houses.size() > 0)
                        mListener.onListLoaded(AgencyApp.houses.get(0),House.class);

                }

            }
            else {

                // As with highlights, only a first empty page shows the no-data dialog.
                if(adapterHouse == null)
                {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(act);
                    dialog.setTitle(getResources().getString(R.string.errorTitle));
                    dialog.setMessage(getResources().getString(R.string.error_no_data));
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    dialog.show();

                    listViewHouse.setVisibility(View.INVISIBLE);

                    tvLeftTitle.setVisibility(View.INVISIBLE);
                    tvRightTitle.setVisibility(View.INVISIBLE);

                    rlFooter.setVisibility(View.INVISIBLE);

                }
            }
        }

        // Refresh reloads set this field to null first, so only loads with a dialog dismiss one
        // here.
        if(_progresDialogAsyncTask != null)
            _progresDialogAsyncTask.dismiss();

    }

    /**
     * Any failed request ends the refresh and the dialog, shows a generic error, and hides the
     * list, titles and footer, even when earlier pages are loaded.
     */
    @Override
    public void onTaskError(IGetResponse result) {

        listViewHouse.onRefreshComplete();

        if(_progresDialogAsyncTask != null)
            _progresDialogAsyncTask.dismiss();

        AlertDialog.Builder dialog = new AlertDialog.Builder(act);
        dialog.setTitle(act.getResources().getString(R.string.errorTitle));
        dialog.setMessage(act.getResources().getString(R.string.error_generic));
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        dialog.show();

        listViewHouse.setVisibility(View.INVISIBLE);

        tvLeftTitle.setVisibility(View.INVISIBLE);
        tvRightTitle.setVisibility(View.INVISIBLE);

        rlFooter.setVisibility(View.INVISIBLE);
    }

    /**
     * Re-sorts the adapter's rows in place by orderItem and refreshes the right title. It does
     * nothing while the adapter is null, as after an empty "myhouse" load or while a refresh waits
     * for its first page.
     */
    public void sortingList()
    {
        if(adapterHouse == null) {return;}

        String rightTitle="!";

        // "myhouse", matched case-insensitively, shows the |t| title. Other sources show the |n|
        // title with the server total.
        if(typeList.toLowerCase().equals("myhouse"))
        {
            rightTitle = act.getResources().getString(R.string.my_house_right_title);
            rightTitle = rightTitle.replace("|t|","" + totalHouse);
            tvRightTitle.setText(rightTitle);
        }
        else
        {
            int count = adapterHouse.getCount();

            if(count >= totalHouse)
                count = totalHouse;

            rightTitle = act.getResources().getString(R.string.right_title_new);
            rightTitle = rightTitle.replace("|n|","" + totalHouse);
        }
        tvRightTitle.setText(rightTitle);

        // A negative result puts h1 first. In case 2, for example, h1 at price 100 and h2 at 200
        // return 1, so the 200 house comes first.
        adapterHouse.sort(new Comparator<House>() {
            @Override
            public int compare(House h1, House h2) {

                // cases without a break fall through to the next criterion
                switch (orderItem)
                {
                    case 1:

                        // Dates are parsed from each house's getDate() text, with a new formatter
                        // for every comparison. Any parse failure counts the two houses as equal.
                        dataFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

                        try {
                            // Comparing h1 against h2 puts earlier dates first, which is sort code
                            // 1.
                            return dataFormat.parse(h1.getDate().toString()).compareTo(dataFormat.parse(h2.getDate().toString()));
                        } catch (Exception pe) {
                            return 0;
                        }

                    case 2:
                        if(h2.getPrice() > h1.getPrice())
                            return 1;
                        else if(h2.getPrice() == h1.getPrice())
                            return 0;
                        else if(h2.getPrice() < h1.getPrice())
                            return -1;
                    case 3:
                        if(h2.getPrice() < h1.getPrice())
                            return 1;
                        else if(h2.getPrice() == h1.getPrice())
                            return 0;
                        else if(h2.getPrice() > h1.getPrice())
                            return -1;
                    case 6:
                        if(h2.getMq() > h1.getMq())
                            return 1;
                        else if(h2.getMq() == h1.getMq())
                            return 0;
                        else if(h2.getMq() < h1.getMq())
                            return -1;
                    case 7:
                        if(h2.getMq() < h1.getMq())
                            return 1;
                        else if(h2.getMq() == h1.getMq())
                            return 0;
                        else if(h2.getMq() > h1.getMq())
                            return -1;
                        // After code 7, and for code 0 or any code not listed, the date comparison
                        // below decides.
                        break;
                }

                // default: newest first
                dataFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

                try {
                    Date h1Date = dataFormat.parse(h1.getDate().toString());
                    // Swapping the operands puts later dates first.
                    return dataFormat.parse(h2.getDate().toString()).compareTo(h1Date);
                } catch (Exception pe) {
                    return 0;
                }

            }
        });

        adapterHouse.notifyDataSetChanged();
        // The one-second delayed stop ends the pull indicator for refresh handlers that only sort
        // and never wait for a task.
        listViewHouse.postDelayed(new Runnable() {
            @Override
            public void run() {
                listViewHouse.onRefreshComplete();
            }
        }, 1000);
    }

    /**
     * Opens a bottom-anchored dialog with two wheels: np1 chooses the criterion (index 0, 1 or 2
     * for the date, price or getMq codes) and np2 the direction kept in orderList. OK maps the
     * pair to orderItem and re-sorts the loaded rows; no request is sent.
     */
    private void createPickerDialog() {
        final String[] orderStrArray = act.getResources().getStringArray(R.array.spinner_item_array);
        final String[] orderArray = act.getResources().getStringArray(R.array.spinner_order_array);

        final Dialog d = new Dialog(new ContextThemeWrapper(act , R.style.DialogAnimation));
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.picker_order_list);


        // SET COLORS
        d.findViewById(R.id.llHeader).setBackgroundColor(AppColors.getInstance().getFooter_background_color());

        Button btnOk = (Button)d.findViewById(R.id.btnOk);
        Button btnCancel = (Button)d.findViewById(R.id.btnCancel);

        btnOk.setTextColor(AppColors.getInstance().getFooter_text_color());
        btnCancel.setTextColor(AppColors.getInstance().getFooter_text_color());

        final NumberPicker np1 = (NumberPicker) d.findViewById(R.id.numberPicker1);
        // Each wheel's range follows its resource array, so the array length sets the number of
        // choices.
        np1.setMaxValue(orderStrArray.length-1);
        np1.setMinValue(0);
        np1.setDisplayedValues(orderStrArray);
        // Wrapping is turned off before setValue, so out-of-range values are clamped, not wrapped.
        np1.setWrapSelectorWheel(false);

        final NumberPicker np2 = (NumberPicker) d.findViewById(R.id.numberPicker2);
        np2.setMaxValue(orderArray.length-1);
        np2.setMinValue(0);
        np2.setDisplayedValues(orderArray);
        np2.setWrapSelectorWheel(false);

        // Maps the sort code back to a wheel index: codes 0 and 1 give 0, 2 to 5 give 1, and 6 and
        // above give 2. For example, code 3 shows index 1.
        np1.setValue(orderItem < 2 ? 0 : (orderItem < 6 ? 1 : 2));
        np2.setValue(orderList);

        // Blocks focus on the wheels' inner text fields, so values change only by scrolling.
        np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The direction is read first because every case below uses it. Example: np1 at 1
                // with np2 at 0 gives orderItem 3, price low to high.
                orderList = np2.getValue();

                switch (np1.getValue())
                {
                    case 0:
                        if(orderList > 0)
                            orderItem = 0;
                        else
                            orderItem = 1;
                        break;
                    case 1:
                        if(orderList > 0)
                            orderItem = 2;
                        else
                            orderItem = 3;
                        break;
                    case 2:
                        if(orderList > 0)
                            orderItem = 6;
                        else
                            orderItem = 7;
                        break;
                }

                sortingList();

                d.dismiss();

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                d.dismiss();

            }
        });

        d.getWindow().setGravity(Gravity.BOTTOM);

        d.show();
    }
    /**
     * Scans the shared list and matches codes after trimming and lower-casing, so " AB1" and "ab1"
     * count as the same house. Each call makes one pass, so merging a page of m houses into n
     * costs about n·m comparisons.
     */
    private Boolean isNotInList(House house)
    {
        Boolean ret = true;
        for (House element:AgencyApp.houses) {
            if(house.getCode().trim().toLowerCase().equals(element.getCode().trim().toLowerCase()))
            {
                ret = false; break;
            }
        }
        return ret;
    }
}
