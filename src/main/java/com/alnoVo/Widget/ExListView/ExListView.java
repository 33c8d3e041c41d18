/*
 * Extends ListView with two user actions reported through XListViewListener. A downward drag
 * released while the first row is visible calls onRefresh. A tap on a lazily built footer row
 * calls onLoadMore. The refreshing flag blocks further refreshes until stopRefresh, and the footer
 * shows loading text until stopLoadMore restores it.
 */
package com.alnoVo.Widget.ExListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xmodgamespro.R;

/**
 * A list that refreshes when it is pulled down at its top, and loads more from its footer row.
 */
public class ExListView extends ListView {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** how far, in pixels, a pull at the top must go to refresh */
    private static final int PULL_DISTANCE = 100;

    private XListViewListener listener;
    private TextView footer;
    private boolean pullRefresh;
    /**
     * Set when a refresh fires and cleared only by stopRefresh, so no second refresh fires until
     * the listener calls it.
     */
    private boolean refreshing;
    /**
     * Y of the last ACTION_DOWN, in view pixels; the release point is measured against it.
     */
    private float downY;

    public ExListView(Context context) {
        super(context);
    }

    public ExListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    /** The footer row "load more" is shown while enabled; tapping it calls onLoadMore. */
    public void setPullLoadEnable(boolean enable) {
        if (footer == null) {
            // Built once and kept, so turning load more off and on reuses the same row and click
            // handler.
            footer = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.float_list_item, this, false);
            footer.setText(R.string.float_load_more);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        footer.setText(R.string.float_loading);
                        listener.onLoadMore();
                    }
                }
            });
        }
        if (!enable) {
            removeFooterView(footer);
        } else if (getFooterViewsCount() == 0) {
            // false makes the row unselectable as a list item; its own click listener still
            // handles taps.
            addFooterView(footer, null, false);
        }
    }

    public void stopRefresh() {
        refreshing = false;
    }

    public void stopLoadMore() {
        if (footer != null) {
            footer.setText(R.string.float_load_more);
        }
    }

    /** No header shows the time of the last refresh here. */
    public void updateRefreshTime() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && pullRefresh && !refreshing && listener != null
                && getFirstVisiblePosition() == 0 && ev.getY() - downY > PULL_DISTANCE) {
            // Example: down at y=40 and up at y=160 is a 120 px pull, above PULL_DISTANCE, so the
            // refresh fires; a 90 px pull would not.
            refreshing = true;
            listener.onRefresh();
        }
        // Always passed on, so the pull still scrolls the list and ListView decides the return
        // value.
        return super.onTouchEvent(ev);
    }
}
