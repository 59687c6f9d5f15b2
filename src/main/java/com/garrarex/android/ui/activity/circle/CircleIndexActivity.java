/*
 * Hosts the circle screen for one performance: a poster header above a four-tab pager of fragments
 * (all posts, photos, comments, users), inside a pull-to-refresh scroll view. The performance
 * comes from the intent and is copied into each fragment's arguments. Posting, refreshing and tab
 * counts all update that one object and push it back to the fragments, the intent and the main
 * screen. Fragments report list scrolls through onScroll, which slides the header up and enables
 * pull-to-refresh only while the header is almost fully shown. A task that runs once a minute
 * updates the time left until the circle ends.
 */
package com.garrarex.android.ui.activity.circle;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.kmshack.newsstand.GestureAdapter;
import com.kmshack.newsstand.ScrollTabHolder;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.b.a.h.e;
import com.garrarex.android.ActivityStack;
import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.api.ApiClient;
import com.garrarex.android.core.event.extend.ClickHandler;
import com.garrarex.android.core.image.AppImageLoader;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.ShareObject;
import com.garrarex.android.helper.ToastUtil;
import com.garrarex.android.ui.activity.MainActivity;
import com.garrarex.android.ui.activity.ShareActivity;
import com.garrarex.android.ui.activity.performance.PerformDetailActivity;
import com.garrarex.android.ui.extend.BaseFragmentActivity;
import com.garrarex.android.ui.fragment.CircleBaseFragment;
import com.garrarex.android.ui.fragment.CircleCommentFragment;
import com.garrarex.android.ui.fragment.CircleListFragment;
import com.garrarex.android.ui.fragment.CirclePhotoFragment;
import com.garrarex.android.ui.fragment.CircleUserFragment;
import com.garrarex.android.util.ScreenUtil;
import com.garrarex.android.util.StringUtils;
import com.garrarex.android.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class CircleIndexActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PullToRefreshBase.OnPullEventListener<ScrollView>, PullToRefreshBase.OnRefreshListener2<ScrollView>, ScrollTabHolder {
    private static final String TAG = CircleIndexActivity.class.getName();

    Performance performance;

    /**
     * Pixel height of the poster header; its negative, minHeaderOffset, is the furthest onScroll
     * lets the header slide up.
     */
    private int headerHeight;
    /**
     * Height of the tab strip, added to the scroll estimate in onScroll once the first list row
     * has scrolled away.
     */
    private int stickyHeight;
    private int minHeaderOffset;

    private GestureDetector gestureDetector;

    //动态数据部分
    private List<CircleBaseFragment> fragments = new ArrayList<CircleBaseFragment>();

    //标签数据部分
    PullToRefreshScrollView refreshScrollView;
    private ImageView posterImage;
    private View headerView;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    TextView performanceTab;
    /**
     * Also records which fragment serves each page; onPageSelected reads that record.
     */
    private PagerAdapter pagerAdapter;

    private TextView endTimeText;
    private View loginTipView;

    /**
     * Picks the tab that onResume opens; comes from the intent or from setCircleType.
     */
    private String circleType;

    public final void setCircleType(String circleType) {
        this.circleType = circleType;
    }

    @Override
    protected final void initArguments() {
        stickyHeight = getResources().getDimensionPixelSize(R.dimen.circle_tab_height);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.circle_index_header_height);
        // Example: a 400 px header gives -400, so the header can slide up by its full height and
        // no further.
        minHeaderOffset = -headerHeight;
        performance = (Performance) getIntent().getSerializableExtra("performance");
        // finish() does not return here, so setContentView and the later init steps still run; those
        // that need the performance are skipped while the screen is finishing.
        if (performance == null || StringUtils.isEmpty(performance.getId())) {
            Log.e(TAG, "参数有误");
            ToastUtil.showToast(CircleIndexActivity.this, "参数有误");
            finish();
        }
        circleType = getIntent().getStringExtra("param_circle_type");
        setContentView(R.layout.activity_circle_index);

        // This detector is fed from dispatchTouchEvent, and its listener only passes events on.
        gestureDetector = new GestureDetector(CircleIndexActivity.this, gestureListener);
    }

    @Override
    protected final void initViews() {
        loginTipView = findViewById(R.id.tip_view);
        endTimeText = (TextView) findViewById(R.id.time);
        performanceTab = (TextView) findViewById(R.id.performance);
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        posterImage = (ImageView) findViewById(R.id.image);
        headerView = findViewById(R.id.header);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Four pages with a limit of four keeps every fragment alive, so refresh, loadMore and
        // reset reach all of them.
        viewPager.setOffscreenPageLimit(4);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // This page order fixes the indices used by onResume, updateTabCounts and the event names
        // in onPageSelected.
        fragments.clear();
        fragments.add(CircleBaseFragment.newInstance(0, CircleListFragment.class));
        fragments.add(CircleBaseFragment.newInstance(1, CirclePhotoFragment.class));
        fragments.add(CircleBaseFragment.newInstance(2, CircleCommentFragment.class));
        fragments.add(CircleBaseFragment.newInstance(3, CircleUserFragment.class));

        // Put into the arguments before the adapter is attached, so each fragment sees the
        // performance from its first creation.
        syncPerformanceToFragments();
        pagerAdapter = new PagerAdapter(fragmentManager, fragments);
        // Set before setAdapter so that getItem can hand the activity to each fragment as the
        // fragment is created.
        pagerAdapter.setScrollTabHolder(this);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // Chinese builds use 12 dp tab text; all others use 9 dp.
        if (getString(R.string.lang).equals("cn"))
            tabStrip.setTextSize(ScreenUtil.dipToPx(CircleIndexActivity.this, 12));
        else
            tabStrip.setTextSize(ScreenUtil.dipToPx(CircleIndexActivity.this, 9));

        // Guarded because performance may be null when initArguments has finished the screen.
        if (!isFinishing()) {
            AppImageLoader.getInstance()
                    .displayImage(performance.getPosters().getOrigin() + "?imageView2/1/w/720/h/545", posterImage);
        }
    }

    @Override
    protected final void initListeners() {
        refreshScrollView.setOnRefreshListener(this);
        refreshScrollView.setOnPullEventListener(this);
        // Page changes come through the tab strip, which installs its own listener on the pager in
        // setViewPager and forwards events to this one; a listener set on the pager directly would
        // replace the strip's.
        tabStrip.setOnPageChangeListener(this);
        performanceTab.setOnClickListener(this);
        findViewById(R.id.post).setOnClickListener(clickListener);
        findViewById(R.id.share_to_weixin).setOnClickListener(clickListener);
        loginTipView.setOnClickListener(clickListener);
    }

    @Override
    protected final void initData() {
        if (!isFinishing()) {
            performanceTab.setText(performance.getTitle());
            refreshEndTime();

            // Starts the minute countdown; updateTimeTask reposts itself on each run.
            performanceTab.postDelayed(updateTimeTask, 60 * 1000);

            // After 450 ms the scroll view enters its refreshing state. The argument only says
            // whether the header scrolls into view, and the refresh listener then runs
            // onPullDownToRefresh, which loads every tab.
            refreshScrollView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshScrollView.setRefreshing(false);
                }
            }, 450);

            // A logged-in user who opens the circle with neither the wanted nor the interested
            // mark counts as interested. The local object is marked and its count is raised by
            // one, and the main screen gets the same object so its list matches.
            if (AppContext.getInstance().isLoggedIn() && !performance.isWanted() && !performance.isInterested()) {
                //没有想看和已看标记
                e.d(performance.getId());

                performance.setInterested(true);
                performance.setInterestsCount(performance.getInterestsCount() + 1);

                // 更新首页的数据
                ActivityStack.getInstance();
                MainActivity activity = ActivityStack.getActivity(MainActivity.class);
                if (activity != null) {
                    activity.updatePerformance(performance);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tabs 1 to 3 follow the page order built in initViews; any other type leaves the pager
        // where it is, which is page 0 on first show.
        if (StringUtils.isEqual(circleType, "param_circle_type_photo")) {
            viewPager.setCurrentItem(1);
        } else if (StringUtils.isEqual(circleType, "param_circle_type_comment")) {
            viewPager.setCurrentItem(2);
        } else if (StringUtils.isEqual(circleType, "param_circle_type_user")) {
            viewPager.setCurrentItem(3);
        }

        // The tip is shown again to logged-in users on every resume, even after it was tapped
        // away.
        if (loginTipView != null) {
            if (AppContext.getInstance().isLoggedIn()) {
                loginTipView.setVisibility(View.VISIBLE);
            } else {
                loginTipView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {
    }

    /**
     * *****************************************************
     * 标题上面是整个标题及评论的动态部分
     * 根据头部的位置决定是否启用下拉刷新，并对相关区域的事件进行拦截
     * *****************************************************
     */

    //更新|刷新的时候，设置是否响应事件
    final void disablePullToRefresh() {
        // A refresh already in progress is left running. Otherwise pulling is turned off, and both
        // the wrapper and the inner scroll view, along with their parents, are asked not to
        // intercept touches, so the drag reaches the list.
        if (!refreshScrollView.isRefreshing()) {
            refreshScrollView.setPullToRefreshEnabled(false);
            refreshScrollView.requestDisallowInterceptTouchEvent(true);
            refreshScrollView.getRefreshableView().requestDisallowInterceptTouchEvent(true);
        }
    }

    /***
     * 更新|刷新的时候，设置是否响应事件
     */
    private void enablePullToRefresh() {
        // Undoes each step of disablePullToRefresh.
        refreshScrollView.setPullToRefreshEnabled(true);
        refreshScrollView.requestDisallowInterceptTouchEvent(false);
        refreshScrollView.getRefreshableView().requestDisallowInterceptTouchEvent(false);
    }

    /***
     *头部几乎完全显示出来的时候才让下拉刷新生效
     */
    final void updatePullState() {
        float translationY = ViewHelper.getTranslationY(headerView);
        // Allows 16 px of slack: at a translation of -10 pull is enabled, and at -40 it is
        // disabled.
        if (translationY >= -16.0F) {
            enablePullToRefresh();
        } else {
            disablePullToRefresh();
        }
    }

    /**
     * *****************************************************
     * 整个动态部分
     * 有时效性等
     * *****************************************************
     */

    // 刷新结束时间，精确到分钟
    final void refreshEndTime() {
        if (null != endTimeText) {
            // The remaining time is formatted down to minutes and placed into the circle_time
            // string.
            String endTime = TimeUtil.formatRemainingTime(performance.getCircleEndAt());
            endTimeText.setText(getString(R.string.circle_time, endTime));

            // Both the Chinese and the English last-minute text count as ended; the ended toast is
            // shown and the countdown is removed.
            if (StringUtils.isEqual(endTime, "0分钟") || StringUtils.isEqual(endTime.trim(), "1 minutes")) {
                ToastUtil.showCircleEnded(CircleIndexActivity.this, performance);
                performanceTab.removeCallbacks(updateTimeTask);
            }
        }
    }

    // 刷新演出时间任务
    // The next run is posted before the refresh, so the removal there when the circle has ended
    // stops the countdown.
    Runnable updateTimeTask = new Runnable() {
        public void run() {
            performanceTab.postDelayed(updateTimeTask, 60 * 1000);
            refreshEndTime();
        }
    };

    /**
     * *****************************************************
     * 评论时的标签更新部分
     * *****************************************************
     */
    final void updateTabCounts() {
        // 更新首页的数据
        ActivityStack.getInstance();
        // Keeps every copy of the performance in step after counts change: the main screen, this
        // screen's intent and the fragments' arguments. It then rewrites the three counted tab
        // titles; tab 0 has no count.
        MainActivity activity = ActivityStack.getActivity(MainActivity.class);
        if (activity != null) {
            activity.updatePerformance(performance);
        }

        // 更新当前intent中的数据
        Intent mainIntent = getIntent();
        // The post and detail screens are started with this same intent object, so they receive
        // the updated counts.
        mainIntent.putExtra("performance", performance);

        // 更新fragments中的数据
        syncPerformanceToFragments();

        String string = getString(R.string.title_circle_photos,
                e.c(performance.getPhotosCount()));
        ((TextView) tabStrip.getTab(1)).setText(string);

        // The comments tab counts comments without photos: 10 comments of which 3 are photos shows
        // 7.
        string = getString(R.string.title_circle_comments,
                e.c(
                        performance.getCommentsCount() - performance.getPhotosCount()
                ));
        ((TextView) tabStrip.getTab(2)).setText(string);

        // The users tab sums the interested and wanted counts.
        string = getString(R.string.title_circle_users,
                e.c(
                        performance.getInterestsCount() + performance.getWantsCount()
                ));
        ((TextView) tabStrip.getTab(3)).setText(string);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request 1000 is the post screen opened by the post button; only a successful post
        // changes anything.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // Every post adds a comment, and a photo post also adds a photo. With 10 comments and
            // 3 photos, a photo post gives 11 and 4, and the comments tab stays at 7.
            if (intent.getBooleanExtra("circle_post_photo", false)) {
                performance.setPhotosCount(performance.getPhotosCount() + 1);
            }

            performance.setCommentsCount(performance.getCommentsCount() + 1);
            updateTabCounts();
            enablePullToRefresh();

            // Fragments drop their loaded data and the first tab is shown. 450 ms later a refresh
            // with the header scrolled into view reloads them all through onPullDownToRefresh.
            for (CircleBaseFragment f : fragments) {
                f.reset();
            }

            viewPager.setCurrentItem(0);

            refreshScrollView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshScrollView.setRefreshing(true);
                }
            }, 450);
        }
    }

    private void syncPerformanceToFragments() {
        for (CircleBaseFragment f : fragments) {
            // Writes into each fragment's existing argument bundle, overwriting the same key with
            // the current object.
            f.getArguments().putSerializable("performance", performance);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.performance:
                e.onEvent("clc_circle_performance");

                ActivityStack.getInstance();
                Activity pdActivity = ActivityStack.previousActivity();
                // The double negative means the previous activity is a PerformDetailActivity; in
                // that case this screen just closes back to it instead of stacking a second detail
                // screen.
                if (pdActivity != null && !StringUtils.notEquals(pdActivity.getClass().getSimpleName(), PerformDetailActivity.class.getSimpleName())) {
                    Log.e(TAG, new StringBuilder("exist activity:").append(pdActivity == null ? "null" : pdActivity.getClass().getSimpleName()).toString());
                    finish();
                    break;
                }

                Log.e(TAG, new StringBuilder("new activity:").append(pdActivity == null ? "null" : pdActivity.getClass().getSimpleName()).toString());

                // Reuses and retargets this screen's own intent, which carries the performance;
                // the post button does the same, so getIntent() no longer names this class
                // afterwards.
                Intent intent = getIntent();
                intent.setClass(this, PerformDetailActivity.class);

                startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the minute countdown so it does not run after the screen is destroyed.
        performanceTab.removeCallbacks(updateTimeTask);
    }

    private void share() {
        // Shares the performance page: title, Weibo text and link are built from the performance
        // title and id, with the poster thumbnail as the picture.
        Intent intent = new Intent(AppContext.getInstance(), ShareActivity.class);
        ShareObject shareObject = new ShareObject();
        shareObject.setTitle("#Live Now#" + performance.getTitle());
        shareObject.setText("【StageNow】我们将助你培养看演出的恶习和感受真实的欲望");
        shareObject.setWeibotext("#Live Now#我们将助你培养看演出的恶习和感受真实的欲望（@StageNow https://stagenow.example/show/"
                + performance.getId() + " )");
        shareObject.setImage(performance.getPosterThumb());
        shareObject.setUrl("https://stagenow.example/show/" + performance.getId());
        intent.putExtra("param_share_object", shareObject);
        startActivity(intent);
    }

    private ClickHandler clickListener = new ClickHandler() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.post:
                    // Posting needs a login; the result returns in onActivityResult under request
                    // code 1000.
                    if (AppContext.getInstance().isLoggedIn()) {
                        intent = getIntent();
                        intent.setClass(CircleIndexActivity.this, CirclePostActivity.class);
                        startActivityForResult(intent, 1000, ActivityOptionsCompat.makeCustomAnimation(
                                CircleIndexActivity.this, R.anim.slide_in_right, R.anim.slide_out_left).toBundle());
                    } else {
                        ToastUtil.showToast(CircleIndexActivity.this, "请先登录");
                    }
                    break;

                case R.id.share_to_weixin:
                    share();
                    break;
                case R.id.tip_view:
                    // Tapping the tip hides it for logged-in users until the next resume.
                    if (AppContext.getInstance().isLoggedIn()) {
                        loginTipView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }

        }
    };


    private GestureAdapter gestureListener = new GestureAdapter() {
        // Both callbacks defer to the adapter's defaults.
        @Override
        public boolean onDown(MotionEvent e) {

            return super.onDown(e);
        }

        @Override
        public boolean onUp(MotionEvent e) {

            return super.onUp(e);
        }
    };

    /**
     * *****************************************************
     * viewpager的监听
     * 包含页面切换监听，上下拉刷新PullToRefreshBase的监听
     * 和ScrollView上下滑动的监听
     * *****************************************************
     */

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // nothing
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {
        // nothing
    }

    /***
     * ViewPager页面的切换
     *
     * @param pagePosition
     */
    @Override
    public void onPageSelected(int pagePosition) {
        //拿到改变标签的scrollView
        SparseArrayCompat<ScrollTabHolder> holders = pagerAdapter.getScrollTabHolders();
        if (null == holders) return;
        ScrollTabHolder currentHolder = holders.valueAt(pagePosition);
        // valueAt reads by index in key order, and the keys are the positions recorded in getItem.
        // The new page's list is then told the visible header height: a 400 px header slid up by
        // 150 gives 250.
        if (null == currentHolder) return;
        //调整listview的scroll值
        currentHolder.adjustScroll((int) (headerView.getHeight() + ViewHelper.getTranslationY(headerView)));
        Log.d(TAG, "onPageSelected " + pagePosition);
        if (fragments == null || fragments.isEmpty()) return;
        // The fragment list has the same order as the adapter's, so the same index picks the
        // selected fragment; e.onEvent then gets a per-tab name.
        CircleBaseFragment f = fragments.get(pagePosition);
        f.onSelected();
        switch (pagePosition) {
            case 0:
                e.onEvent("clc_circle_tab_all");
                break;
            case 1:
                e.onEvent("clc_circle_tab_photo");
                break;
            case 2:
                e.onEvent("clc_circle_tab_comment");
                break;
            case 3:
                e.onEvent("clc_circle_tab_user");
                break;
            default:
                break;
        }
    }

    /***
     * 上下拉刷新的标题显示
     *
     * @param refreshView
     * @param state
     * @param direction
     */
    @Override
    public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        // Labels follow the pull direction.
        if (PullToRefreshBase.Mode.PULL_FROM_START == direction) {
            refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_drop));
            refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_drop));
        } else if (PullToRefreshBase.Mode.PULL_FROM_END == direction) {
            refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_less));
            refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_less));
        }
    }

    /***
     * 下拉刷新：依次刷新各个fragment的内容，并刷新演出信息
     *
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Fragment refreshes are staggered 100 ms apart starting at 150 ms: 150, 250, 350 and 450
        // ms for the four pages. The performance itself is requested at once.
        int i = 150;
        for (final CircleBaseFragment f : fragments) {
            refreshView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    f.refresh();
                }

            }, i);
            i += 100;
        }

        // 演出信息
        ApiClient.getPerformance(performance.getId(), new RefreshPerformanceHandler(this));
    }

    /***
     * 上拉加载：各个fragment加载更多
     *
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Every fragment is asked to load more, not just the visible page.
        for (CircleBaseFragment f : fragments) {
            f.loadMore();
        }
    }

    /***
     * 对动态部分的滚动做监听，和上下拉刷新的配合
     * 只有当前页面(pagePosition)的滚动才会移动头部
     *
     * @param view
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     * @param pagePosition
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        Log.d(TAG, "onScroll, firstVisibleItem:" + firstVisibleItem + ", visibleItemCount:" + visibleItemCount
                + ", totalItemCount:" + totalItemCount + ", pagePosition:" + pagePosition);

        // Pull state follows the header on every scroll report, from any page.
        updatePullState();

        // Only the visible page moves the header; scrolls reported by off-screen pages are
        // ignored.
        if (viewPager.getCurrentItem() == pagePosition) {
            // 设置大头部分的scrollY值
            View firstVisibleChild = view.getChildAt(0);
            int scrollY = 0;
            if (firstVisibleChild != null) {
                int adjust = -firstVisibleChild.getTop();
                // Estimates the scroll from the first visible row, assuming equal row heights. Row
                // 2 of height 100 with top -30 gives 230, plus stickyHeight once past row 0; row 0
                // with top -50 gives 50.
                scrollY = view.getFirstVisiblePosition() * firstVisibleChild.getHeight() + adjust;
                if (view.getFirstVisiblePosition() > 0) {
                    scrollY += stickyHeight;
                }
            }

            // The header slides up by the scroll but stops at minHeaderOffset: with a 400 px
            // header, 278 px of scroll gives -278 and 500 px gives -400.
            ViewHelper.setTranslationY(headerView, Math.max(-scrollY, minHeaderOffset));
            Log.d(TAG, "mHeader:" + ViewHelper.getTranslationY(headerView) + ", " + headerView.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every touch first; its result is only logged, and dispatch goes on
        // unchanged.
        boolean up = gestureDetector.onTouchEvent(ev);
        Log.d(TAG, "dispatchTouchEvent:" + System.currentTimeMillis() + ", up:" + up);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "onTouchEvent:" + System.currentTimeMillis());

        return super.onTouchEvent(event);
    }

    /**
     * Serves the activity's pre-built fragments from the shared list and remembers which fragment
     * holds each position.
     */
    public static class PagerAdapter extends FragmentPagerAdapter {
        private List<CircleBaseFragment> fragments;

        private ScrollTabHolder scrollTabHolder;
        private SparseArrayCompat<ScrollTabHolder> scrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();

        public PagerAdapter(FragmentManager fm, List f) {
            super(fm);
            fragments = f;
        }

        public final SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
            return scrollTabHolders;
        }

        public final void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
            this.scrollTabHolder = scrollTabHolder;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            CircleBaseFragment f = fragments.get(position);
            // FragmentPagerAdapter calls getItem only when the manager has no fragment for that
            // position. The map therefore fills as each page is first created, and each fragment
            // gets the activity as its ScrollTabHolder at that point.
            scrollTabHolders.put(position, f);
            if (null != scrollTabHolder) {
                f.setScrollTabHolder(scrollTabHolder);
            }
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).getTitle();
        }
    }
}
