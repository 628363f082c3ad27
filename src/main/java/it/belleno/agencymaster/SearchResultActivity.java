/*
 * Shows the houses matching a saved search received as the "search" parcelable, using a
 * ListHouseFragment. The map button is enabled, and "search_result" is set as the list type the
 * map receives.
 */
package it.belleno.agencymaster;

import android.os.Bundle;

import it.belleno.agencymaster.classes.SearchSaved;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.fragments.ListHouseFragment;

public class SearchResultActivity extends BackActivity {
    ListHouseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_search);
        // These are set before setToolbar; typeList is the value the map button later sends as its
        // "type_list" extra.
        isMap = true;
        typeList = "search_result";

        setToolbar();

        /**
         * LA HOUSE è A NULL
         */
        AgencyApp.currentHouse = null;

        /*
         * RECUPERO LA RICERCA E CREO LA LISTA DEGLI HOUSES
         */
        searchSaved = (SearchSaved) getIntent().getExtras().getParcelable("search");
        // The fragment gets typeList and the saved search before it is added, so both are set when
        // it builds its list.
        fragment = new ListHouseFragment();
        fragment.typeList = typeList;
        fragment.searchSaved = searchSaved;
        getSupportFragmentManager().beginTransaction().add(R.id.flList, fragment).commit();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current house is cleared again on every return, so a house opened from this list
        // does not stay selected.
        AgencyApp.currentHouse = null;
    }
}
