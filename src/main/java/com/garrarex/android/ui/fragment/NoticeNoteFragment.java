package com.garrarex.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.MessageHelper;
import com.garrarex.android.core.http.api.ApiHttpListener;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.Conversation;
import com.garrarex.android.entity.PushMsgObject;
import com.garrarex.android.module.ConversationModule;
import com.garrarex.android.ui.activity.message.MessageActivity;
import com.garrarex.android.ui.adapter.ConversationAdapter;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab for notices; same layout handling as the private-message tab, but it has no load-more
 * paging.
 */
public class NoticeNoteFragment extends BasePagerFragment {
    private static final String TAG = NoticeNoteFragment.class.getName();
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    /**
     * Backing list shared with the adapter for the lifetime of the fragment.
     */
    private List<Conversation> conversations = new ArrayList<Conversation>();
    private PullToRefreshListView pullListView; // 下拉刷新对象
    private ConversationAdapter adapter;
    private View loadingView; // '加载中'视图

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_notice_base;
    }

    @Override
    protected void initView() {
        // The tab strip is in the activity's layout, so it is looked up on the activity rather
        // than on this fragment's view.
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) getActivity()
                .findViewById(R.id.tabs_notice);
        pullListView = (PullToRefreshListView) getView().findViewById(
                R.id.refresh_lv_paid);

        // 获取加载等待View
        loadingView = getView().findViewById(R.id.view_loading);
        // 设置空列表提示
        View emptyView = LayoutInflater.from(getAppContext()).inflate(
                R.layout.item_performance_empty, null);
        TextView emptyTextView = (TextView) emptyView
                .findViewById(R.id.list_view_empty);
        emptyTextView.setText(R.string.message_not);
        pullListView.setEmptyView(emptyView);

        // The adapter outlives view re-creation; when it already exists, the list is shown
        // directly instead of the loading view.
        if (adapter == null) {
            adapter = new ConversationAdapter(getAppContext(), conversations);
            loadingView.setVisibility(View.VISIBLE);
            pullListView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            pullListView.setVisibility(View.VISIBLE);
        }

        pullListView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getDataFromService();
            }
        });

        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Reads the item through parent.getAdapter() because the list view may wrap the
                // adapter and offset positions.
                Conversation conversation = (Conversation) parent.getAdapter()
                        .getItem(position);
                Intent conversationIntent = MessageActivity
                        .getEntranceIntent2(getActivity(),
                                GsonUtils.toJson(conversation.getPartner()));

                MessageActivity.startActivity(conversationIntent,
                        conversation.getPartner());
                getActivity().overridePendingTransition(
                        R.anim.anim_in_from_right,
                        R.anim.anim_out_to_left);
                // Marks the conversation read locally so the list updates immediately.
                conversation.getLast_message().setIs_read(true);
                adapter.notifyDataSetChanged();
                AnalyticsHelper.onEvent("clc_convrs");
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onStart() {
        super.onStart();
        getDataFromService();
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.garrarex.android.JPUSH_RECEIVED");
        // Registered on the activity; onDestroy unregisters it from the same activity.
        getActivity().registerReceiver(messageReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(messageReceiver);
    }

    @Override
    public String getTitle() {
        return AppContext.getInstance().getString(R.string.notice);
    }

    private void getDataFromService() {
        ConversationModule.getConversations(1, new ApiHttpListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                conversations.clear();
                conversations.addAll(response.<List<Conversation>>convert(new TypeToken<List<Conversation>>() {
                }.getType()));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpError error) {
                error.makeToast(getAppContext());
            }

            @Override
            public void onFinish() {
                loadingView.setVisibility(View.GONE);
                pullListView.setVisibility(View.VISIBLE);
                pullListView.onRefreshComplete();
            }
        });
    }

    /**
     * Reacts only to push payloads whose type is "new_notice"; other types are left to other
     * receivers.
     */
    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String messageString = bundle.getString(JPushInterface.EXTRA_EXTRA);
            PushMsgObject msgObject = GsonUtils.fromJson(messageString,
                    PushMsgObject.class);
            // A null parse result is skipped.
            if (msgObject != null && msgObject.getType().equals("new_notice")) {
                setTabText(true);
                getDataFromService();
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // Shows the dot when unread messages remain, then resets the count so it is not shown
        // again on the next resume.
        if (MessageHelper.getUnreadCount() > 0) {
            setTabText(true);
        } else {
            setTabText(false);
        }
        MessageHelper.clearMsgCount();
    }

    /**
     * Toggles the dot on its own tab's title, the second in MessageActivity2; skipped while the tab
     * strip is still null.
     */
    public void setTabText(boolean isNotify) {
        if (mPagerSlidingTabStrip != null) {
            TextView tv = (TextView) ((ViewGroup) mPagerSlidingTabStrip.getChildAt(0)).getChildAt(1);
            if (isNotify) {
                Drawable drawable = getResources().getDrawable(
                        R.drawable.ic_globla_tip_dot_center);
                // Bounds are required for setCompoundDrawables to draw the drawable at all.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                tv.setCompoundDrawables(null, null, drawable, null);
                tv.setCompoundDrawablePadding(4);
            } else {
                tv.setCompoundDrawables(null, null, null, null);
            }
        }
    }

}
