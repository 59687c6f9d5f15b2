/*
 * Shows one performance's detail screen inside a parallax list whose header view holds the content
 * sections: title and schedule, organizer, venue, description, artists, seat map, coupons,
 * hotline, and recommendations. The Performance passed in the intent is rendered at once. The full
 * detail is then requested; on success it replaces the performance field, is written back into the
 * intent, and is rendered again through the same fill methods. Similar-performance and
 * venue-surrounding requests run alongside and fill their own sections when they answer. Scrolling
 * drives a parallax offset on the header images and a fade of the title bar. Clicks lead to
 * sharing, following, calling, maps, poster and seat dialogs, and a booking flow that opens either
 * a native ticket list or a web page after login and phone checks.
 */
package com.garrarex.android.ui.activity.performance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obtedor.parallaxlistview.ParallaxScollListView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.umeng.analytics.MobclickAgent;
import com.garrarex.android.AppContext;
import com.garrarex.android.AppManager;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.event.extend.OnItemSingleClickListener;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.CouponSetting;
import com.garrarex.android.entity.Order;
import com.garrarex.android.entity.Organizer;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.Scene;
import com.garrarex.android.entity.ShareObject;
import com.garrarex.android.entity.SurroundingRecommend;
import com.garrarex.android.entity.Timetable;
import com.garrarex.android.entity.User;
import com.garrarex.android.entity.event.OrderEvent;
import com.garrarex.android.entity.event.WebViewEvent;
import com.garrarex.android.module.FollowModule;
import com.garrarex.android.module.PerformanceModule;
import com.garrarex.android.ui.activity.MainActivity3;
import com.garrarex.android.ui.activity.PerformanceDetailShareActivity;
import com.garrarex.android.ui.activity.StartActivity;
import com.garrarex.android.ui.activity.WebBrowserWithCacheActivity;
import com.garrarex.android.ui.activity.follow.FollowTargetActivity;
import com.garrarex.android.ui.activity.purchases.CouponBrowserActivity;
import com.garrarex.android.ui.activity.purchases.TicketListActivity;
import com.garrarex.android.ui.activity.user.BindPhonePreActivity;
import com.garrarex.android.ui.adapter.CommonAdapter;
import com.garrarex.android.ui.adapter.CouponActivityAdapter;
import com.garrarex.android.ui.adapter.SurroundAdapter;
import com.garrarex.android.ui.adapter.performance.PerformDetailBasicAdapter;
import com.garrarex.android.ui.adapter.performance.PerformanceOwnerAdapter;
import com.garrarex.android.ui.adapter.performance.PerformanceTimetableAdapter;
import com.garrarex.android.ui.dialog.PhotoDialog;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.ui.widget.AdjustListView;
import com.garrarex.android.ui.widget.toast.CustomToast;
import com.garrarex.android.util.AndroidUtils;
import com.garrarex.android.util.CollectionUtils;
import com.garrarex.android.util.DateUtils;
import com.garrarex.android.util.GsonUtils;
import com.garrarex.android.util.NumberUtils;
import com.garrarex.android.util.StringUtils;
import com.garrarex.android.util.YYCUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 演出详情
 */
public class PerformDetailActivity extends BaseActivity implements View.OnClickListener{
    public static final String TAG = PerformDetailActivity.class.getName();
    /**
     * In this class it caps the similar-performance cards at three and is the artist count above
     * which the "more artists" button appears.
     */
    public static final int commonSize = 3;

    private TextView tv_perf_title;


    private TextView tv_detail_text;
    private TextView tv_detail_more;

    private TextView btn_call;
    /**
     * A ViewStub is replaced by its layout on inflate, so the similar-performance listener sets
     * the stub's layout resource first and inflates it only once.
     */
    private ViewStub recommandContainer;

    
    
    /**
     * Holds the musician list and a simple/expanded mode that setMorePerformanceBtn reads to
     * choose the button text.
     */
    private PerformDetailBasicAdapter basicAdapter;
    private TextView tvLocationTitle;
    private TextView tvLocationContent;
    private TextView tvMap;
    
    //演出简介
    private Performance performance;

    private Button tv_more_performance;

    private AdjustListView lv_details;

    private View tv_empty_basic;

    
    private AdjustListView lvTimeTable;
    private AdjustListView lvOwner;
    private PerformanceTimetableAdapter timetableAdapter;
    private PerformanceOwnerAdapter ownerAdapter;
    /**
     * Bottom buy bar in the activity layout, not in the header; fillFifthView shows it only when
     * the performance has ticket settings.
     */
    private View btn_book;
    
    //Coupon and Activity.
    private ListView lv_coupon_activity;
    private CouponActivityAdapter couponActivityAdapter;

    //header image
    private ImageView headerImage;
    /**
     * Cover poster drawn over headerImage; both move together in the scroll listener and both are
     * handed to the list for the parallax effect.
     */
    private ImageView imgCover;
    private CommonAdapter commonAdapter;
    /**
     * Filled only by onEventMainThread when an OrderEvent of type GET_ORDER arrives.
     */
    public Order payingOrder;
    
    /**
     * Nothing in this class adds to this list, so the page content comes from the header view
     * attached in initView.
     */
    private List<View> mainViews = new ArrayList<View>();
    private PhotoDialog photoDialog;
    private TextView tv_ticket_price_up; //票价从

