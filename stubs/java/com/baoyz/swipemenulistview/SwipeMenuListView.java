/*
 * Small replacement for the SwipeMenuListView library, which is not served: a ListView whose
 * rows each carry a menu from the SwipeMenuCreator, hidden at the right end of the row. A left
 * swipe on a row shows that row's menu (and hides any other); a right swipe on it hides it again.
 * Tapping a menu button calls OnMenuItemClickListener.onMenuItemClick(position, menu, index); a
 * false answer hides the menu. Taps on the rest of a row still reach the OnItemClickListener.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int openPosition = INVALID_POSITION;

    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Rows made from now on get their menu from this creator. */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!swiping && downPosition != INVALID_POSITION
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // The gesture is a swipe from here on: the list drops its press and its click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    if (dx < 0) {
                        showMenu(downPosition);
                    } else if (downPosition == openPosition) {
                        showMenu(INVALID_POSITION);
                    }
                }
                if (swiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Shows the menu of the row at position (none for INVALID_POSITION), hiding the others. */
    private void showMenu(int position) {
        openPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow) {
                ((MenuRow) child).setMenuShown(((MenuRow) child).position == openPosition);
            }
        }
    }

    /** Hands every row of the given adapter out inside a MenuRow. */
    private final class MenuAdapter extends BaseAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            row.bind(position, adapter.getView(position, row.content, parent));
            return row;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }

    /** A row: [the adapter's view | the menu buttons], the buttons GONE until shown. */
    private final class MenuRow extends LinearLayout {

        final SwipeMenu menu = new SwipeMenu();
        int position;
        View content;

        MenuRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            for (int i = 0; i < menu.items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.items.get(i);
                ImageView button = new ImageView(context);
                button.setBackground(item.background);
                if (item.icon != 0) {
                    button.setImageResource(item.icon);
                }
                button.setScaleType(ImageView.ScaleType.CENTER);
                button.setVisibility(GONE);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener == null
                                || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
                            showMenu(INVALID_POSITION);
                        }
                    }
                });
                // Clickable but not focusable, so the list still takes taps on the row.
                button.setFocusable(false);
                addView(button, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
        }

        void bind(int position, View view) {
            this.position = position;
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                ViewGroup.LayoutParams params = view.getLayoutParams();
                int height = params != null ? params.height : LayoutParams.WRAP_CONTENT;
                addView(view, 0, new LayoutParams(0, height, 1f));
                content = view;
            }
            setMenuShown(position == openPosition);
        }

        void setMenuShown(boolean show) {
            for (int i = 1; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(show ? VISIBLE : GONE);
            }
        }
    }
}
