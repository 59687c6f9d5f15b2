package com.garrarex.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garrarex.android.AppContext;
import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.MNotificationManager;
import com.garrarex.android.core.event.extend.OnItemSingleClickListener;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.Musician;
import com.garrarex.android.module.MusicianModule;
import com.garrarex.android.ui.activity.follow.FollowTargetActivity;
import com.garrarex.android.ui.adapter.MusiciansAdapter;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.ui.widget.PullAndLoadListView;
import com.garrarex.android.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class FollowMusicianFragment extends BasePagerFragment {

    private static final String TAG = FollowMusicianFragment.class.getName();
    private List<Musician> musiciansList = new ArrayList<Musician>();
    private PullAndLoadListView listView;
    private MusiciansAdapter musiciansAdapter;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;

    private int page = 1;
    private int per = 10;
    private boolean hasFollowList = true;
    private TextView tvHint;
    private RelativeLayout actionHint;
    private int[] notifyMusicianIds;

    public String getTitle() {
        return AppContext.getInstance().getString(R.string.follow_musician);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_attention_viewpager;
    }

    @Override
    protected void initView() {
        mPagerSlidingTabStrip= (PagerSlidingTabStrip) getActivity().findViewById(R.id.tabs);
        tvHint = (TextView) getView().findViewById(R.id.tv_hint);
        listView = (PullAndLoadListView) getView().findViewById(R.id.refresh_lv_paid);
        actionHint = (RelativeLayout) getView().findViewById(R.id.action_hint);
        tvHint.setText(R.string.no_follow_musician);

    }

    @Override
    protected void initListener(){
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                if (hasFollowList){
                    getFollowsMusician(); // 下拉，刷新
                }else{
                    getMusiciansRecommend();
                }

            }
        });

        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page ++;
                if (hasFollowList){
                    getFollowsMusician();
                }else{
                    getMusiciansRecommend();
                }
            }
        });
        listView.setOnItemClickListener(new OnItemSingleClickListener() {
            @Override
            public void onSingleClick(AdapterView<?> parent, View view, final int position, long id) {
                AnalyticsHelper.onEvent("500_c_myfollow_musician");
                Musician musician = (Musician) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), FollowTargetActivity.class);
                intent.setType("musician");
                musician.set_type("musician");
                intent.putExtra("param_obj", musician);
                FollowMusicianFragment.this.startActivityForResult(intent, 1);
                if (notifyMusicianIds != null){
                    int musicianId = Integer.valueOf(musician.getId());
                    for (int i = 0; i < notifyMusicianIds.length; i++) {
                        if (notifyMusicianIds[i] == musicianId){
                            notifyMusicianIds[i] = -1;
                        }
                    }
                }
                String configKey = "config_push_new_musician" + musician.getId();
                Config.getUserConfig().edit().remove(configKey).commit();
                musiciansAdapter.setHasFollow(hasFollowList);
                musiciansAdapter.notifyDataSetChanged();
            }
        });


    }

    @Override
    protected void initData() {
        if (musiciansAdapter == null){
            notifyMusicianIds = new Gson().fromJson(Config.getUserConfig().getString("config_push_new_musician_target",""), int[].class);
            musiciansAdapter = new MusiciansAdapter(getActivity(),musiciansList, notifyMusicianIds);
            listView.postDelayed(new Runnable() {
              @Override
              public void run() {
                hasFollowList = true;
                listView.doPullFromStart();
             }
            },400);

        }else{

            if(hasFollowList){
                actionHint.setVisibility(View.GONE);
            }else{
                actionHint.setVisibility(View.VISIBLE);
            }
        }
        listView.setAdapter(musiciansAdapter);
        setTabText(getTitle(),Config.getUserConfig().getBoolean("config_push_new_musician", false));
        Config.getUserConfig().edit().remove("config_push_new_musician").remove("config_push_new_musician_target").commit();
        MNotificationManager.clearNotifaction(getActivity(), "config_push_new_musician");
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            hasFollowList = true;
            listView.doPullFromStart();

        }
    }

    private void getFollowsMusician(){
        MusicianModule.getFollowsMusician(page,per,notifyMusicianIds, new getFollowsMusicianListener(this));
    }
    private static class getFollowsMusicianListener extends ApiHttpListenerEx<FollowMusicianFragment> {
        public getFollowsMusicianListener(FollowMusicianFragment activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, FollowMusicianFragment parent) {
            if (parent.getActivity() != null){
                List<Musician> getDataFromService = response.convert(new TypeToken<List<Musician>>() {}.getType());
                if (CollectionUtils.isEmpty(getDataFromService)){
                    if(parent.page == 1){
                        parent.hasFollowList = false;
                        parent.actionHint.setVisibility(View.VISIBLE);
                        parent.getMusiciansRecommend();
                    }else{
                        parent.page --;
                    }
                }else{
                    if (parent.page == 1) {
                        parent.musiciansList.clear();
                    }
                    parent.hasFollowList = true;
                    parent.actionHint.setVisibility(View.GONE);
                    parent.musiciansList.addAll(getDataFromService);
                    parent.musiciansAdapter.setHasFollow(parent.hasFollowList);
                    parent.musiciansAdapter.notifyDataSetChanged();
                }
            }
        }


        @Override
        public void onFailure(HttpError error, FollowMusicianFragment parent) {
            // A failed load-more is asked for again by the next one.
            if (parent.page > 1) {
                parent.page--;
            }
            Activity activity = parent.getActivity();
            if (activity != null){
                error.makeToast(activity);
            }
        }

        @Override
        public void onFinish() {
            FollowMusicianFragment followMusicianFragment = getParent();
            if (followMusicianFragment != null && followMusicianFragment.getActivity() != null){
                followMusicianFragment.listView.onRefreshComplete();

            }
        }
    }

    private void getMusiciansRecommend(){
        String type =  "unfollowing";
        MusicianModule.getMusician(type,page, per, new getMusiciansRecommendListener(this));
    }
    private static class getMusiciansRecommendListener extends ApiHttpListenerEx<FollowMusicianFragment> {
        public getMusiciansRecommendListener(FollowMusicianFragment activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, FollowMusicianFragment parent) {
            if (parent.getActivity() != null){
                List<Musician> getDataFromService = response.convert(new TypeToken<List<Musician>>() {}.getType());
                if (CollectionUtils.isNotEmpty(getDataFromService)){
                    if (parent.page == 1) {
                        parent.musiciansList.clear();
                    }
                    parent.musiciansList.addAll(getDataFromService);
                    parent.musiciansAdapter.setHasFollow(parent.hasFollowList);
                    parent.musiciansAdapter.notifyDataSetChanged();
                }else{
                    parent.page --;
                }
            }
        }


        @Override
        public void onFailure(HttpError error, FollowMusicianFragment parent) {
            // A failed load-more is asked for again by the next one.
            if (parent.page > 1) {
                parent.page--;
            }
            Activity activity = parent.getActivity();
            if (activity != null){
                error.makeToast(activity);
            }
        }

        @Override
        public void onFinish() {
            FollowMusicianFragment followMusicianFragment = getParent();
            if (followMusicianFragment != null && followMusicianFragment.getActivity() != null){
                followMusicianFragment.listView.onRefreshComplete();

            }
        }
    }
    public void setTabText(String title,boolean isNotify){
        TextView tv = (TextView) ((ViewGroup) mPagerSlidingTabStrip.getChildAt(0)).getChildAt(1);
        tv.setText(title);
        if (isNotify){
            Drawable drawable= getResources().getDrawable(R.drawable.ic_globla_tip_dot_center);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight()) ;
            tv.setCompoundDrawables(null, null, drawable, null);
            tv.setCompoundDrawablePadding(4);
        }else{
            tv.setCompoundDrawables(null, null, null, null);

        }
    }


}
