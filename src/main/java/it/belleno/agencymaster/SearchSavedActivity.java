/*
 * Lists the searches saved in the local database, newest first, and lets the user open or delete
 * one. A tap on a row sends that search to HouseListBackActivity as search-result input. A swipe
 * on a row shows a delete button, and a confirmation dialog then removes the search from two
 * tables and from the list. The click listeners store the chosen search and its row in currentSS
 * and currentPosition just before open() or deleteItem() reads them. This hand-off is the only
 * state the methods share.
 */
package it.belleno.agencymaster;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import it.belleno.agencymaster.adapters.SearchSavedAdapter;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.SearchSaved;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.adapter.SearchUserAdapter;
import it.belleno.agencymaster.database.adapter.SearchUserValueAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SearchSavedActivity extends MenuActivity {
    SwipeMenuListView lvSearch;
    SearchSavedAdapter adapter = null;
    private int version = Build.VERSION.SDK_INT;
    ArrayList<SearchSaved> searchs;
    /**
     * Set by a click listener just before open() or deleteItem() runs. -1 and null mean no row is
     * pending, and a confirmed delete restores them.
     */
    private SearchSaved currentSS = null;
    private int currentPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        // Initialize menu
        initDrawer();

        lvSearch = (SwipeMenuListView) findViewById(R.id.lvSearch);
        lvSearch.setDivider(new ColorDrawable(AppColors.getInstance().getNav_line_color()));
        lvSearch.setDividerHeight(1);

        //Get the saved searches
        SearchUserAdapter database = SearchUserAdapter.getInstance(DatabaseHelper.getInstance(this).getDatabase(), this);
        // The adapter is built on this same list, and the sort below works in place. So a row
        // position always indexes searchs directly.
        searchs = database.getAll();
        // When no searches are saved, the list is hidden and adapter stays null.
        if (searchs.size() > 0) {
            //Sort the result by date searched, newest first
            Collections.sort(searchs, new Comparator<SearchSaved>() {
                public int compare(SearchSaved obj1, SearchSaved obj2) {
                    // obj2 comes first, so the order is descending. Dates are compared as strings
                    // without regard to case, so newest first holds only when the stored date text
                    // sorts in time order.
                    return  obj2.getDate().compareToIgnoreCase( obj1.getDate());
                }
            });
            adapter = new SearchSavedAdapter(this, android.R.layout.simple_list_item_1, searchs);
            lvSearch.setAdapter(adapter);
            lvSearch.setVisibility(View.VISIBLE);
        } else {
            lvSearch.setVisibility(View.GONE);
        }

        //Creator for the menu swipe
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        lvSearch.setMenuCreator(creator);

        //set listener on the item of the listview
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //set the searched valued
                AgencyApp.currentHouse = null;
                currentSS = searchs.get(position);
                open();
            }
        });

        // listener for the swipe menu item click
        lvSearch.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                currentSS = searchs.get(position);
                currentPosition = position;
                deleteItem();
                // In this library, returning false lets the swipe menu close after the click.
                return false;
            }
        });
    }

    /**
     * Method to transform the DP unit in pixel units
     *
     * @param dp
     * @return unit converted in pixels
     */
    private int dp2px(int dp) {
        // applyDimension multiplies dp by the display density, and the cast truncates, e.g. 90 dp
        // at density 2.625 gives 236.25, then 236.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics());
    }

    /**
     * Method to open the activity associete
     */
    private void open() {
        Intent i = new Intent(this, HouseListBackActivity.class);
        // The list type tells the target screen to show search results, and the selected search
        // travels as a Parcelable under the key "search".
        i.putExtra(HouseListBackActivity.TYPE_INTENT_EXTRA_NAME, HouseListBackActivity.HouseListType.SEARCH_RESULT);

        Bundle bundle = new Bundle();
        bundle.putParcelable("search", this.currentSS);
        i.putExtras(bundle);
        startActivity(i);
        // The transition is applied right after startActivity.
        AgencyApp.transitionInFromRight(this);
    }

    /**
     * Method to delete the item searched
     */
    private void deleteItem() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.errorTitle));
        alertDialogBuilder.setMessage(getResources().getString(R.string.confirm_delete_item_search));
        // The dialog can't be dismissed by back or an outside tap, so it closes only through its
        // two buttons.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.btn_delete_search,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {

                //delete element
                SearchUserValueAdapter database = SearchUserValueAdapter.getInstance(DatabaseHelper.getInstance(SearchSavedActivity.this).getDatabase(), SearchSavedActivity.this, currentSS.getDate());
                database.deleteByCode();
                SearchUserAdapter db = SearchUserAdapter.getInstance(DatabaseHelper.getInstance(SearchSavedActivity.this).getDatabase(), SearchSavedActivity.this);
                db.delete(currentSS.getDate());

                //refresh the list and notify the change
                searchs.remove(currentPosition);
                adapter.notifyDataSetChanged();

                //Reset parameters
                currentPosition = -1;
                currentSS = null;
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {}
        });

        // show alert
        alertDialogBuilder.show();
    }
}
