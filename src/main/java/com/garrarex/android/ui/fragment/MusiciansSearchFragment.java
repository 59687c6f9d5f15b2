/*
 * Searches musicians, scenes and organizers by keyword and lists the results with paging. onSearch
 * resets to page 1 and stamps the request time, and onLoadMore advances the page. search passes
 * page size, page, keyword and types to an external call together with a MusicianSearchCallback.
 * onSearchResult replaces the list on page 1 or appends on later pages, and ignores any result
 * whose request time is older than lastRequestTime.
 */
package com.garrarex.android.ui.fragment;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.entity.Target;
import com.garrarex.android.ui.activity.search.KeywordSearchListener;
import com.garrarex.android.ui.adapter.TargetAdapter;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.ui.widget.LoadMoreListView;
import com.garrarex.android.ui.widget.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class MusiciansSearchFragment extends BasePagerFragment implements KeywordSearchListener, OnLoadMoreListener {

    static final String TAG = MusiciansSearchFragment.class.getName();

    TargetAdapter adapter;
    LoadMoreListView listView;
    TextView emptyText;
    View loadingView;
    List<Target> targets = new ArrayList<Target>();
    private String keyword = null;
    /**
     * Resolved once when the fragment is constructed, so the title does not follow a later
     * language change.
     */
    private String searchHint = AppContext.getInstance().getString(R.string.search_hint);
    /**
     * A pre-encoded list of the three requested types, passed unchanged to every search.
     */
    private String searchTypes = "types[]=musician&types[]=scene&types[]=organizer";
    private int pageSize = 20;
    int page = 1;
    /**
     * The newest request time in milliseconds, held as a double but compared with long times.
     * Results stamped earlier are dropped.
     */
    double lastRequestTime = 0;
    /**
     * The first onSearch leaves the views as they are. Later calls show the loading view and hide
     * the list and the empty hint first.
     */
    private boolean firstSearch = true;

    @Override
    protected final int getLayoutId() {
        return R.layout.layout_search_musicians;
    }

    @Override
    public final AppContext getAppContext() {
        return super.getAppContext();
    }

    @Override
    protected final void initViews() {
        listView = (LoadMoreListView) getView().findViewById(R.id.listview_musicians_list);
        adapter = new TargetAdapter(getActivity(), targets);
        listView.setAdapter(adapter);
        emptyText = (TextView) getView().findViewById(R.id.textview_empty_hint);
        loadingView = getView().findViewById(R.id.progress_loading);
    }

    @Override
    protected final void initListeners() {
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(new MusicianItemClickListener(this));
    }

    @Override
    protected final void initData() {
    }

    private void search(long requestTime) {
        // Remember the newest request time
        if (lastRequestTime < requestTime) {
            lastRequestTime = requestTime;
        }

        // The call is made only for a non-empty keyword. The advanced page and the request time
        // are kept either way.
        if(!keyword.equals("") && !keyword.isEmpty()) {
            com.tencent.b.a.h.e.a(pageSize, page, keyword, searchTypes, new MusicianSearchCallback(this));
        }
    }

    // Drops results of requests older than the latest search
    static void onSearchResult(MusiciansSearchFragment fragment, ApiResponse response, long requestTime) {
        // Equal times are accepted. Example: with lastRequestTime 1000, a result for 900 is
        // dropped, and results for 1000 or 1200 are shown.
        if (!(fragment.lastRequestTime > requestTime)) {
            List list = (List) response.convert(new TargetListType().getType());
            if (fragment.page == 1) {
                fragment.targets.clear();
            }
            fragment.targets.addAll(list);
            fragment.adapter.notifyDataSetChanged();
            // Ends the list's load-more state whether or not any rows were added.
            fragment.listView.onLoadMoreComplete();
            if (fragment.targets.isEmpty()) {
                fragment.emptyText.setVisibility(View.VISIBLE);
            } else {
                fragment.emptyText.setVisibility(View.GONE);
                fragment.listView.setVisibility(View.VISIBLE);
            }
            fragment.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onLoadMore() {
        // The page is advanced before the request, so after the first 20 rows page 2 is requested.
        page ++;
        search(System.currentTimeMillis());
    }

    @Override
    public final void onSearch(String keyword) {
        // Stamping the time before calling search makes any pending result for the old keyword
        // stale.
        lastRequestTime = System.currentTimeMillis();

        this.keyword = keyword;
        // A new keyword starts again from the first page.
        page = 1;
        if(!firstSearch) {
            emptyText.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            firstSearch = false;
        }
        search(System.currentTimeMillis());

        Log.e(TAG, "keyWord:" + keyword);
        Log.e(TAG, searchTypes);
    }

    @Override
    public final String getTitle() {
        return searchHint;
    }
}
