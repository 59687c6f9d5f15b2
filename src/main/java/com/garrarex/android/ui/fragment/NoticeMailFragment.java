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
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
import com.garrarex.android.ui.widget.PullAndLoadListView;
import com.garrarex.android.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab holding the private-message conversation list; pages of conversations are fetched from
 * ConversationModule and a push broadcast triggers a reload.
 */
public class NoticeMailFragment extends BasePagerFragment {
    private static final String TAG = NoticeMailFragment.class.getName();
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    /**
     * Backing list shared with the adapter; it is cleared and appended in place so the adapter
     * keeps the same reference.
     */
    private List<Conversation> conversations = new ArrayList<Conversation>();
    private PullAndLoadListView pullListView; // 下拉刷新对象
    private ConversationAdapter adapter;
    private View loadingView; // '加载中'视图
    /**
     * Page number of the most recent request; pull-to-refresh sets it to 1 and each load-more adds
     * 1.
     */
    private int mPage = 1;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_notice_mail;
    }

    @Override
    protected void initView() {
        // The tab strip belongs to the hosting activity's layout, not this fragment's view, so it
        // is looked up on the activity.
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) getActivity()
                .findViewById(R.id.tabs_notice);
        pullListView = (PullAndLoadListView) getView().findViewById(
                R.id.pull_to_refresh_view);
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 获取加载等待View
        loadingView = getView().findViewById(R.id.view_loading);
        // 设置空列表提示
        View emptyView = LayoutInflater.from(getAppContext()).inflate(
                R.layout.item_notice_empty, null);
        TextView emptyTextView = (TextView) emptyView
                .findViewById(R.id.list_view_empty);
        emptyTextView.setText(R.string.message_not);
        pullListView.setEmptyView(emptyView);

        // The adapter survives view re-creation; when one already exists its data is already
        // loaded, so the list is shown at once instead of the loading view.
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
                // A pull from the top restarts paging so the response replaces the list instead of
                // appending to it.
                mPage = 1;
                getDataFromService(mPage);
            }
        });

        pullListView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request, so each load-more asks for the next
                // page after the last one requested.
                mPage++;
                getDataFromService(mPage);
            }
        });
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The item comes from parent.getAdapter() rather than the field because the list
                // view may wrap the adapter, which shifts positions.
                Conversation conversation = (Conversation) parent.getAdapter().getItem(position);
                Intent conversationIntent = MessageActivity.getEntranceIntent2(getActivity(),
                        GsonUtils.toJson(conversation.getPartner()));

                MessageActivity.startActivity(conversationIntent, conversation.getPartner());
                getActivity().overridePendingTransition(
                        R.anim.anim_in_from_right,
                        R.anim.anim_out_to_left);
                // The conversation is marked read locally so its unread state clears at once
                // without waiting for a reload.
                conversation.getLast_message().setIs_read(true);
                adapter.notifyDataSetChanged();
                AnalyticsHelper.onEvent("500_c_msg_convrs");
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is reloaded every time the fragment becomes visible again.
        mPage = 1;
        getDataFromService(mPage);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.garrarex.android.JPUSH_RECEIVED");
        // Registered against the activity, so it must be unregistered on the same activity in
        // onDestroy.
        getActivity().registerReceiver(messageReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(messageReceiver);
    }

    @Override
    public String getTitle() {
        return AppContext.getInstance().getString(R.string.private_message);
    }

    private void getDataFromService(final int page) {
        ConversationModule.getConversations(page,
                new ApiHttpListener() {

                    @Override
                    public void onSuccess(ApiResponse response) {
                        Log.e(TAG, "response:" + response.getResponse());
                        List<Conversation> conversations = response
                                .convert(new TypeToken<List<Conversation>>() {
                                }
                                        .getType());
                        // Only page 1 replaces the list; any other page value appends to the
                        // existing conversations.
                        if (page == 1) {
                            NoticeMailFragment.this.conversations.clear();
                        }
                        NoticeMailFragment.this.conversations.addAll(
                                conversations);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(HttpError error) {
                        error.makeToast(getAppContext());
                    }

                    @Override
                    public void onFinish() {
                        // Runs on success and failure alike, so the loading view and refresh
                        // spinner never stay stuck.
                        loadingView.setVisibility(View.GONE);
                        pullListView.setVisibility(View.VISIBLE);
                        pullListView.onRefreshComplete();
                    }
                });
    }

    /**
     * Listens for the app-wide push broadcast and reacts only to payloads whose type is
     * "new_message".
     */
    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String messageString = bundle.getString(JPushInterface.EXTRA_EXTRA);
            PushMsgObject msgObject = GsonUtils.fromJson(messageString,
                    PushMsgObject.class);
            // A null result from parsing the push extra is ignored.
            if (msgObject != null && msgObject.getType().equals("new_message")) {
                setTabText(true);
                mPage = 1;
                getDataFromService(mPage);
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // Shows the dot while the unread count is positive, then resets the count so the next
        // resume starts from zero.
        if (MessageHelper.getUnreadCount() > 0) {
            setTabText(true);
        } else {
            setTabText(false);
        }
        MessageHelper.clearMsgCount();
    }

    /**
     * Adds or removes a small dot drawable to the right of the first tab's title; does nothing
     * before the tab strip is found.
     */
    public void setTabText(boolean isNotify) {
        if (mPagerSlidingTabStrip != null) {
            TextView tv = (TextView) ((ViewGroup) mPagerSlidingTabStrip.getChildAt(0)).getChildAt(0);
            if (isNotify) {
                Drawable drawable = getResources().getDrawable(
                        R.drawable.ic_globla_tip_dot_center);
                // setCompoundDrawables draws nothing unless bounds are set, so they are taken from
                // the drawable's minimum size.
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
