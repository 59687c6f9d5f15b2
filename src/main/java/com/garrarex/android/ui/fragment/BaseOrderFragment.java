package com.garrarex.android.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.core.cache.CacheManager;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.Order;
import com.garrarex.android.module.OrderModule;
import com.garrarex.android.ui.adapter.OrderListAdapter;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.ui.widget.PullAndLoadListView;
import com.garrarex.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseOrderFragment extends BasePagerFragment implements PullToRefreshBase.OnRefreshListener, PullAndLoadListView.OnLoadMoreListener {
    private static final String TAG = BaseOrderFragment.class.getName();
    private PullAndLoadListView listView;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;

    protected List<Order> orderList = new ArrayList<Order>();
    protected OrderListAdapter adapter;
    private int page = 1;
    private int per = 20;
    private int resultCode = 1;
    private int requestCode = 999;
    public static final String CACHE = "cache_order_list_";
    protected int getLayoutResourceId() {
        return R.layout.fragment_base_order;
    }

    @Override
    public void onStart() {
        super.onStart();
        /**
         * 判断是否要更新列表
         */
        if (resultCode != getActivity().RESULT_CANCELED){
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.doPullFromStart();
                }
            },350);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.requestCode == requestCode){
            this.resultCode = resultCode;
        }
    }
    @Override
    protected void initView() {
        mPagerSlidingTabStrip  = (PagerSlidingTabStrip) getActivity().findViewById(R.id.tabs_order);
        listView = (PullAndLoadListView) getView().findViewById(R.id.refresh_lv_paid);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        View view = LayoutInflater.from(getAppContext()).inflate(R.layout.no_order_item, null);
        listView.setEmptyView(view);
    }

    @Override
    protected void initListener() {
        listView.setOnRefreshListener(this);
        listView.setScrollingWhileRefreshingEnabled(true);
        listView.setOnLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        if (adapter != null) {
            listView.getRefreshableView().setAdapter(adapter);
        } else {
            adapter = new OrderListAdapter(getAppContext(), orderList);
            listView.getRefreshableView().setAdapter(adapter);
            if (getOrderStatus().equals("paid")){
                String cacheContent = CacheManager.getInstance().getString(CACHE + getOrderStatus() + getAppContext().getLoginUser().getId());
                handleDataFromService(new ApiResponse(0, cacheContent));
            }else{
                getDataFromService();
            }
        }
    }

    @Override
    public void onLoadMore() {
        page++;
        getDataFromService();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        page = 1;
        getDataFromService();
    }

    private void getDataFromService() {
        OrderModule.getList(page,per, getOrderStatus(),new getListListener(this));
    }

    private static class getListListener extends ApiHttpListenerEx<BaseOrderFragment> {
        public getListListener(BaseOrderFragment activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, BaseOrderFragment activity) {
            activity.handleDataFromService(response);
        }


        @Override
        public void onFailure(HttpError error, BaseOrderFragment activity) {
            activity.page--;
            Log.e(TAG, error.toString());
        }

        @Override
        public void onFinish() {
            BaseOrderFragment fragment = getParent();
            if (fragment != null){
                fragment.listView.onRefreshComplete();
            }
        }
    }
    private void handleDataFromService(ApiResponse response){
        Log.e(TAG, "response:" + getTAG() + response.getResponse());
        if (StringUtils.isEmpty(response.getResponse())){
            return;
        }
        List<Order> getDataFromService = response.convert(new TypeToken<List<Order>>() {}.getType());
        Log.e(TAG, "response:" + getDataFromService.toString());
        if (page == 1){
            orderList.clear();
            if (getOrderStatus().equals("paid")){
                CacheManager.getInstance().put(CACHE + getOrderStatus() + getAppContext().getLoginUser().getId(),response.getResponse(),Integer.MAX_VALUE);
            }
        }
        orderList.addAll(getDataFromService);
        adapter.notifyDataSetChanged();
        if (getOrderStatus().equals("unpaid")){
            if (orderList.isEmpty()){
                setTabText(false);
                Config.getUserConfig().edit().putBoolean("config_order_unread",false).commit();
            }
        }
    }
    public void setTabText(boolean isNotify){
        if (getView() == null){
            return;
        }
        TextView tv = (TextView) ((ViewGroup) mPagerSlidingTabStrip.getChildAt(0)).getChildAt(1);
        if (isNotify){
            Drawable drawable= getResources().getDrawable(R.drawable.ic_globla_tip_dot_center);
            drawable.setBounds(7, 0, 7 + drawable.getMinimumWidth(),drawable.getMinimumHeight()) ;
            tv.setCompoundDrawables(null, null, drawable, null);
        }else{
            tv.setCompoundDrawables(null, null, null, null);

        }
    }

    public abstract String getOrderStatus();

    public abstract String getTAG();





}
