/*
 * Shows a paged list of recommended targets for the user search screen, with a back button and a
 * search entry that share one click handler. Each load passes the relation type, page and page
 * size along with a RecommendLoadCallback. applyTargets merges each response and replaces the list
 * on page 1. Load-more moves to the next page before loading. onResume resets to page 1 and loads
 * again, so returning to the screen rebuilds the list from the first page.
 */
package com.garrarex.android.ui.activity.search;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.core.event.extend.ClickHandler;
import com.garrarex.android.core.event.extend.ItemClickListener;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.entity.Target;
import com.garrarex.android.ui.adapter.TargetAdapter;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.ui.widget.LoadMoreListView;
import com.garrarex.android.ui.widget.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户搜索页的推荐用户页
 */
public class SearchRecommendActivity extends BaseActivity implements OnLoadMoreListener {

    View emptyView;
    FrameLayout contentContainer;
    TargetAdapter adapter;
    List<Target> targets = new ArrayList<Target>();
    LoadMoreListView recommendList;
    int page = 1;

    private int pageSize = 10;

    private String relationType = "unfollowing";

    private ImageView backButton;
    private RelativeLayout searchEntry;

    /**
     * Both listeners are built with this activity when the object is constructed, before the views
     * exist; initListener attaches them.
     */
    private ClickHandler clickListener = new RecommendClickListener(this);

    private ItemClickListener itemClickListener = new RecommendItemClickListener(this);

    // Applies a loaded page of recommended targets; the first page replaces the list
    static void applyTargets(SearchRecommendActivity activity, ApiResponse response) {
        List<Target> list = (List<Target>) response.convert(new RecommendTargetListType().getType());
        // Page 1 replaces the rows, e.g. after onResume's reset; later pages append.
        if (activity.page == 1) {
            activity.targets.clear();
        }
        activity.targets.addAll(list);
        // The empty view shows when the list holds nothing after the load.
        activity.emptyView.setVisibility(activity.targets.isEmpty() ? View.VISIBLE : View.GONE);
        activity.contentContainer.setVisibility(View.VISIBLE);
        activity.adapter.notifyDataSetChanged();
        activity.recommendList.onLoadMoreComplete();
    }

    private void loadTargets() {
        // Sends relationType "unfollowing", the current page and a page size of 10.
        com.tencent.b.a.h.e.a(relationType, page, pageSize,
                new RecommendLoadCallback(this));
    }

    @Override
    public final void onLoadMore() {
        // The increment comes first, so from page 1 the load asks for page 2.
        page++;
        loadTargets();
    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_search_recommend);
    }

    @Override
    public AppContext getAppContext() {
        return super.getAppContext();
    }



    @Override
    protected void initData() {
        adapter = new TargetAdapter(this, targets);
        recommendList.setAdapter(adapter);
        loadTargets();
    }


    @Override
    protected void initListener() {
        recommendList.setOnItemClickListener(itemClickListener);
        recommendList.setOnLoadMoreListener(this);
        backButton.setOnClickListener(clickListener);
        searchEntry.setOnClickListener(clickListener);
    }

    @Override
    protected void initView() {
        /**返回按钮和搜索栏**/

        recommendList = (LoadMoreListView) findViewById(R.id.follow_list);
        backButton = (ImageView) findViewById(R.id.btn_back);
        searchEntry = (RelativeLayout) findViewById(R.id.rl_search_entry);
        emptyView = findViewById(R.id.empty_view);
        contentContainer = (FrameLayout) findViewById(R.id.content_container);
        View loadingView = LayoutInflater.from(getAppContext()).inflate(R.layout.loading_view, null);
        TextView loadingText = (TextView) loadingView.findViewById(R.id.loading_text);
        loadingText.setText("暂时没有推荐");
        // The loading view with its fixed text serves as the list's empty view while the adapter
        // has no rows.
        recommendList.setEmptyView(loadingView);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Resetting before the load makes the response clear the old rows.
        page = 1;
        loadTargets();
    }

}
