/*
 * Shows the shared AgencyApp.photos in a landscape ViewPager, opening at the page given by the
 * 'position' extra, which defaults to 0.
 */
package it.belleno.agencymaster;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import it.belleno.agencymaster.adapters.GalleryPageAdapter;
import it.belleno.agencymaster.commons.AgencyApp;

import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    public ArrayList<String> images;

    private ViewPager mViewPager;
    private GalleryPageAdapter pageAdapter;
    private int position;

    /**
     * Applies AgencyApp's out-to-bottom transition after the usual back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AgencyApp.transitionOutToBottom(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        position = getIntent().getIntExtra("position", 0);

        initViewPager();
    }

    private void initViewPager() {
        pageAdapter = new GalleryPageAdapter(this, AgencyApp.photos);

        mViewPager = (ViewPager) super.findViewById(R.id.viewPager);
        // Keeps one page on each side of the current one.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(pageAdapter);
        mViewPager.setOnPageChangeListener(this);

        // Called directly to jump to the start page once the adapter is set.
        onPageSelected(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Does nothing before initViewPager has created the adapter; after that it moves the pager
        // and remembers the page.
        if (pageAdapter != null) {
            mViewPager.setCurrentItem(position);
            this.position = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
