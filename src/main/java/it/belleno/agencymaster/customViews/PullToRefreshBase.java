package it.belleno.agencymaster.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds a scrolling view and lets the user pull it down from its top to ask for a refresh. The
 * subclass makes the view, says when it is at its top and shows the pull in its header.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    // The pull is damped: the header grows by half the finger's way.
    private static final float FRICTION = 2f;

    protected T mRefreshableView;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing = false;
    private boolean mBeingDragged = false;
    private float mInitialY;
    private int mTouchSlop;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    /** True when the view shows its first row from the top, so a pull down can start. */
    protected abstract boolean isReadyForPull();

    /** Shows a pull of the given height, or the refreshing state, or (0, false) nothing. */
    protected abstract void showPull(int height, boolean refreshing);

    /** The height past which a released pull refreshes. */
    protected abstract int getRefreshHeight();

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            showPull(0, false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && isReadyForPull() && ev.getY() - mInitialY > mTouchSlop) {
                    mInitialY = ev.getY();
                    mBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mBeingDragged) {
            return false;
        }
        int height = Math.max(0, Math.round((ev.getY() - mInitialY) / FRICTION));
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                showPull(height, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                if (ev.getAction() == MotionEvent.ACTION_UP && height >= getRefreshHeight() && mOnRefreshListener != null) {
                    mRefreshing = true;
                    showPull(getRefreshHeight(), true);
                    mOnRefreshListener.onRefresh(this);
                } else {
                    showPull(0, false);
                }
                break;
        }
        return true;
    }
}
