/*
 * Paged list of the comments on a performance, shown as one circle tab. refresh resets to page 1
 * and loadMore moves to the next page; both send a request of 10 whose callback is given this
 * fragment. handleResponse replaces the list on page 1, appends on later pages, and switches
 * between the content and empty views. The adapter and the comment list are kept across view
 * rebuilds.
 */
package com.garrarex.android.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.api.ApiClient;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.entity.Comment;
import com.garrarex.android.ui.adapter.CommentAdapter;
import com.garrarex.android.ui.widget.LoadMoreListView;
import com.garrarex.android.ui.widget.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class CircleCommentFragment extends CircleBaseFragment implements OnLoadMoreListener {

	public static final String TAG = CircleCommentFragment.class.getName();
	
	private LoadMoreListView listView;
	
	View emptyView, contentView;

	CommentAdapter adapter;

	List<Comment> comments = new ArrayList<Comment>();

	/**
	 * 1-based. loadMore increments it before each request, so pages go 1, 2, 3 until refresh sets
	 * it back to 1.
	 */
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

		// Inflated against the list without attaching, so it gets list layout params; as a header
		// it occupies row 0.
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
	}

	@Override
	protected final void initData() {
		// Created once, so a rebuilt view reattaches the same adapter and comments.
		if (adapter == null) {
			adapter = new CommentAdapter(getActivity(), comments, getPerformance(), TAG);
		}
		listView.setAdapter(adapter);
	}

	@Override
	public final String getTitle() {
		// Comments minus photos: for example, 30 comments of which 12 are photos gives 18.
		int commentCount = getPerformance().getCommentsCount() - getPerformance().getPhotosCount();
		return AppContext.getInstance().getString(R.string.title_performance_comments, com.tencent.b.a.h.e.c(commentCount));
	}

	@Override
	public final void refresh() {
		page = 1;
        requestComments();
	}

	void handleResponse(ApiResponse response) {
		// Page 1 is a fresh load, so the old items are dropped before the result is added.
		if (page == 1) {
			comments.clear();
		}
		List<Comment> result = (List<Comment>) response.convert(new CircleCommentTypeToken().getType());
		if (com.tencent.b.a.h.e.b(result)) {
			comments.addAll(result);
			contentView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else if (page == 1) {
			contentView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void requestComments() {
        ApiClient.getPerformanceComments(getPerformance().getId(), page, pageSize,

				new CommentRequestCallback(this));
	}

    @Override
    public final void loadMore() {
        page++;
        requestComments();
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
        // When the header has scrolled off and no offset is asked for, the position is kept.
        // Otherwise row 1, the first row after the header, is placed scrollHeight pixels from the
        // top.
        if (scrollHeight == 0 && listView.getFirstVisiblePosition() > 0) return;
        // forces the listView to be on top
        listView.setSelectionFromTop(1, scrollHeight);
	}

	@Override
	public final void scrollToTop() {
		listView.smoothScrollToPositionFromTop(0, 0, 0);
	}


}
