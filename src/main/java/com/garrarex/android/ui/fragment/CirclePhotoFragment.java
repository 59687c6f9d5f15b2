/*
 * Circle tab listing a performance's photos, twelve per request. refresh starts again at page 1
 * and loadMore moves to the next page. handleResponse converts the result, replaces the photos on
 * page 1 or appends later pages, and toggles only the empty view. The adapter and photo list are
 * kept when the view is rebuilt.
 */
package com.garrarex.android.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.api.ApiClient;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.entity.Photo;
import com.garrarex.android.ui.adapter.PhotoAdapter;
import com.garrarex.android.ui.widget.LoadMoreListView;
import com.garrarex.android.ui.widget.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class CirclePhotoFragment extends CircleBaseFragment implements OnLoadMoreListener{

	private static final String TAG = CirclePhotoFragment.class.getName();
	
	private LoadMoreListView listView;
	
	View emptyView;

	PhotoAdapter adapter;

	List<Photo> photos = new ArrayList<Photo>();

	int page = 1;

    /**
     * Twelve per page, where the comment and post tabs use 10.
     */
    private int pageSize = 12;

	private View loadingView;

	@Override
	protected final int getLayoutId() {
		return R.layout.fragment_list;
	}

	@Override
	protected final void initViews() {
		super.initViews();
		// content_view is hidden at setup, and handleResponse in this class does not change it.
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
	}

	@Override
	protected final void initData() {
		if (adapter == null) {
			adapter = new PhotoAdapter(getActivity(), photos, getPerformance(), TAG);
		}
		listView.setAdapter(adapter);
	}

	@Override
	public final String getTitle() {
		// Here the title count is the photo count alone.
		int photoCount = getPerformance().getPhotosCount();
		return AppContext.getInstance().getString(R.string.title_performance_photo, com.tencent.b.a.h.e.c(photoCount));
	}

	@Override
	public final void refresh() {
		page = 1;
        requestPhotos();
	}

	void handleResponse(ApiResponse response) {
		// Converted before the page-1 clear; the order has no effect, since the clear only touches
		// photos.
		List<Photo> result = (List<Photo>) response.convert(new PhotoTypeToken().getType());
		if (page == 1) {
			photos.clear();
		}
		if (com.tencent.b.a.h.e.b(result)) {
			photos.addAll(result);
			emptyView.setVisibility(View.GONE);
		} else if (page == 1) {
			emptyView.setVisibility(View.VISIBLE);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void requestPhotos() {

        ApiClient.getPerformancePhotos(getPerformance().getId(), page, pageSize,
                new PhotoRequestCallback(this));
	}


    @Override
    public final void loadMore() {
        // Incremented before the request, so page 1 is followed by page 2.
        page++;
        requestPhotos();
    }

	@Override
	public final void finishRefresh() {
		if (listView != null && getView() != null) {
			super.finishRefresh();
			listView.onLoadMoreComplete();
		}
	}


	@Override
	public final void scrollToTop() {
		listView.smoothScrollToPositionFromTop(0, 0, 0);
	}

    @Override
    public void adjustScroll(int scrollHeight) {
        // When the header has scrolled off and no offset is asked for, the position is kept;
        // otherwise row 1 is placed scrollHeight pixels from the top.
        if (scrollHeight == 0 && listView.getFirstVisiblePosition() > 0) return;
        // forces the listView to be on top
        listView.setSelectionFromTop(1, scrollHeight);
    }
}
