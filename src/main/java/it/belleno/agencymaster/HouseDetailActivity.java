/*
 * Shows the detail fragment for AgencyApp.currentHouse and a like button that toggles the house's
 * preferred flag. Each toggle either saves the house and its info values to the local database or
 * deletes them, and then asks the detail fragment to refresh its map marker. For that refresh to
 * reach the screen, mDetailFragment must point at the fragment that is actually attached.
 */
package it.belleno.agencymaster;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import it.belleno.agencymaster.classes.Info;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.adapter.HouseAdapter;
import it.belleno.agencymaster.database.adapter.HouseValueAdapter;
import it.belleno.agencymaster.fragments.HouseDetailFragment;

import java.util.Iterator;
import java.util.Map;

public class HouseDetailActivity extends BackActivity {

    /**
     * The fragment whose marker the like button refreshes after each toggle.
     */
    HouseDetailFragment mDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_detail);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        setToolbar();
        hideLogo();

        // A new fragment is always built, but on recreation it is replaced below by the restored
        // one and is never attached.
        mDetailFragment = HouseDetailFragment.newInstance();

        // Added only on first creation. On recreation, the fragment manager restores the fragment
        // it already holds, and that one is the fragment the like button refreshes.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flDetail, mDetailFragment)
                    .commit();
        } else {
            mDetailFragment = (HouseDetailFragment) getSupportFragmentManager().findFragmentById(R.id.flDetail);
        }

        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch depends on the current flag. The flag and the button label are
                // updated first, and the database changes follow.
                if (AgencyApp.currentHouse.getIsPreferred()) {
                    AgencyApp.currentHouse.setIsPreferred(false);
                    btnLike.setText(getResources().getString(R.string.fa_not_like));

                    // Remove house from preferred table
                    // Remove the house
                    HouseValueAdapter houseValueAdapter = HouseValueAdapter.getInstance(
                            DatabaseHelper.getInstance(HouseDetailActivity.this).getDatabase(), HouseDetailActivity.this,
                            AgencyApp.currentHouse.getCode());
                    // First deletes every stored value row for the house code, then, through
                    // HouseAdapter, the house row itself.
                    houseValueAdapter.deleteByHouse(AgencyApp.currentHouse.getCode());

                    HouseAdapter houseAdapter = HouseAdapter.getInstance(DatabaseHelper.getInstance(HouseDetailActivity.this).getDatabase(),
                            HouseDetailActivity.this);
                    houseAdapter.delete(AgencyApp.currentHouse.getCode());
                }
                else {
                    AgencyApp.currentHouse.setIsPreferred(true);
                    btnLike.setText(getResources().getString(R.string.fa_like));

                    // Save the house
                    Iterator it = AgencyApp.currentHouse.getInfos().entrySet().iterator();
                    // Saves each info entry of the house as a value row tied to the house code,
                    // then saves the house row. The iterator is raw, so each entry and each value
                    // is cast.
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();

                        Info info = (Info) entry.getValue();

                        HouseValueAdapter houseValueAdapter = HouseValueAdapter.getInstance(
                                DatabaseHelper.getInstance(HouseDetailActivity.this).getDatabase(), HouseDetailActivity.this,
                                AgencyApp.currentHouse.getCode());
                        houseValueAdapter.create(info);
                    }

                    HouseAdapter houseAdapter = HouseAdapter.getInstance(DatabaseHelper.getInstance(HouseDetailActivity.this).getDatabase(),
                            HouseDetailActivity.this);
                    houseAdapter.create(AgencyApp.currentHouse);
                }

                // Refresh MapMarker
                mDetailFragment.refreshMarker();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home button behaves like the back button; any other item goes to the
        // superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
