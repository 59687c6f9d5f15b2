package com.garrarex.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garrarex.android.R;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.Notice;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.PushMsgObject;
import com.garrarex.android.module.NoticeModule;
import com.garrarex.android.ui.adapter.NoticeAdapter;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.ui.widget.PullAndLoadListView;
import com.garrarex.android.util.GsonUtils;
import com.garrarex.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseNoticeFragment extends BasePagerFragment
        implements PullToRefreshBase.OnRefreshListener<ListView>, PullAndLoadListView.OnLoadMoreListener, AdapterView.OnItemClickListener {
    public static final String TAG = BaseNoticeFragment.class.getName();

    private NoticeAdapter adapter;
    private List<Notice> noticeList = new ArrayList<Notice>();

    private int page = 1;
    private int per = 10;
    private PullAndLoadListView listView;
    private View loadingView;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private Performance performance;

    public BaseAdapter getAdapter() {
        return adapter;
    }

    protected int getLayoutResourceId() {
        return R.layout.fragment_notice_base;
    }

    @Override
    protected void initView() {
        loadingView = getView().findViewById(R.id.view_loading);
        listView = (PullAndLoadListView) getView().findViewById(R.id.refresh_lv_paid);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) getActivity().findViewById(R.id.tabs_notice);

        View view = LayoutInflater.from(getAppContext()).inflate(R.layout.item_notice_empty, null);
        TextView tip = (TextView) view.findViewById(R.id.list_view_empty);
        if (getTitle().equals(getString(R.string.like))){
            tip.setText(R.string.like_not);
        }else{
            tip.setText(R.string.friend_request_not);
        }
        listView.setEmptyView(view);
        if (adapter == null){
            adapter = new NoticeAdapter(getAppContext(), noticeList,getNoticeAction());
            loadingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            page = 1;
            getDataFromService();
        } else {
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        getDataFromService();
    }

    @Override
    public void onLoadMore() {
        page++;
        getDataFromService();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        page = 1;
        getDataFromService();
    }

    private void getDataFromService(){
        NoticeModule.getNotice(page,
                per, getNoticeAction(), new getDataFromServiceListener(this));
    }

    private static class getDataFromServiceListener extends ApiHttpListenerEx<BaseNoticeFragment> {
        public getDataFromServiceListener(BaseNoticeFragment activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, BaseNoticeFragment parent) {
            if (parent.getActivity() != null){
                Log.e(parent.getTAG(), "response:" + parent.getTAG() + response.getResponse());
                if (StringUtils.isEmpty(response.getResponse())){
                    if(parent.page > 1){
                        parent.page--;
                    }
                }else{
                    List<Notice> dataFromService = response.convert(new TypeToken<List<Notice>>() {}.getType());
                    if (parent.page == 1) {
                        parent.noticeList.clear();
                    }
                    parent.noticeList.addAll(dataFromService);
                    parent.adapter.notifyDataSetChanged();
                    parent.setTabText(parent.getTitle(), parent.checkUnread());

                }
            }
        }

        @Override
        public void onFailure(HttpError error, BaseNoticeFragment parent) {
            // A failed load-more is asked for again by the next one.
            if (parent.page > 1) {
                parent.page--;
            }
            if (parent.getActivity() != null){
                Log.e(parent.getTAG(), "error:" + error.toString());
            }
        }

        @Override
        public void onFinish() {
            BaseNoticeFragment baseNoticeFragment = getParent();
            if (baseNoticeFragment != null && baseNoticeFragment.getActivity() != null){
                baseNoticeFragment.listView.onRefreshComplete();
                baseNoticeFragment.loadingView.setVisibility(View.GONE);
                baseNoticeFragment.listView.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean checkUnread() {
        for (Notice notice : noticeList) {
            if (!notice.isIs_read()) {
                return true;
            }
        }
        return false;
    }

    public void setTabText(String title, boolean isNotify) {
        int index = 2;
        if (title.equals(getString(R.string.friend_request))) {
            index = 1;
        }
        TextView tv = (TextView) ((ViewGroup) mPagerSlidingTabStrip.getChildAt(0)).getChildAt(index);
        tv.setText(title);
        if (isNotify) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_globla_tip_dot_center);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawables(null, null, drawable, null);
            tv.setCompoundDrawablePadding(4);
        } else {
            tv.setCompoundDrawables(null, null, null, null);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.garrarex.android.JPUSH_RECEIVED");
        getActivity().registerReceiver(messageReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(messageReceiver);
    }

    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String pushMessage = bundle.getString(JPushInterface.EXTRA_EXTRA);
            PushMsgObject msgObject = GsonUtils.fromJson(pushMessage, PushMsgObject.class);
            if (msgObject != null && msgObject.getType().equals("friendship_request")) {
                page = 1;
                getDataFromService();
                setTabText(getString(R.string.request), true);
            } else if (msgObject != null && msgObject.getType().equals("like")){
                page = 1;
                getDataFromService();
                setTabText(getString(R.string.like), true);
            }
        }
    };

    public abstract String getNoticeAction();

    public abstract String getTAG();

}
