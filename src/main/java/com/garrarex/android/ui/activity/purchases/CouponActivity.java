/*
 * Lists coupons in a pull-to-refresh, load-more list, in one of three modes chosen by intent
 * extras. The list holds either a fixed "coupon_list" passed from OrderDetailsActivity, the unused
 * coupons for one performance ("use_coupon"), or all the user's coupons. For the fetched modes,
 * page and per drive paged requests. getCouponsListener merges each page into couponList, which
 * CouponAdapter2 shows. updateSelectedState then marks the coupons the intent lists as already
 * used and refreshes the "chosen" counter. The confirm button returns the activity's own intent
 * with RESULT_OK; updateUseStatus has set has_choose_coupon on it.
 */
package com.garrarex.android.ui.activity.purchases;

import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.Coupon;
import com.garrarex.android.entity.event.CouponActivityEvent;
import com.garrarex.android.module.CouponModule;
import com.garrarex.android.ui.activity.order.OrderDetailsActivity;
import com.garrarex.android.ui.adapter.CouponAdapter2;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.ui.widget.PullAndLoadListView;
import com.garrarex.android.util.AndroidUtils;
import com.garrarex.android.util.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseActivity {

    public static final String TAG = CouponActivity.class.getName();
    private PullAndLoadListView listView;
    private View empty_view;
    private View btn_coupon_use;
    private TextView tv_chosen, tv_chosen_tip,action_back;
    private View view_footer;
    private CouponAdapter2 couponAdapter;

    /**
     * One-based page number. A refresh resets it to 1, load-more adds 1, and an empty later page
     * takes the 1 back.
     */
    private int page = 1;
    private int per = 10;
    /**
     * Taken from the "from" extra; it picks the title, whether the list is fetched, and whether
     * the footer is shown.
     */
    private Class fromClz;
    private List<Coupon> couponList = new ArrayList<Coupon>();

    @Override
    protected void beforeInitView() {
        EventBus.getDefault().register(this);
        // canUseCount is the denominator of the "(chosen/max)" tip in updateUseStatus.
        canUseCount = getIntent().getIntExtra("use_coupon_count",0);
        isUseCoupon = getIntent().getBooleanExtra("use_coupon",false);
        setContentView(R.layout.activity_coupon);
    }

    @Override
    protected void initView() {


        btn_coupon_use = findViewById(R.id.btn_coupon_use);
        view_footer = findViewById(R.id.view_footer);
        action_back = (TextView)findViewById(R.id.action_back);
        tv_chosen = (TextView) findViewById(R.id.tv_chosen);

        tv_chosen_tip = (TextView) findViewById(R.id.tv_chosen_tip);
        listView = (PullAndLoadListView) findViewById(R.id.pull_to_refresh_view);

        // Inflated without a parent; it becomes the list's empty view only when a request
        // finishes, so it stays hidden during the first load.
        empty_view = getLayoutInflater().inflate(R.layout.empty_coupon_tip, null);
        TextView tv_tip = (TextView) empty_view.findViewById(R.id.tv_tip);
        if (isUseCoupon) {
            tv_tip.setText(R.string.coupon_available_not);
        } else {
            tv_tip.setText(R.string.coupon_not);
        }
    }

    @Override
    protected void initListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getCoupons();
            }
        });
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                getCoupons();
            }
        });
        btn_coupon_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.onEvent("500_c_buy_coupon_confirm");
                setResult(RESULT_OK,getIntent());
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        couponAdapter = new CouponAdapter2(this,couponList);
        // The first load runs 500 ms later through the refresh listener, which sets page to 1. By
        // then fromClz, read below in this method, is already set for getCoupons.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.doPullFromStart();
            }
        }, 500);
        listView.setAdapter(couponAdapter);
        fromClz = (Class) getIntent().getSerializableExtra("from");
        if(fromClz!=null&&fromClz.equals(OrderDetailsActivity.class)){
            action_back.setText(getString(R.string.selected_coupon));
        }
        else if(fromClz!=null&&fromClz.equals(TicketActivity.class)){
            action_back.setText(getString(R.string.select_coupon));
        }
        else{
            action_back.setText(getString(R.string.coupons));
        }
    }

    @Override
    protected void onResume() {
        // Entering the screen removes the coupon push flag so the notice is not shown again.
        boolean hasCouponTimeOut = Config.getUserConfig().getBoolean("config_push_coupon_notify", false);
        if (hasCouponTimeOut) {
            Config.getUserConfig().edit().remove("config_push_coupon_notify").commit();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private boolean isUseCoupon = false;

    private void updateSelectedState(){
        // The coupons already applied, passed in by the caller; null counts as zero chosen.
        List<Coupon> usedCoupons = (List<Coupon>)getIntent().getSerializableExtra("coupon_list");
        Log.i("usedCoupons",""+usedCoupons);
        updateUseStatus(usedCoupons==null?0:usedCoupons.size());
        if(CollectionUtils.isEmpty(usedCoupons)){
            couponAdapter.saveAndNotifyCouponsStatusChanged();
        }
        else{
            for(Coupon coupon:couponList){
                // contains relies on Coupon's equals to match a fetched coupon against the
                // passed-in ones; matches get selected state 2.
                if(usedCoupons.contains(coupon)){
                    coupon.setSelectedState(2)   ;
                }
            }
            couponAdapter.saveAndNotifyCouponsStatusChanged();
        }
    }


    /**
     * 获取优惠券 列表
     */
    private void getCoupons() {
        // OrderDetailsActivity mode makes no request: pull and load-more are turned off and the
        // passed-in list is shown. A null list leaves couponList as it was.
        if (fromClz != null && fromClz.equals(OrderDetailsActivity.class)) {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            listView.setLoadMoreable(false);
            List<Coupon> coupons = (List<Coupon>) getIntent().getSerializableExtra("coupon_list");
            if(coupons!=null){
                couponList.clear();
                couponList.addAll(coupons);
            }
            couponAdapter.saveAndNotifyCouponsStatusChanged();
            listView.onRefreshComplete();
        } else {
            if (isUseCoupon) {
                String performanceId = getIntent().getStringExtra("performance_id");
                // Only "unused" coupons that apply to the given performance are asked for.
                CouponModule.getCouponsForTicket(performanceId, page, per,"unused",new getCouponsListener(this));
            } else {
                CouponModule.getCoupons( page, per, new getCouponsListener(this));
            }
        }
    }

    /**
     * Static, so it holds no hidden reference to the activity; it receives it as parent from
     * ApiHttpListenerEx. onFinish checks getParent() for null before touching views.
     */
    private static class getCouponsListener extends ApiHttpListenerEx<CouponActivity> {

        public getCouponsListener(CouponActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, CouponActivity parent) {
            List<Coupon> coupons = (List<Coupon>) response.convert(new TypeToken<List<Coupon>>() {
            }.getType());
            // With page 3 empty, page drops back to 2, so the next load-more asks for 3 again.
            // With page 1 empty, the list is cleared instead.
            if (CollectionUtils.isEmpty(coupons)) {
                if (parent.page != 1) {
                    parent.page--;
                } else {
                    // An empty first page (a refresh) leaves no coupons.
                    parent.couponList.clear();
                }
            } else {
                // A non-empty first page replaces the list; later pages are appended.
                if (parent.page == 1) {
                    parent.couponList.clear();
                }
                parent.couponList.addAll(coupons);
            }
            // Only in TicketActivity mode is the footer with the confirm button shown. When there
            // are coupons, the list gets a 56 dp bottom margin.
            if(parent.fromClz!=null&&parent.fromClz.equals(TicketActivity.class)){
                if(parent.couponList.size()==0){
                    parent.view_footer.setVisibility(View.GONE);
                }
                else{
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parent.listView.getLayoutParams();
                    layoutParams.setMargins(0,0,0, AndroidUtils.dpToPx(parent, 56));
                    parent.view_footer.setVisibility(View.VISIBLE);
                    parent.action_back.setText(parent.getString(R.string.select_coupon));
                }
            }
            // Runs after every successful page, so selections are marked again on the merged list.
            parent.updateSelectedState();
        }

        @Override
        public void onFailure(HttpError error, CouponActivity parent) {
            error.makeToast(parent);
        }

        @Override
        public void onFinish() {
            CouponActivity activity = getParent();
            if (activity != null) {
                activity.listView.onRefreshComplete();
                // Set after each request, success or failure, so an empty list shows the tip only
                // once loading has ended.
                activity.listView.setEmptyView(activity.empty_view);
            }
        }
    }

    int canUseCount;
    public void updateUseStatus(final int chosen) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_chosen.setText(Html.fromHtml(getString(R.string.coupon_have_chosen,
                        chosen)));
                // With 2 chosen and canUseCount 3, this reads "(2/3)".
                tv_chosen_tip.setText("(" + chosen + "/" + canUseCount + ")");
            }
        });
        // The flag goes into the activity's intent, which the confirm button hands back as the
        // result.
        getIntent().putExtra("has_choose_coupon", true);
    }

    public void onEventMainThread(final CouponActivityEvent ev) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (ev.getEventType()) {
                    case CouponActivityEvent.DATA_CHANGE:
                        // Redraws the list after another component changes coupon state, without
                        // reloading it.
                        couponAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });

    }







}
