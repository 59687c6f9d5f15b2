/*
 * Circle tab of the users tied to a performance, loaded 20 per page. Each user with unread
 * messages is flagged and moved to the top. That sorting runs after every response and on every
 * resume, and it also sets the tab title with or without a red dot. Tapping a row opens that
 * user's page with the user as JSON and the performance id. A broadcast receiver for the push
 * action is registered while the tab is resumed.
 */
package com.garrarex.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.api.ApiClient;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.entity.User;
import com.garrarex.android.helper.MessageManager;
import com.garrarex.android.helper.ToastUtil;
import com.garrarex.android.ui.activity.user.UserPageActivity;
import com.garrarex.android.ui.adapter.UserAdapter;
import com.garrarex.android.ui.widget.LoadMoreListView;
import com.garrarex.android.ui.widget.OnLoadMoreListener;
import com.garrarex.android.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class CircleUserFragment extends CircleBaseFragment implements AdapterView.OnItemClickListener, OnLoadMoreListener {

	static final String TAG = CircleUserFragment.class.getName();

	private LoadMoreListView listView;

	View emptyView;

	private UserAdapter adapter;

	List<User> users = new ArrayList<User>();

	int page = 1;

    private int pageSize = 20;

	private View loadingView;

	@Override
	protected final int getLayoutId() {
		return R.layout.fragment_list;
	}

	@Override
	protected final void initViews() {
		super.initViews();

		loadingView = getView().findViewById(R.id.content_view);
        loadingView.setVisibility(View.GONE);

		listView = (LoadMoreListView) getView().findViewById(R.id.list);
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_header_circle_layout, listView, false);
		listView.addHeaderView(headerView);
		listView.setDivider(null);
		listView.setDividerHeight(0);

		emptyView = getView().findViewById(R.id.empty_view);
	}

	@Override
	protected final void bindListeners() {
		listView.setOnLoadMoreListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

	}

	@Override
	protected final void initData() {
		if (adapter == null) {
			adapter = new UserAdapter(getActivity(), users, getPerformance().getId());
		}
		listView.setAdapter(adapter);
	}

	@Override
	public final String getTitle() {
		// Attendees are interested users plus wanting users: for example, 5 + 7 gives 12.
		int attendeeCount = getPerformance().getInterestsCount() + getPerformance().getWantsCount();
		return AppContext.getInstance().getString(R.string.title_performance_user, com.tencent.b.a.h.e.c(attendeeCount));
	}

	@Override
	public final void refresh() {
		page = 1;
		requestUsers();
	}

	void handleResponse(ApiResponse response) {
		if (page == 1) {
			users.clear();
		}
		List<User> result = (List<User>) response.convert(new UserTypeToken().getType());
		if (com.tencent.b.a.h.e.b(result)) {
			users.addAll(result);
			emptyView.setVisibility(View.GONE);
		} else if (page == 1) {
			emptyView.setVisibility(View.VISIBLE);
		}
		// Sorting also notifies the adapter, so this method does not notify it directly.
		sortUsersByMessage();
	}

	private void requestUsers() {
        ApiClient.getPerformanceUsers(getPerformance().getId(), page, pageSize, new UserRequestCallback(this));
	}


    @Override
    public final void loadMore() {
        page++;
        requestUsers();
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
        if (scrollHeight == 0 && listView.getFirstVisiblePosition() > 0) return;
        // forces the listView to be on top
        listView.setSelectionFromTop(1, scrollHeight);
	}

	@Override
	public final void scrollToTop() {
		listView.smoothScrollToPositionFromTop(0, 0, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		com.tencent.b.a.h.e.onEvent("clc_other_page");
		// Nothing opens when checkAndToast returns true.
		if(ToastUtil.checkAndToast(getActivity())) {
			return;
		}

		// With a header added, the parent's adapter is a header wrapper and the position counts
		// the header. The header row carries no data, so clicking it yields null and is ignored.
		User user = (User) parent.getAdapter().getItem(position);
		if (user == null) {
			return;
		}

		Intent intent = new Intent(getActivity(), UserPageActivity.class);
		intent.putExtra("is_my_page", false);
		// The user is passed as a JSON string under user_str, alongside is_my_page set to false.
		intent.putExtra("user_str", JsonUtils.toJson(user));
		intent.putExtra("performance_id", getPerformance().getId());
		getActivity().startActivity(intent);

	}

    /**
     * Walks the list once; each user with a positive message count is flagged and moved to index
     * 0. The items shifted right by each move were already visited, so none is skipped. For [A, B,
     * C] with B and C flagged, B moves to give [B, A, C], then C moves to give [C, B, A], so later
     * flagged users end up first.
     */
    final void sortUsersByMessage() {
        boolean hasMessage = false;
        for (int i = 0; i < users.size(); i++) {
            User user = users.get(i);
            // The id is turned into a string key for the per-user message count.
            int userMsgCount = MessageManager.getUserMessageCount("" + user.getId());
            if (userMsgCount > 0) {
                user.setHasMessage(true);
                users.remove(i);
                users.add(0, user);
                hasMessage = true;
            } else {
                user.setHasMessage(false);
            }
        }
        // Needs tabStrip from initViews; the dot shows if any user was flagged.
        setTabTitle(getTitle(), hasMessage);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    private BroadcastReceiver messageReceiver = new UserMessageReceiver(this);

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(messageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sorting again on resume moves users whose counts changed while paused and updates the
        // tab dot.
        sortUsersByMessage();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.garrarex.android.JPUSH_RECEIVED");

        getActivity().registerReceiver(messageReceiver, myIntentFilter);
    }
}
