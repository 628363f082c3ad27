/*
 * Wraps a ListView in the pull-to-refresh base and shows the pull as a header row whose height
 * follows the pull. isReadyForPull reports whether the list is at its very top. showPull resizes
 * and relabels the header. getRefreshHeight gives the 60 dp height at which the label turns from
 * pull to release. The constructor uses mRefreshableView right after super, so the base
 * constructor must already have set it.
 */
package it.belleno.agencymaster.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.belleno.agencymaster.R;

/**
 * A ListView that refreshes when pulled down. Its first row is the pull header (zero high when
 * idle), so the item click positions are one above the adapter's indexes.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private TextView mHeader;
    private int mRefreshHeight;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The threshold is 60 dp in pixels. With density 2.0 it is 120, and with 1.5 it is 90.
        mRefreshHeight = Math.round(60 * context.getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        // The header starts zero high, so it takes no room while idle. Rows of a ListView need
        // AbsListView.LayoutParams.
        mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // The header is added as not selectable, so a tap on it is no item click. As the first
        // row, it shifts every adapter position up by one.
        mRefreshableView.addHeaderView(mHeader, null, false);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        View first = mRefreshableView.getChildAt(0);
        // The list is at its top only when adapter position 0 is on screen and its row is not
        // scrolled above the edge. With no child at all, the list also counts as ready.
        return mRefreshableView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
    }

    @Override
    protected void showPull(int height, boolean refreshing) {
        if (refreshing) {
            mHeader.setText(R.string.loading_text);
        } else {
            // With a threshold of 120, a pull of 80 shows the pull label, and a pull of 120 or
            // more shows the release label.
            mHeader.setText(height >= mRefreshHeight ? R.string.ptr_release_label : R.string.ptr_pull_label);
        }
        // New params with the given height, so the list lays the header out at that height.
        mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
    }

    @Override
    protected int getRefreshHeight() {
        return mRefreshHeight;
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mRefreshableView.setOnScrollListener(listener);
    }
}
