/*
 * Shows a paged list of recommended targets, held in a list that also backs a TargetAdapter on a
 * load-more list view. initData resets the page to 1 and starts the first load. Each load-more
 * event moves to the next page and loads again. applyTargets merges each response, clearing the
 * list only for page 1. Views are looked up in initView, so it must run before initData and
 * initListener use them. The skip button asks ActivityStack to finish four activity classes, then
 * closes this one.
 */
package com.garrarex.android.ui.activity.follow;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrarex.android.ActivityStack;
import com.garrarex.android.R;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.entity.Target;
import com.garrarex.android.ui.activity.user.EditUserInfoActivity;
import com.garrarex.android.ui.activity.user.RegisterActivity;
import com.garrarex.android.ui.activity.user.RegisterVerifyActivity;
import com.garrarex.android.ui.activity.user.SMSLoginActivity;
import com.garrarex.android.ui.adapter.TargetAdapter;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.ui.widget.LoadMoreListView;
import com.garrarex.android.ui.widget.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class FollowRecommendActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnLoadMoreListener {

    View emptyView;
    FrameLayout contentContainer;
    TargetAdapter adapter;
    /**
     * The adapter is built on this same list, so changes to it show in the list view after
     * notifyDataSetChanged.
     */
    List<Target> targets = new ArrayList<Target>();
    LoadMoreListView recommendList;
    /**
     * Page numbers start at 1, and page 1 means the next applied response replaces the list.
     */
    int page = 1;
    private int pageSize = 10;
    /**
     * Sent unchanged with every load.
     */
    private String relationType = "unfollowing";
    private TextView skipButton;
    private boolean fromRegister;

    // Applies a loaded page of recommended targets; the first page replaces the list
    static void applyTargets(FollowRecommendActivity activity, ApiResponse response) {
        List<Target> list = (List<Target>) response.convert(new FollowTargetListType().getType());
        // Page 1 is a fresh load, so old rows are dropped; later pages append, e.g. page 3's rows
        // go after those of pages 1 and 2.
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
        // Passes the relation type, the current page and the page size of 10 to e.a, with a
        // FollowLoadCallback bound to this activity.
        com.tencent.b.a.h.e.a(relationType, page, pageSize,
                new FollowLoadCallback(this));
    }

    @Override
    public final void onLoadMore() {
        // The increment comes first, so from page 1 the load sends page 2.
        page++;
        loadTargets();
    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_follow_recommend);
        // The extra defaults to false; when it is true, swipe-back is turned off for this screen.
        fromRegister = getIntent().getBooleanExtra("from_register", false);
        if (fromRegister) {
            setSwipeBack(false);
        }
    }

    @Override
    protected void initData() {
        // Resetting here makes the first response clear any earlier rows.
        page = 1;
        adapter = new TargetAdapter(this, targets);
        recommendList.setAdapter(adapter);
        loadTargets();

        if (getIntent().hasExtra("param_to_activity")) {
            getIntent().getSerializableExtra("param_to_activity");
        }


    }


    @Override
    protected void initListener() {
        recommendList.setOnItemClickListener(this);
        recommendList.setOnLoadMoreListener(this);
        skipButton.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        recommendList = (LoadMoreListView) findViewById(R.id.follow_list);
        skipButton = (TextView) findViewById(R.id.btn_skip);
        emptyView = findViewById(R.id.empty_view);
        contentContainer = (FrameLayout) findViewById(R.id.content_container);
        View loadingView = LayoutInflater.from(getAppContext()).inflate(R.layout.loading_view, null);
        TextView loadingText = (TextView) loadingView.findViewById(R.id.loading_text);
        loadingText.setText(R.string.loading_content);
        // The loading view with its text serves as the list's empty view while the adapter has no
        // rows.
        recommendList.setEmptyView(loadingView);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip:
                // These four activities are finished through ActivityStack before this activity
                // finishes itself.
                ActivityStack.getInstance().finishActivity(EditUserInfoActivity.class);
                ActivityStack.getInstance().finishActivity(RegisterVerifyActivity.class);
                ActivityStack.getInstance().finishActivity(RegisterActivity.class);
                ActivityStack.getInstance().finishActivity(SMSLoginActivity.class);

                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
