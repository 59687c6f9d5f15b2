/*
 * Shows followed performances in a SwipeRefreshLayout list paged by page. Swipe refresh, the first
 * load, each later initData and any return from the detail screen restart at page 1, and reaching
 * the bottom of the list asks for the next page. The swipe layout's refreshing state also serves
 * as the in-flight flag that stops scroll-to-bottom from sending a second request. Responses clear
 * the list on page 1 and append otherwise, and tapping a row opens the performance's detail
 * screen.
 */
package com.garrarex.android.ui.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.core.event.extend.OnItemSingleClickListener;
import com.garrarex.android.core.http.api.ApiHttpListener;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.module.FollowModule;
import com.garrarex.android.ui.activity.performance.PerformDetailActivity;
import com.garrarex.android.ui.adapter.AllPerformanceAdapter;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.ui.extend.BaseSwipeRefreshAdapter;
import com.garrarex.android.util.CollectionUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FollowPerformanceFragment extends BasePagerFragment {

	private ListView mListView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private AllPerformanceAdapter performanceAdapter;
	/**
	 * Backing list handed to the adapter; it is cleared only by a successful page-1 response.
	 */
	private List<Performance> performanceAll = new ArrayList<Performance>();
	/**
	 * 1-based page index; scroll-to-bottom adds 1, and reloads, empty later pages and failures
	 * move it back.
	 */
	private int page = 1;

	@Override
	public String getTitle() {
		return AppContext.getInstance().getString(R.string.performance);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_attention_viewpager2;
	}

	@Override
	protected void initView() {
		View root = getView();
		mListView = (ListView) root.findViewById(R.id.listview);
		mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_color);
	}

	@Override
	protected void initListener() {

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadFromStart();
			}
		});
		// list listener
		mListView.setOnItemClickListener(new OnItemSingleClickListener() {
			@Override
			public void onSingleClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// A null item at the tapped position is ignored rather than cast and sent.
				if (parent.getItemAtPosition(position) != null) {
					Performance performance = (Performance) parent.getItemAtPosition(position);
					Intent intent = new Intent();
					intent.setClass(getActivity(), PerformDetailActivity.class);
					intent.putExtra("performance", performance);
					startActivityForResult(intent, 1);
					AnalyticsHelper.onEvent("500_c_myfollow_show");
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the detail screen reloads page 1, whatever the request or result code.
		page = 1;
		getFollow();
	}

	private void loadFromStart() {
		page = 1;
		getFollow();
	}

	@Override
	protected void initData() {
		// Only the first call builds the adapter and its bottom listener; later calls reuse both.
		if (performanceAdapter == null) {
			performanceAdapter = new AllPerformanceAdapter(getActivity(), performanceAll);
			performanceAdapter.setEmptyTip(getString(R.string.no_follow_performance));
			performanceAdapter.setScrolledToBottomListener(new BaseSwipeRefreshAdapter.ScrolledToBottomListener() {
				
				@Override
				public void onScrollToBottom() {
					// Skips while a load shows as running, e.g. at page 2 a second bottom scroll
					// before the spinner hides does not jump to page 3.
					if (!mSwipeRefreshLayout.isRefreshing()) {
						page++;
						// Turning the spinner on before the request keeps the guard above closed
						// until onFinish turns it off.
						mSwipeRefreshLayout.setRefreshing(true);
						getFollow();
					}
					
				}
			});
			mListView.setAdapter(performanceAdapter);
			// The first load is posted 350 ms later with the spinner already showing.
			mListView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mSwipeRefreshLayout.setRefreshing(true);
					loadFromStart();
				}
			}, 350);
		}else {
			// Later calls re-attach the adapter and reload page 1 at once.
			mListView.setAdapter(performanceAdapter);
			loadFromStart();
		}
	}

	private void getFollow() {
		FollowModule.getFollow(page, new ApiHttpListener() {
			@Override
			public void onSuccess(ApiResponse response) {
				// The list is cleared before the rows are converted, so a page-1 response replaces
				// the list even when it is empty.
				if (page == 1) {
					performanceAll.clear();
				}

				Type type = new TypeToken<List<Performance>>() {
				}.getType();
				List<Performance> performanceList = response.convert(type);
				if (CollectionUtils.isNotEmpty(performanceList)) {
					performanceAll.addAll(performanceList);
					// The adapter is told only when rows were added or page 1 emptied the list.
					performanceAdapter.notifyDataSetChanged();
				} else {
					// An empty page undoes the increment so the next scroll asks for the same page
					// again; page never drops below 1 here. An empty first page has cleared the
					// list, so the adapter is told.
					if (page > 1) {
						page--;
					} else {
						performanceAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(HttpError error) {
				// Undoes the load-more increment on failure; a failed page-1 load stays at 1.
				if (page > 1) {
					page--;
				}
				error.makeToast(getAppContext());
			}

			@Override
			public void onFinish() {
				// The spinner, and with it the scroll-to-bottom guard, stays on for one more
				// second after the request ends.
				mSwipeRefreshLayout.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mSwipeRefreshLayout.setRefreshing(false);
					}
				}, 1000);
			}
		});
	}
}
