/*
 * Detail screen for one agency, chosen by its position in AgencyApp.agencies, with the content
 * supplied by AgencyDetailFragment. Its home button builds a one-filter saved search for that
 * agency and opens the search results list. The like button is hidden and the up arrow acts as
 * back.
 */
package it.belleno.agencymaster;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import it.belleno.agencymaster.classes.Agency;
import it.belleno.agencymaster.classes.FilterSearch;
import it.belleno.agencymaster.classes.SearchSaved;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.fragments.AgencyDetailFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewContactDetailActivity extends BackActivity {

    public Agency currentAgency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_detail);

        /*
         * IMPOSTA LA TOOLBAR
         */
        Toolbar myToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(myToolbar);
        setToolbar();

        btnHome.setVisibility(View.VISIBLE);
        // getFilters reloads the shared AgencyApp.filters; the agency filter found in it is then
        // changed in place with this agency's id and name.
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved search is stamped with the current local time, for example
                // 20240131094500 for 09:45:00 on that day.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                AgencyApp.filters = getFilters();
                FilterSearch agency = new FilterSearch();
                // If getFilters dropped the agency filter because there is only one agency, the
                // loop finds nothing, and a blank FilterSearch carries the agency values instead.
                for(FilterSearch f : AgencyApp.filters){
                    if(f.getKey().toLowerCase().trim().equals("agency")){
                        agency = f;
                        break;
                    }
                }
                ArrayList<FilterSearch> fs = new ArrayList<FilterSearch>();
                fs.add(agency);
                agency.setValue(currentAgency.getIdAgency());
                agency.setValueDisplay(currentAgency.getName());
                SearchSaved ss = new SearchSaved();
                ss.setDate(formatter.format(new Date()));
                ss.setFilters(fs);
                Intent i = new Intent(NewContactDetailActivity.this, HouseListBackActivity.class);
                i.putExtra(HouseListBackActivity.TYPE_INTENT_EXTRA_NAME, HouseListBackActivity.HouseListType.SEARCH_RESULT);
                Bundle b = new Bundle();
                b.putParcelable("search",ss);
                i.putExtras(b);
                startActivity(i);
                AgencyApp.transitionInFromRight(NewContactDetailActivity.this);
            }
        });
        btnLike.setVisibility(View.GONE);

        // The "idAgency" extra is used as a position in AgencyApp.agencies, not as an agency id.
        int position = getIntent().getIntExtra("idAgency",-1);
        currentAgency = AgencyApp.agencies.get(position);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, which avoids a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.flDetail, AgencyDetailFragment.newInstance(currentAgency))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow takes the same path as the back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