    //buttons
    private RadioButton rb_interests_count;
    private RadioGroup rg_vote;
    /**
     * Used by onPause to schedule hiding the loading indicator.
     */
    private Handler handler = new Handler();
    private AdjustListView surroundListView;
    private ParallaxScollListView lv_main;
    /**
     * Inflated once in initView and searched by every init and fill method for its section views,
     * so it must exist before any of them run.
     */
    private View header;

    View seatView;

    @Override
    protected void beforeInitView() {
        // A null or id-less extra makes this finish, but setContentView and registration below
        // still run in that case.
        performance = (Performance) getIntent().getSerializableExtra("performance");
        if (performance == null || StringUtils.isEmpty(performance.getId())) {
            String error = "详情参数有误";
            Log.e(TAG,error);
            UIHelper.toastMessage(this,error);
            finish();
        }
        // The layout is set here, so every later findViewById on the activity layout depends on
        // this call.
        setContentView(R.layout.activity_performance_detail_activity);
        // Paired with the unregister in onDestroy; registration is what lets onEventMainThread
        // receive OrderEvent.
        EventBus.getDefault().register(this);


    }

    @Override
    protected void initView() {
        tv_ticket_price_up = (TextView)findViewById(R.id.tv_ticket_price_up);
        lv_main = (ParallaxScollListView) findViewById(R.id.lv_main);
        // Inflated with no parent, so its root layout params are not applied until addHeaderView
        // attaches it to lv_main.
        header = LayoutInflater.from(this).inflate(R.layout.header_performance_detail,null);
        headerImage = (ImageView)header.findViewById(R.id.layout_header_image);
        imgCover = (ImageView)header.findViewById(R.id.img_cover);
        // The blurred background and the cover are registered as the list's parallax images before
        // the header is added.
        lv_main.setParallaxImageView(headerImage,imgCover);
        lv_main.addHeaderView(header);
        // The header must be added before setAdapter here, which is the order the list-header
        // contract of the platform's ListView expects.
        commonAdapter = new CommonAdapter(mainViews);
        lv_main.setAdapter(commonAdapter);
        //book view
        btn_book = findViewById(R.id.rly_perform_bottom_buy);

        /**Initialize views**/
        initHeaderView();
        // These lookups fill the fields that the fill methods later write to, so they must run
        // before initData triggers fillData.
        initDetailView();
        initFirstView();
        initFifthView();
        initSurroundingView();

    }

