/*
 * Shared base for the pages of a performance circle. Each page is created from its class with its
 * tab index stored in its arguments, marks its own tab in the activity's tab strip, and forwards
 * list scroll events with that index to a ScrollTabHolder. The tab strip and refresh view are
 * looked up in the host activity during initViews, so subclasses call super.initViews before
 * relying on them.
 */
package com.garrarex.android.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.kmshack.newsstand.ScrollTabHolder;
import com.garrarex.android.R;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.ui.extend.BasePagerFragment;

public abstract class CircleBaseFragment extends BasePagerFragment implements ScrollTabHolder, AbsListView.OnScrollListener {

    private static final String TAG = CircleBaseFragment.class.getName();

    private PullToRefreshBase refreshView;
    private PagerSlidingTabStrip tabStrip;

    private ScrollTabHolder scrollHolder;

    /**
     * Instantiates clazz through its public no-arg constructor and stores position under
     * "position", the key that setTabTitle and onScroll read back. The "performance" entry that
     * getPerformance reads must be present in the same bundle before use.
     */
    public static CircleBaseFragment createFragment(int position, Class<? extends CircleBaseFragment> clazz) {

        CircleBaseFragment fragment = null;
        try {
            fragment = (CircleBaseFragment) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }

    public static void prepare() {

    }

    /**
     * Until a holder is set, scroll events are dropped.
     */
    public final void setScrollHolder(ScrollTabHolder scrollHolder) {
        this.scrollHolder = scrollHolder;
    }

    public final void setTabTitle(String title, boolean hasMessage) {
        // tabStrip comes from initViews, so this works only after views are set up, and the tab at
        // this page's position must be a TextView.
        TextView tabTitle = (TextView) tabStrip.getTab(getArguments().getInt("position"));
        tabTitle.setText(title);
        if (hasMessage) {
            Drawable drawable = getResources().getDrawable(R.drawable.point_red);
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // size first; without bounds the dot would have no size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tabTitle.setCompoundDrawables(null, null, drawable, null);
        } else {
            // Clearing all four drawables removes the red dot.
            tabTitle.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    protected void initViews() {
        tabStrip = (PagerSlidingTabStrip) getActivity().findViewById(R.id.tabstrip);
        getActivity().findViewById(R.id.pager);
        refreshView = (PullToRefreshBase) getActivity().findViewById(R.id.circle_refresh_listview);

        Log.d(TAG, "initView...");
    }

    public final Performance getPerformance() {
        return (Performance) getArguments().getSerializable("performance");
    }

    public abstract void refresh();

    public abstract void scrollToTop();

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The plain list callback has no page index, so the one from the arguments is added before
        // forwarding.
        onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, getArguments().getInt("position"));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        if (scrollHolder != null) {
            scrollHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, pagePosition);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void finishRefresh() {
        // refreshView comes from the activity and may be absent; the getView check skips
        // completion once this fragment's view is gone.
        if (refreshView != null && getView() != null) {
            refreshView.onRefreshComplete();
        }
    }
}
