/*
 * Shows a single construction in the house-detail layout, with the toolbar's share button visible
 * and the like button hidden, and hosts a ConstructionDetailFragment in the flDetail container.
 */
package it.belleno.agencymaster;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import it.belleno.agencymaster.fragments.ConstructionDetailFragment;

/**
 * An activity representing a single Construction detail screen.
 */
public class ConstructionDetailActivity extends BackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        setToolbar();
        hideLogo();
        showButtonShare();
        btnLike.setVisibility(View.GONE);

        ConstructionDetailFragment fragment = ConstructionDetailFragment.newInstance();

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flDetail, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
