package com.garrarex.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrarex.android.R;

import java.lang.reflect.Field;

/**
 * PullToRefreshListView that also loads the next page when the list is scrolled to its end, with
 * a "loading" row at the bottom meanwhile. A load-more runs as a refresh without the header, so
 * the caller ends it with onRefreshComplete() just like a pull.
 */
public class PullAndLoadListView extends PullToRefreshListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreable = true;
    private boolean loadingMore = false;
    private TextView footerView;

    public PullAndLoadListView(Context context) {
        super(context);
        init(context);
    }

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullAndLoadListView(Context context, Mode mode) {
        super(context, mode);
        init(context);
    }

    public PullAndLoadListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        init(context);
    }

    private void init(Context context) {
        footerView = new TextView(context);
        footerView.setText(R.string.loading);
        footerView.setGravity(Gravity.CENTER);
        // Converts 12dp to pixels, e.g. 24 at density 2.0.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footerView.setPadding(0, padding, 0, padding);
        footerView.setVisibility(View.GONE);
        FrameLayout footer = new FrameLayout(context);
        footer.addView(footerView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // The FrameLayout wrapper lets the row collapse to no height while the text is GONE. The
        // footer is added as not selectable.
        getRefreshableView().addFooterView(footer, null, false);

        setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadMore();
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Turns loading at the end of the list on or off, e.g. off once the last page has come.
     */
    public void setLoadMoreable(boolean loadMoreable) {
        this.loadMoreable = loadMoreable;
    }

    /**
     * Shows the refresh header and calls the refresh listener, as if the user had pulled.
     */
    public void doPullFromStart() {
        // A second call during a refresh would start a second load, so it returns here.
        if (isRefreshing()) {
            return;
        }
        setRefreshing(true);
        // A plain OnRefreshListener takes precedence. OnRefreshListener2 is tried only when none
        // is set.
        Object listener = readField("mOnRefreshListener");
        if (listener != null) {
            ((OnRefreshListener<android.widget.ListView>) listener).onRefresh(this);
            return;
        }
        listener = readField("mOnRefreshListener2");
        if (listener != null) {
            ((OnRefreshListener2<android.widget.ListView>) listener).onPullDownToRefresh(this);
        }
    }

    private void loadMore() {
        // Pulls and load-mores both count as refreshing, so neither can start while the other
        // runs.
        if (!loadMoreable || onLoadMoreListener == null || isRefreshing()) {
            return;
        }
        // This must be set before setRefreshing. onRefreshing below reads it to show the footer
        // instead of the header.
        loadingMore = true;
        // false avoids scrolling the list to the header.
        setRefreshing(false);
        onLoadMoreListener.onLoadMore();
    }

    @Override
    protected void onRefreshing(boolean doScroll) {
        if (loadingMore) {
            footerView.setVisibility(View.VISIBLE);
            return;
        }
        super.onRefreshing(doScroll);
    }

    @Override
    protected void onReset() {
        // onRefreshComplete ends here for pulls and load-mores alike. Clearing the flag lets the
        // next pull show the header again.
        if (loadingMore) {
            loadingMore = false;
            footerView.setVisibility(View.GONE);
        }
        super.onReset();
    }

    /**
     * PullToRefresh 2.1.1 keeps its refresh listeners private and only calls them from a touch.
     */
    private Object readField(String name) {
        // Returns null when the field cannot be read. doPullFromStart then only shows the header
        // and calls no listener.
        try {
            Field field = PullToRefreshBase.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(this);
        } catch (Exception e) {
            return null;
        }
    }
}
