/*
 * Main circle tab of a performance. It shows a paged list of circle posts, 10 per request, plus an
 * optional new-message header row. Paging works as in the other circle tabs: refresh and loadMore
 * drive page, and handleResponse replaces the list on page 1 and appends after that. On each
 * resume the comment, friend-request and like counts are summed to show or hide the message row,
 * and a broadcast receiver for the push action is registered until the next pause.
 */
package com.garrarex.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.api.ApiClient;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.entity.Comment;
import com.garrarex.android.helper.MessageManager;
import com.garrarex.android.ui.adapter.CommentAdapter;
import com.garrarex.android.ui.widget.LoadMoreListView;
import com.garrarex.android.ui.widget.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 某个演出页
 */
public class CircleListFragment extends CircleBaseFragment implements OnLoadMoreListener {

    private static String TAG = CircleListFragment.class.getName();

	private LoadMoreListView listView;

    /**
     * headerView here is the new-message row. The circle header inflated in initViews is held only
     * in a local variable of the same name.
     */
    private View contentView, emptyView, headerView;

	private CommentAdapter adapter;

	private List<Comment> comments = new ArrayList<Comment>();

	int page = 1;

    private int pageSize = 10;

	@Override
    protected final int getLayoutId() {
        return R.layout.fragment_list;
    }

	@Override
    protected final void initViews() {
		super.initViews();
        contentView = getView().findViewById(R.id.content_view);
		listView = (LoadMoreListView) getView().findViewById(R.id.list);

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_header_circle_layout, listView, false);
        listView.addHeaderView(headerView);
		listView.setDivider(null);
		listView.setDividerHeight(0);

        emptyView = getView().findViewById(R.id.empty_view);

        // Inflated without a parent and kept detached until updateMessageHeader finds messages.
        this.headerView = View.inflate(getActivity(), R.layout.listview_header_new_message, null);
    }

	@Override
    protected final void bindListeners() {
        listView.setOnLoadMoreListener(this);
		listView.setOnScrollListener(this);
        headerView.setOnClickListener(new HeaderClickListener(this));
    }

	@Override
    protected final void initData() {
        if (adapter == null) {
            adapter = new CommentAdapter(getActivity(), comments, getPerformance(), TAG);
        }
        listView.setAdapter(adapter);
    }

	@Override
	public final String getTitle() {
        return AppContext.getInstance().getString(R.string.title_performance_home);
	}

	@Override
	public final void refresh() {
        page = 1;
        requestComments();
	}

	private void requestComments() {
        ApiClient.getCirclePosts(getPerformance().getId(), page, pageSize,
                new ListRequestCallback(this));
	}


    @Override
    public final void loadMore() {
        page++;
        requestComments();
    }

	public final void handleResponse(ApiResponse response) {
        if (page == 1) {
            comments.clear();
        }

        List<Comment> result = (List<Comment>) response.convert(new CommentTypeToken().getType());
        if (com.tencent.b.a.h.e.b(result)) {
            comments.addAll(result);
            contentView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            // On later pages a failed check leaves the loaded posts in place; only page 1 switches
            // to the empty view.
            if (page == 1) {
                contentView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

	}


    /**
     * Created at construction, so the receiver exists before the first onResume registers it.
     */
    private BroadcastReceiver messageReceiver = new MessageReceiver(this);

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so each pause undoes one resume.
        getActivity().unregisterReceiver(messageReceiver);
    }

    public final void updateMessageHeader() {
        // Called from onResume, which can run before initViews has created the list.
        if (listView == null) return;

        // Removed first, so repeated updates never add the row twice, and a zero total leaves it
        // out.
        listView.removeHeaderView(headerView);

        int commentCount = MessageManager.getCommentCount();
        int requestCount = MessageManager.getCount("friendship_request_count");

        int messageCount = commentCount + requestCount;
        int likeCount = MessageManager.getCount("like_count");
        // Sum of the three counters: for example, 2 comments, 1 request and 3 likes give 6, and
        // the row reads 有6条新消息.
        int totalCount = likeCount + messageCount;

        if (totalCount > 0) {
            ((TextView) headerView.findViewById(R.id.message_text)).setText("有" + totalCount + "条新消息");
            listView.addHeaderView(headerView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMessageHeader();
        // Only broadcasts with this push-received action reach the receiver.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.garrarex.android.JPUSH_RECEIVED");

        getActivity().registerReceiver(messageReceiver, myIntentFilter);
    }

	@Override
    public final void finishRefresh() {
		if (listView != null && getView() != null) {
			super.finishRefresh();
            listView.onLoadMoreComplete();
		}
	}

	@Override
	public void adjustScroll(int scrollHeight) {
        // Keeps the position when the list is scrolled and no offset is asked for; otherwise row 1
        // goes scrollHeight pixels from the top.
        if (scrollHeight == 0 && listView.getFirstVisiblePosition() > 0) return;
        // forces the circleListView to be on top
        listView.setSelectionFromTop(1, scrollHeight);
	}

	@Override
	public final void scrollToTop() {
		// The null check lets this run before the views exist.
		if (listView != null) {
			listView.smoothScrollToPositionFromTop(0, 0, 0);
		}
	}
}