    @Override
    protected void initListener() {
        //listener
        imgCover.setOnClickListener(singleClickListener);
		// Share, book and cover clicks go through singleClickListener, which dispatches on the
		// view ID.
		findViewById(R.id.btn_share).setOnClickListener(singleClickListener);
        btn_book.setOnClickListener(singleClickListener);

        //滚动监听
        final int headHeight = AndroidUtils.dpToPx(this,320);
        // headHeight is 320 dp converted to pixels, the scroll distance against which posPercent
        // is measured; the remaining views are the title-bar parts faded together.
        final View titleBg = findViewById(R.id.title_bg);
        final View shadow = findViewById(R.id.v_shadow);
        final View statusBar = findViewById(R.id.status_bar);
        final View shareIcon = findViewById(R.id.btn_share2);
        final View backIcon = findViewById(R.id.action_back1);
        final View title = findViewById(R.id.tv_nav_title);
        // Every scroll event recomputes the header offset and the title-bar alpha from the
        // position of the first visible child.
        lv_main.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the header is on screen it is the first child, so its negative top equals
                // how far the page has scrolled.
                View topView = lv_main.getChildAt(0);
                if (topView != null) {
                    // Clamped to 1 so the effect stops after one header height. Example: with
                    // headHeight 960 px and top -200, posPercent is about 0.208 and newY is 0.5 ×
                    // 0.208 × 960 = 100 px, half the scroll distance.
                    float posPercent = Math.min((float) (-topView.getTop())/headHeight,1);
                    float newY = 0.5f * posPercent * headHeight;//视差系数
                    
                    // Both images move by the same newY, and the setters are skipped when the
                    // value is unchanged to avoid redundant view updates.
                    if (imgCover.getTranslationY() != newY) {
                        imgCover.setTranslationY(newY);
                        headerImage.setTranslationY(newY);
                    }
                    // The bar stays hidden below 56.25% of the header height and fully shown above
                    // 68.75%; the band between is a linear fade.
                    if (posPercent < 0.5625f && titleBg.getAlpha() != 0) {
                        titleBg.setAlpha(0);
                        shadow.setAlpha(0);
                        statusBar.setAlpha(0);
                        shareIcon.setAlpha(0);
                        backIcon.setAlpha(0);
                        title.setAlpha(0);
                    } else if (posPercent > 0.6875 && titleBg.getAlpha() != 1) {
                        titleBg.setAlpha(1);
                        shadow.setAlpha(1);
                        statusBar.setAlpha(1);
                        shareIcon.setAlpha(1);
                        backIcon.setAlpha(1);
                        title.setAlpha(1);
                    } else {
                        // Maps the 0.5625 to 0.6875 band onto 0 to 1. Example: posPercent 0.625
                        // gives (0.625 − 0.5625) / 0.125 = 0.5, a half-visible bar.
                        float animPercent = (float) ((posPercent - 0.5625f) / 0.125);
                        if (titleBg.getAlpha() != animPercent) {
                            titleBg.setAlpha(animPercent);
                            shadow.setAlpha(animPercent);
                            statusBar.setAlpha(animPercent);
                            shareIcon.setAlpha(animPercent);
                            backIcon.setAlpha(animPercent);
                            title.setAlpha(animPercent);
                        }
                    }
                }
            }
        });
        
    }
    
    //显示WebView购票页面
    private void showWebView(){
        // This event is posted before the web page is launched, so any subscriber has it before
        // the browser activity starts.
        EventBus.getDefault().post(new WebViewEvent(WebViewEvent.NOT_RESPONSE_HOME_PAGE_FINISH));
        Intent intent = new Intent(this, WebBrowserWithCacheActivity.class);
        String tailWebUrl = "/mobile/show/";
        String rootUrl = "https://showhub.example";
        // The ticket page address is root, path and performance id joined in that order; the id is
        // also passed separately as performance_id.
        intent.putExtra("url", StringUtils.appendString(rootUrl,tailWebUrl,performance.getId()));
        intent.putExtra("rename", true);
        intent.putExtra("ActivityName", "WebTickList");
        intent.putExtra("showNeedTicket", true);
        intent.putExtra("performance_id", performance.getId());
        intent.putExtra("isShowLoading", true);
        startActivity(intent);
    }

    @Override
    protected void initData() {
        //获取所在城市
        String[] district = null;
        // Reads the city from the main screen only when that activity is alive; otherwise district
        // stays null and is sent as such.
        MainActivity3 mainActivity = AppManager.getInstance().getActivity(MainActivity3.class);
        if(null != mainActivity) {
            String city = mainActivity.mDistrict;
             // A comma-separated value such as "A,B" becomes ["A", "B"] for the
             // similar-performance request.
             district = city.split(",");
        }
        //获取相似推荐
        PerformanceModule.getSimilarPerformance(performance.getId(), district,new getSimilarPerfListener(PerformDetailActivity.this));
        //场所周边活动演出推荐
        if(null != performance.getScene()){
            // Only requested when the performance has a scene, because the venue id is the request
            // key.
            PerformanceModule.getSurroundingRecommendations(performance.getScene().getId(),
                    new getSurroundRecommendListener(PerformDetailActivity.this));
        }
        // Runs after both requests are started, so their answers may arrive before or after the
        // detail fetch.
        initPage();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplied on every focus gain, not only the first one.
            lv_main.setViewsBounds(2.0);
        }
    }

    /**
     * Pairs with the map click, which shows a loading indicator before starting MapActivity; this
     * hides it one second after the screen is left.
     */
    protected void onPause() {
        super.onPause();
        if (handler == null) {
            handler = new Handler();
        }
        // The handler is recreated if null, so the delayed hide is always scheduled.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                UIHelper.hideLoading();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * OnClickListener
     */
    private OnSingleClickListener singleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            // Routes by view ID; IDs not listed here fall through and do nothing.
            switch (view.getId()) {
                case R.id.btn_share:
                    share();
                    break;
                case R.id.rly_perform_bottom_buy:
                    onBookClick();
                    break;
                case R.id.img_cover:
                    // An empty poster URL opens no dialog and records no event.
                    if(StringUtils.isNotEmpty(performance.getPoster())){
                        photoDialog = new PhotoDialog(PerformDetailActivity.this, performance.getPoster());
                        photoDialog.show();
                        AnalyticsHelper.onEvent("500_c_performancedetail_poster");
                    }
                    break;
                case R.id.tv_location:
                    Scene locationScene = performance.getScene();
                    if(locationScene != null){
                        AnalyticsHelper.onEvent("500_c_showdetail_scene");
                        // Marks the scene's type before it is passed to FollowTargetActivity,
                        // matching the "scene" intent type set below.
                        locationScene.set_type("scene");
                        Intent intent = new Intent();
                        intent.setClass(PerformDetailActivity.this, FollowTargetActivity.class);
                        intent.setType("scene");
                        intent.putExtra("param_obj", locationScene);
                        startActivity(intent);
                    }
                    break;
                case R.id.rl_map:
                    Scene scene = performance.getScene();
                    if(scene != null){
                        AnalyticsHelper.onEvent("500_c_showdetail_scene_address");
                        // Any loading indicator already shown is hidden first, so only one is on
                        // screen; onPause hides this one later.
                        UIHelper.hideLoading();
                        UIHelper.showLoading(PerformDetailActivity.this, R.string.please_wait);
                        MobclickAgent.onEvent(PerformDetailActivity.this,"7address");
                        Intent i = new Intent(PerformDetailActivity.this,
                                MapActivity.class);
                        // The scene is sent as a JSON string rather than a Serializable extra.
                        i.putExtra("param_scene", GsonUtils.toJson(scene));
                        startActivity(i);
                    }
                    break;
                case R.id.btn_call:
                    Log.d(TAG,"btn_call");
                    call();
                    break;
                case R.id.iv_detail_seat:
                    AnalyticsHelper.onEvent("500_c_showdetail_seatingchart");
                    // Only reachable after fillSeatView has attached this listener, which it does
                    // only when a seat image exists.
                    photoDialog = new PhotoDialog(PerformDetailActivity.this, performance.getSeatsImage());
                    photoDialog.show();
                    break;
            }
        }

    };
    

    /**
     * 初始化界面
     */
    private void initPage() {
        // Renders the intent's data first so the page is not blank, then asks for the full detail,
        // which calls fillData again.
        fillData();
        getPerformanceDetail();
    }

    private void initHeaderView() {
        // Every view here belongs to the header, which initView must have inflated first.
        tv_perf_title = (TextView)header.findViewById(R.id.tv_perf_title);
        rg_vote = (RadioGroup)header.findViewById(R.id.rg_vote);
        rb_interests_count = (RadioButton)header.findViewById(R.id.rb_interests_count);
        //场次
        lvTimeTable = (AdjustListView)header.findViewById(R.id.time_table).findViewById(R.id.lv_time_table);
        // Both adapters start with no data; fillHeaderView later assigns their list fields and
        // notifies them.
        timetableAdapter = new PerformanceTimetableAdapter(this, null);
        lvTimeTable.setAdapter(timetableAdapter);
        //主办方
        lvOwner = (AdjustListView)header.findViewById(R.id.rl_owner).findViewById(R.id.lv_owner);
        ownerAdapter = new PerformanceOwnerAdapter(this, null);
        lvOwner.setAdapter(ownerAdapter);
        //演出地址
        View location= header.findViewById(R.id.rl_location);
        // The venue name becomes clickable only when fillHeaderView finds a scene.
        tvLocationTitle = (TextView) location.findViewById(R.id.tv_location);
        tvLocationContent = (TextView) location.findViewById(R.id.tv_location_detail);
        tvMap = (TextView) location.findViewById(R.id.tv_map);
        // The map row is wired here once, while the title listener is set on each fill.
        location.findViewById(R.id.rl_map).setOnClickListener(singleClickListener);


    }

    /**
     * 初始化周围活动与推荐
     */
    private void initSurroundingView(){
        // Stays as laid out until the surrounding-recommendation listener sets an adapter and
        // makes it visible.
        surroundListView = (AdjustListView)header.findViewById(R.id.lv_surround_recommend);
    }

    private void fillHeaderView() {
        // Runs once with the intent's performance and again with the fetched detail; sections
        // whose data is missing keep what the earlier pass set.
        if (checkParams()) {
            Log.d(TAG,performance.toString());
            if(performance.getPosters() != null){
                // The background uses the origin poster URL with a query suffix appended, while
                // the cover uses the poster field; both depend on getPosters being non-null.
                GImageLoader.getInstance().displayImage(StringUtils.appendString(performance.getPosters().getOrigin(),"?imageMogr2/blur/50x80/thumbnail/!20p"),headerImage);
                GImageLoader.getInstance().displayImage(performance.getPoster(),imgCover);
            }
            tv_perf_title.setText(performance.getTitle());
            //填充场次
            if(CollectionUtils.isNotEmpty(performance.getTimetables())){
                List<Timetable> timetables =performance.getTimetables();
                List<String> timeList = new ArrayList<String>();
                for(Timetable timetable :timetables){
                    timeList.add(StringUtils.getDateTimeFromTZ(timetable.getBegin_at()));
                }
                timetableAdapter.mTimeList = timeList;
                timetableAdapter.notifyDataSetChanged();
            }
            //主办方
            Organizer organizer = performance.getOrganizer();
            // The single organizer is wrapped in a one-element list because the adapter takes a
            // list.
            if(organizer != null){
                List<Organizer> organizers = new ArrayList<Organizer>();
                organizers.add(performance.getOrganizer());
                ownerAdapter.mOrganizerList = organizers;
                ownerAdapter.notifyDataSetChanged();
            }
            //演出地址
            Scene scene = performance.getScene();
            // Name and address come from the scene; with no scene the venue texts are left
            // untouched.
            if(null != scene){
                tvLocationTitle.setText(scene.getName());
                tvLocationTitle.setOnClickListener(singleClickListener);
                tvLocationContent.setText(scene.getAddress());
            }
            //是否被关注
            if (performance.isInterested()){
                // The radio button mirrors the interest flag, and its label changes with it.
                rg_vote.check(R.id.rb_interests_count);
                rb_interests_count.setText("已关注");
            } else {
                rg_vote.clearCheck();
                rb_interests_count.setText("关注");
            }
            // This click goes through the activity's own onClick, not singleClickListener.
            rb_interests_count.setOnClickListener(this);

        }
    }

    private void onInterestedClick() {
        // Without a logged-in user the button is unchecked again and the login dialog is shown, so
        // the local state never changes.
        User user = AppContext.getInstance().getLoginUser();
        if (user == null) {
            rb_interests_count.setChecked(false);
            UIHelper.showLoginDialog(this);
            return;
        }else if (!performance.isInterested()) {
            performance.setInterested(true);
            rb_interests_count.setText("已关注");
            View wantedView = this.getLayoutInflater().inflate(R.layout.followed_toast, null);
            CustomToast.showToastView(this, wantedView, 0, R.style.custom_toast).show();
            FollowModule.followInterest(performance.getId(),null);
            PerformanceModule.logInterestingClick(performance.getId(),"insterest");
        } else {
            // Unfollowing clears the group check as well as the flag, and the request result is
            // likewise not observed.
            rg_vote.clearCheck();
            performance.setInterested(false);
            rb_interests_count.setText("关注");
            View followView = this.getLayoutInflater().inflate(R.layout.unfollow_toast, null);
            CustomToast.showToastView(this, followView, 0, R.style.custom_toast).show();
            FollowModule.followInterestDelete(performance.getId(),null);
            PerformanceModule.logInterestingClick(performance.getId(),"disinsterest");
        }
    }

    /**
     * 初始化详情
     */
    private void initDetailView() {
        // Only looks up the description views; fillFirstView sets their text and click listener.
        View dtail = header.findViewById(R.id.perf_deail);
        tv_detail_text = (TextView) dtail.findViewById(R.id.tv_detail_text);
        tv_detail_more = (TextView) dtail.findViewById(R.id.tv_detail_more);
    }

    
    /**
     * 初始化第一页
     */

    private void initFirstView() {
        View detail1View = header.findViewById(R.id.detail_1);
        tv_more_performance = (Button)  detail1View.findViewById(R.id.tv_more_performance);
        tv_empty_basic = detail1View.findViewById(R.id.tv_empty_basic);
        lv_details = (AdjustListView) detail1View.findViewById(R.id.lv_details);
        // The empty view is shown when the adapter has no musicians.
        basicAdapter = new PerformDetailBasicAdapter(PerformDetailActivity.this);
        lv_details.setAdapter(basicAdapter);
        lv_details.setEmptyView(tv_empty_basic);
        tv_more_performance.setOnClickListener(this);

    }


    private void changeTab() {
        // Raw list that stays empty when the performance has no musicians, so the adapter always
        // gets a non-null list.
        ArrayList list = new ArrayList<>();
        if(CollectionUtils.isNotEmpty(performance.getMusicians())){
            list.addAll(performance.getMusicians());
        }
        basicAdapter.setDataList(list);
        setMorePerformanceBtn();
    }

    private void fillFirstView(){
        if (checkParams()) {
            // Stays empty when there is no description, so the text view is cleared on a refill.
            String moreContent = "";
            if ((performance != null) && (performance.getDescription() != null)) {
                moreContent = performance.getDescription();

                // Keeps the first 200 characters and adds "...". Example: a 250-character
                // description becomes 203 characters.
                if (moreContent.length() > 200) {
                    moreContent = moreContent.substring(0, 200);
                    moreContent = moreContent +"...";
                }

            }
            tv_detail_text.setText(moreContent);
            tv_detail_more.setOnClickListener(this);
            //设置简介的位置
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_detail_text.getLayoutParams();
            float paddingTop = getResources().getDimension(R.dimen.dp_8);
             float paddingBottom = getResources().getDimension(R.dimen.dp_18);
            // With a description the "more" link shows and the text gets only a top margin;
            // without one the link hides and a bottom margin of dp_18 takes its place.
            if(performance.getDescription() != null){
                tv_detail_more.setVisibility(View.VISIBLE);
                layoutParams.setMargins(0, (int) paddingTop, 0,0);
            }else{
                tv_detail_more.setVisibility(View.GONE);
                layoutParams.setMargins(0, (int) paddingTop, 0,(int) paddingBottom);
            }
            // Refreshes the musician list and the "more" button after the description is set.
            changeTab();
        }
    }

    //详情
    private void onDetailMoreClick() {
        AnalyticsHelper.onEvent("500_c_showdetail_moredetail");
        Intent intent = new Intent(this, WebBrowserWithCacheActivity.class);
        intent.putExtra("rename", true);
        intent.putExtra("ActivityName", "Description");
        // The full description opens as a web page built from the performance id.
        String url = String.format("https://showhub.example/mobile/show/%s/description",performance.getId());
        intent.putExtra("url",url);
        startActivity(intent);
    }



    private void moreBasicInfo() {
        // The mode flips first, so setMorePerformanceBtn reads the new mode.
        basicAdapter.toggle();
        setMorePerformanceBtn();
        AnalyticsHelper.onEvent("500_c_showdetail_moremusician");
    }

    private void setMorePerformanceBtn() {
        // In expanded mode the button reads "hide" and its visibility is left as it was.
        if(!basicAdapter.getSimpleMode()){
            tv_more_performance.setText(com.garrarex.android.R.string.hide);
        }else{
            int musiciansNumber = 0;
            if(performance.getMusicians() != null){
                musiciansNumber = performance.getMusicians().size();
            }
            // Equals max(0, musicians − 3). Example: 5 musicians give 2 for the label, and 2
            // musicians give 0.
            int remain  = musiciansNumber - commonSize<0?0:musiciansNumber - commonSize ;
            tv_more_performance.setText(getString(R.string.more_artists, remain));
            // The button appears only with more than commonSize musicians; exactly 3 hides it.
            setBasicMoreVisible(musiciansNumber > commonSize);
        }
    }

    private void setBasicMoreVisible(boolean isVisible) {
        if(isVisible){
            tv_more_performance.setVisibility(View.VISIBLE);
        }else {
            tv_more_performance.setVisibility(View.GONE);
        }
    }

    private void initFifthView() {
        View recommandView= header.findViewById(R.id.detail_5);
        // The hotline text is set by fillFifthView; its click goes through singleClickListener to
        // call().
        btn_call = (TextView) recommandView.findViewById(R.id.btn_call);
        // The similar-performance listener inflates this stub into a layout chosen by the result
        // count.
        recommandContainer = (ViewStub) recommandView.findViewById(R.id.recommand);
        btn_call.setOnClickListener(singleClickListener);
    }

    /*初始化优惠活动*/
    private void initCouponActivity(){
        // Nothing is shown or wired when there are no coupon settings, so the list keeps its
        // layout visibility.
        if(!CollectionUtils.isEmpty(performance.getCouponSettings())) {
            couponActivityAdapter = new CouponActivityAdapter(this, performance.getCouponSettings());
            lv_coupon_activity = (ListView) header.findViewById(R.id.lv_coupon_activity);
            lv_coupon_activity.setVisibility(View.VISIBLE);
            lv_coupon_activity.setAdapter(couponActivityAdapter);
            lv_coupon_activity.setOnItemClickListener(new OnItemSingleClickListener() {
                @Override
                public void onSingleClick(AdapterView<?> parent, View view, int position, long id) {
                    // Event names count from 1, so the first coupon logs the suffix 1.
                    AnalyticsHelper.onEvent("500_c_showdetail_coupon" + (position+1));
                    CouponSetting couponSetting = (CouponSetting) parent.getItemAtPosition(position);
                    Intent intent = new Intent();
                    intent.setClass(getAppContext(),CouponBrowserActivity.class);
                    intent.putExtra("coupon_setting",couponSetting);
                    startActivity(intent);
                }
            });
        }
    }

    private void fillFifthView(){
        if (checkParams()) {

            // A null phone leaves the hotline blank rather than showing the label alone.
            String contactPhone = performance.getContactPhone();
            btn_call.setText((contactPhone == null) ? "" : getString(R.string.ticket_hotline) + contactPhone);
            // The minimum price is read even when the price array is null; in that case the price
            // text is left unchanged.
            float price = performance.getMinPrice();
            if(performance.getPrice() != null){
                if(performance.getPrice().length>=1){
                    // A whole price such as 180.0 is shown as "180"; a fractional one goes through
                    // YYCUtil.formatPrice.
                    if(NumberUtils.isInt(price)){
                        tv_ticket_price_up.setText(getString(R.string.ticket_price_up,String.valueOf((int)price) ));
                    }else {
                        tv_ticket_price_up.setText(getString(R.string.ticket_price_up,YYCUtil.formatPrice(""+price)));
                    }
                }else {
                    // An empty price array means the free-ticket text.
                    tv_ticket_price_up.setText(getString(R.string.free_ticket));
                }

            }
            // The buy bar's visibility follows the ticket settings on every fill, so the fetched
            // detail can show or hide it.
            if(CollectionUtils.isEmpty(performance.getTicketSettings())){
                btn_book.setVisibility(View.GONE);
            }else {
                btn_book.setVisibility(View.VISIBLE);
            }
        }
    }

    private void fillSeatView(){
        seatView = header.findViewById(R.id.detail_0);
        // Both views are looked up again on each fill; the listener is attached only when a seat
        // image exists.
        ivSeat = (ImageView) seatView.findViewById(R.id.iv_detail_seat);
        // The seat section is hidden when there is no seat image, and shown again when a later fill
        // (the fetched detail after the one passed in) has one.
        if(performance == null || StringUtils.isEmpty(performance.getSeatsImage())){
            seatView.setVisibility(View.GONE);
        }else {
            seatView.setVisibility(View.VISIBLE);
            ivSeat.setVisibility(View.VISIBLE);
            GImageLoader.getInstance().displayImage(performance.getSeatsImage(), ivSeat);
            ivSeat.setOnClickListener(singleClickListener);
        }
    }

    private boolean checkParams() {
        // Only nullness is checked; the id was already validated in beforeInitView.
        if (performance == null) {
            Log.e(TAG, "performance is null.");
            return false;
        }
        return true;
    }

    //构造数据
    private void fillData() {
        // Header, description, price bar, seat map and coupons are filled in that order from the
        // current performance field.
        fillHeaderView();
        fillFirstView();
        fillFifthView();
        fillSeatView();
        initCouponActivity();
    }



    /**
     * 获取演出详情
     *
     */
    private void getPerformanceDetail() {
        // The listener holds this activity; on success it replaces performance and refills the
        // page.
        PerformanceModule.getPerformanceDetail(performance.getId(), new getPerformanceDetailListener(this));
    }


    private void call() {
        AnalyticsHelper.onEvent("500_c_showdetail_call400");
        if (checkParams()) {
            // An empty phone gives a toast; otherwise a confirm dialog runs the call only on its
            // positive button.
            if (StringUtils.isEmpty(performance.getContactPhone())){
                UIHelper.toastMessage(this, R.string.ticket_tel_not);
            } else {
                UIHelper.confirm(this, getString(R.string.contact_ticket), performance.getContactPhone(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UIHelper.call(PerformDetailActivity.this, performance.getContactPhone());
                    }
                });
            }

        }
    }


    //分享
    private void share() {
        AnalyticsHelper.onEvent("500_c_showdetail_share");
        // Analytics is logged even when sharing fails.
        if (!checkParams()) {
            UIHelper.toastMessage(this, R.string.share_failed);
        } else {
            List<String> areas = performance.getAreas();
            String parea = "";
            // Area names are joined with no separator. Example: ["A", "B"] becomes "AB", which is
            // followed by the address in the share text.
            for(String area : areas){
                parea += area;
            }
            Intent intent = new Intent(getAppContext(), PerformanceDetailShareActivity.class);
            ShareObject shareObject = new ShareObject();
            // The title is wrapped in corner brackets for every share target.
            shareObject.setTitle(StringUtils.appendString("「",performance.getTitle(),"」"));
            String text = StringUtils.appendString(
                    StringUtils.getCnDateTimeFromTZ(performance.getBeginAt()),
                    "在", parea,performance.getAddress());
            shareObject.setText(text);
            String weibotext = StringUtils.appendString("「",performance.getTitle(),
                    "」", "@ShowHub ", "https://showhub.example","/show/",performance.getId());
            // The weibotext field carries the title, a handle and the page link in one string,
            // apart from the plain text and url fields.
            shareObject.setWeibotext(weibotext);
            shareObject.setImage(performance.getPosterThumb());
            shareObject.setUrl("https://showhub.example/show/" + performance.getId());
            intent.putExtra("param_share_object", shareObject);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
        }
    }

    private void onBookClick() {
        // Without ticket settings booking only shows a toast; fillFifthView also hides the buy bar
        // in that case.
        if(CollectionUtils.isEmpty(performance.getTicketSettings())){
            UIHelper.toastMessageMiddle(this,R.string.perform_no_booking);
        }else {
            AnalyticsHelper.onEvent("500_c_showdetail_buy");
            if(!performance.getWebViewSupport()) {
                // Reuses this activity's intent, which holds the fetched performance once the
                // detail listener stored it, and retargets it to the ticket list.
                Intent intent=getIntent();
                intent.setClass(this, TicketListActivity.class);
                startActivity(intent);
            }
            else {
                User currentUser = AppContext.getInstance().getLoginUser();
                // Web booking needs a logged-in user with a phone number; each missing step shows
                // a dialog that leads to login or phone binding.
                if (currentUser == null) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.alert)
                            .setMessage(R.string.login_tip)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.login_now,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.putExtra("from", PerformDetailActivity.class);
                                            intent.setClass(PerformDetailActivity.this, StartActivity.class);
                                            startActivity(intent);
                                        }
                                    }).create().show();
                } else if (StringUtils.isEmpty(currentUser.getCellphone())) {
                    // A user without a cellphone is asked to bind one before the web page opens.
                    new AlertDialog.Builder(this).setTitle(R.string.alert)
                            .setMessage(R.string.ticket_need_bind)
                            .setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setClass(PerformDetailActivity.this, BindPhonePreActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                } else {
                    // Reached only with ticket settings, web support, a login and a cellphone.
                    showWebView();
                }
            }
        }

    }

    
    
    /**
     * OnClickListener
     */
    @Override
    public void onClick(View view) {
        // Handles the clicks wired with this activity as listener: follow, more artists and more
        // description.
        switch (view.getId()) {
            case R.id.rb_interests_count:
                onInterestedClick();
                break;
            case R.id.tv_more_performance:
                moreBasicInfo();
                break;
            case R.id.tv_detail_more:
                onDetailMoreClick();
                break;

        }
    }

    @Override
    public void finish() {
        // The reload event is posted on every finish, before the activity closes.
        EventBus.getDefault().post(new WebViewEvent(WebViewEvent.RELOAD_URL));
        super.finish();
        // Opened from a push with no activity beneath it, the main screen is started so closing
        // this page does not leave the app; the intent is reused with its extras.
        if(StringUtils.equals(getIntent().getStringExtra("from"),"push") && AppManager.getInstance().previousActivity() == null){
            Intent intent = getIntent();
            intent.setClass(this,MainActivity3.class);
            startActivity(intent);
        }
    }

    /**
     * EventBus calls this on the main thread because of the method name; runOnUiThread then runs
     * the body at once on that thread.
     */
    public void onEventMainThread(final OrderEvent ev){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only GET_ORDER is handled; other event types are ignored.
                switch (ev.getEventType()){
                    case OrderEvent.GET_ORDER:
                        payingOrder = ev.getOrder();
                        break;
                }
            }
        });
    }

    /**
     * 获取演出
     */
    private static class getPerformanceDetailListener extends ApiHttpListenerEx<PerformDetailActivity> {

        /**
         * The activity is passed to the base class, which hands it back to each callback as a
         * parameter; the static class has no implicit outer reference.
         */
        public getPerformanceDetailListener(PerformDetailActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse res, PerformDetailActivity activity) {
            // The raw response is logged before it is converted.
            Log.d(TAG, res.toString());
            // A response that converts to null closes the page with a toast, since the fill
            // methods need a performance.
            activity.performance = res.convert(Performance.class);
            if (activity.performance == null) {
                UIHelper.toastMessage(activity, "获取详情失败");
                activity.finish();
            } else {
                // Writing the detail back into the intent lets booking and the push return path
                // carry the full data.
                activity.getIntent().putExtra("performance", activity.performance);
                activity.fillData();
            }
        }

        @Override
        public void onFailure(HttpError error, PerformDetailActivity parent) {
            Log.e(TAG, "getPerformanceDetail:" + error.getMessage());
            error.makeToast(parent);
        }
    }
    
    /**
     * 获取相似演出值
     */
    private static class getSimilarPerfListener extends ApiHttpListenerEx<PerformDetailActivity> {

        public getSimilarPerfListener(PerformDetailActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse res, final PerformDetailActivity parent) {
            int[] resIds = {R.layout.activity_main_performance_adapter_1line1_content,
                    R.layout.activity_main_performance_adapter_1line2_content,
                    R.layout.activity_main_performance_adapter_1line3_content};
            // The list is converted with a TypeToken so Gson keeps the element type.
            final List<Performance> performanceList = (List<Performance>) res.convert(new TypeToken<List<Performance>>(){}.getType());
            Iterator<Performance> iterator = performanceList.iterator();
            while (iterator.hasNext()){
                Performance performance = iterator.next();
                // Removes the current performance from its own recommendations, using the iterator
                // to avoid concurrent modification.
                if(StringUtils.equals(performance.getId(),parent.performance.getId())){
                    iterator.remove();
                }
            }


            final int itemIds[] = {R.id.item1,R.id.item2,R.id.item3};
            int size = performanceList.size();

            if(size>0){
                // Clamps to commonSize, so at most three cards show and size stays between 1 and 3
                // for the arrays below.
                if(size >= commonSize)
                    size = commonSize;
                // The layout matches the card count. Example: two results pick the second layout
                // and fill item1 and item2.
                parent.recommandContainer.setLayoutResource(resIds[size-1]);
                final DisplayImageOptions DEFAULT_DISPLAY_OPTION = new DisplayImageOptions.Builder()
                        .showImageOnFail(R.drawable.pic_recommend_performance)
                        .showImageOnLoading(R.drawable.pic_recommend_performance)
                        .showImageForEmptyUri(R.drawable.pic_recommend_performance)
                        .displayer(new FadeInBitmapDisplayer(600))
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
                // The section title is looked up on the activity, not the header, and shows only
                // when there is at least one card.
                parent.findViewById(R.id.tv_recommand).setVisibility(View.VISIBLE);
                // The stub is inflated once per response; each card found in the new view is
                // filled from the matching list entry.
                final View view =parent.recommandContainer.inflate();
                for (int i=0;i<size;i++){
                    View item = view.findViewById(itemIds[i]);
                    final Performance perf = performanceList.get(i);
                    // One-based position, so the cards log events with suffixes 1 to 3.
                    final int index = i + 1;
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsHelper.onEvent("500_c_showdetail_similarshow" + index);
                            PerformanceModule.logSimilarPerfClick(perf.getId());
                            Intent intent = new Intent(parent, PerformDetailActivity.class);
                            intent.putExtra("performance",perf);
                            parent.startActivity(intent);
                        }
                    });
                    // A performance without posters keeps the card's placeholder.
                    if (perf.getPosters() != null) {
                        GImageLoader.getInstance().displayImage(StringUtils.appendString(perf.getPosters().getOrigin(), "?imageView2/2/h/298"), new ImageViewAware((ImageView) item.findViewById(R.id.img)),DEFAULT_DISPLAY_OPTION );
                    }
                    TextView tvContent = (TextView) item.findViewById(R.id.tvContent);
                    tvContent.setText(perf.getTitle());
                    TextView tvTime = (TextView) item.findViewById(R.id.tvTime);
                    // Only month and day are shown on the card.
                    tvTime.setText(DateUtils.getMonthAndDay(perf.getBeginAt()));
                }
            }
        }

        /**
         * A failed request leaves the recommendation stub uninflated and its title as laid out.
         */
        @Override
        public void onFailure(HttpError error, PerformDetailActivity parent) {
        }
    }

    /**
     * 场所周边活动推荐
     */
    private static class getSurroundRecommendListener extends ApiHttpListenerEx<PerformDetailActivity>{

        public getSurroundRecommendListener(PerformDetailActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, PerformDetailActivity activity) {
           // Converted with a TypeToken to a list of SurroundingRecommend.
           List<SurroundingRecommend> surroundingRecommendLists = (List<SurroundingRecommend>)response.convert(new TypeToken<List<SurroundingRecommend>>(){}.getType());
            // An empty list leaves the surrounding list without an adapter and unchanged.
            if(surroundingRecommendLists.size() != 0) {
                activity.surroundListView.setAdapter(new SurroundAdapter(activity, surroundingRecommendLists));
                activity.surroundListView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(HttpError error, PerformDetailActivity activity) {

        }
    }

    /**
     * Assigned in fillSeatView on each fill and used there only.
     */
    ImageView ivSeat;

}
