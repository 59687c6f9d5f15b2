/*
 * Shows a paged list of organizers the user follows, and falls back to recommended organizers when
 * the first page of follows comes back empty. Pull-to-refresh sets page to 1 and load-more adds 1;
 * both send whichever request hasFollowList picks, and the follow request sets or clears that flag
 * from what the server returns. The first initData builds the adapter with push-flagged ids read
 * from user config, then deletes those config entries and the notification. Tapping an organizer
 * opens its follow screen, and a RESULT_OK return reloads from the top.
 */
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
import com.garrarex.android.core.http.api.ApiHttpListener;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.Organizer;
import com.garrarex.android.module.OrganizerModule;
import com.garrarex.android.ui.activity.follow.FollowTargetActivity;
import com.garrarex.android.ui.adapter.OrganizerAdapter;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.ui.widget.PullAndLoadListView;
import com.garrarex.android.util.CollectionUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FollowOrganizerFragment extends BasePagerFragment {

	private static final String TAG = FollowOrganizerFragment.class.getName();
	/**
	 * Backing list handed to the adapter; a page-1 response clears it and later pages append to
	 * it.
	 */
	private List<Organizer> oragranizesInfoList = new ArrayList<Organizer>();
	private OrganizerAdapter oraganizerAdapter;
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	private PullAndLoadListView listView;
	private RelativeLayout actionHint;
	/**
	 * 1-based page index read by both requests: refresh sets it to 1, load-more adds 1, and a
	 * failed load-more takes the 1 back.
	 */
	private int page = 1;
	/**
	 * Page size sent with both the follow and the recommendation request.
	 */
	private int per = 10;
	/**
	 * Organizer ids flagged by a push, parsed once in initData and shared with the adapter's
	 * constructor; it may be null, which the click handler checks.
	 */
	private int[] notifyOrganizerIds;

	/**
	 * Picks the request for refresh and load-more: true asks for followed organizers, false for
	 * recommendations after an empty first follow page.
	 */
	private boolean hasFollowList = true;

	@Override
	public String getTitle() {
		return AppContext.getInstance().getString(R.string.organizer);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_attention_viewpager;
	}

	@Override
	protected void initView() {
		// The tab strip is in the host activity's layout, not this fragment's, so it is looked up
		// through getActivity().
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) getActivity().findViewById(R.id.tabs);
		listView = (PullAndLoadListView) getView().findViewById(R.id.refresh_lv_paid);
		actionHint = (RelativeLayout)getView().findViewById(R.id.action_hint);
	}

	@Override
	protected void initListener() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh always restarts at page 1, so the response handler clears the list
				// before adding rows.
				page = 1;
				if (hasFollowList) {
					getFollowsOrganizer();
				}else {
					getOrganizerRecommend();
				}
			}
		});

		listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page is advanced before the request, which reads it; onFailure steps it
				// back.
				page++;
				if (hasFollowList) {
					getFollowsOrganizer();
				}else {
					getOrganizerRecommend();
				}
			}
		});
		listView.setOnItemClickListener(new OnItemSingleClickListener() {

			@Override
			public void onSingleClick(AdapterView<?> parent, View view, int position,
						long id) {
				
				AnalyticsHelper.onEvent("500_c_myfollow_host");
				
				Organizer organizer = (Organizer) parent.getItemAtPosition(position);
				organizer.set_type("organizer");
				Intent intent = new Intent();
				intent.setClass(getActivity(), FollowTargetActivity.class);
				intent.setType("organizer");
				intent.putExtra("param_obj", organizer);
				// Request code 1; onActivityResult reloads on RESULT_OK without checking the code.
				startActivityForResult(intent, 1);
				// Each matching entry becomes -1, e.g. ids [7, 12] with organizer 12 tapped become
				// [7, -1].
				if (notifyOrganizerIds != null) {
					int organizerId = Integer.valueOf(organizer.getId());
					for (int i = 0; i < notifyOrganizerIds.length; i++) {
						if (notifyOrganizerIds[i] == organizerId) {
							notifyOrganizerIds[i] = -1;
						}
					}
				}
				// The per-organizer push flag key is the prefix plus the id, e.g. id 12 gives
				// config_push_new_organizer12; it is removed once the organizer is opened.
				String configKey = "config_push_new_organizer" + organizer.getId();
				Config.getUserConfig().edit().remove(configKey).commit();
				oraganizerAdapter.setHasFollow(hasFollowList);
				oraganizerAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void initData() {
		// The adapter is null only on the first call; later calls keep the list and adapter and
		// just restore the hint from hasFollowList.
		if (oraganizerAdapter == null) {
			String jsonString = Config.getUserConfig().getString("config_push_new_organizer_target", "");
			notifyOrganizerIds = new Gson().fromJson(jsonString, int[].class);
			oraganizerAdapter = new OrganizerAdapter(getActivity(), oragranizesInfoList, notifyOrganizerIds);
			// The first load is posted 400 ms later and always starts from followed organizers.
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					hasFollowList = true;
					listView.doPullFromStart();
				}
			}, 400);
		}else {
			if (hasFollowList) {
				actionHint.setVisibility(View.GONE);
			}else {
				actionHint.setVisibility(View.VISIBLE);
			}
		}
		// Set on every call, so the list view gets the same adapter and rows back each time.
		listView.setAdapter(oraganizerAdapter);
		// The tab dot reflects the new-organizer flag as stored before this call; the flag, the id
		// list and the notification are then cleared, so each push shows the dot once.
		setTabText(getTitle(), Config.getUserConfig().getBoolean("config_push_new_organizer", false));
		// init notify;
		Config.getUserConfig().edit().remove("config_push_new_organizer").remove("config_push_new_organizer_target").commit();
		MNotificationManager.clearNotifaction(getActivity(), "config_push_new_organizer");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			hasFollowList = true;
			listView.doPullFromStart();
		}
	}

	/**
	 * 得到已关注的主办方的列表
	 * 
	 */
	private void getFollowsOrganizer() {
		OrganizerModule.getFollowsOrganizer(page, per, new ApiHttpListener() {
			@Override
			public void onSuccess(ApiResponse response) {
				// An anonymous TypeToken keeps the generic List<Organizer> type at runtime for the
				// conversion.
				Type type = new TypeToken<List<Organizer>>() {}.getType();
				List<Organizer> getDataFromService = response.convert(type);
				// An empty first page switches to recommendations for this and every later refresh
				// and load-more until follows are found; an empty later page changes nothing.
				if (CollectionUtils.isEmpty(getDataFromService)) {
					if (page == 1) {
						hasFollowList = false;
						//无关注数据
						actionHint.setVisibility(View.VISIBLE);
						getOrganizerRecommend();
					}
				}else {
					// The list is cleared only once data has arrived, so the old rows stay on
					// screen while page 1 loads.
					if (page == 1) {
						oragranizesInfoList.clear();
					}
					hasFollowList = true;
					//有关注数据
					actionHint.setVisibility(View.GONE);
					oragranizesInfoList.addAll(getDataFromService);
					oraganizerAdapter.setHasFollow(hasFollowList);
					oraganizerAdapter.notifyDataSetChanged(); 
				}
			}

			@Override
			public void onFailure(HttpError error) {
				// A failed load-more is asked for again by the next one.
				if (page > 1) {
					page--;
				}
				error.makeToast(getActivity());
			}

			@Override
			public void onFinish() {
				// Stops the pull or load-more indicator when the request ends.
				listView.onRefreshComplete();
			}
		});
	}
	
	private void getOrganizerRecommend() {
		// Uses the same page and page size, so the fallback from an empty first follow page asks
		// for recommendation page 1.
		OrganizerModule.getOrganizer(page, per, new ApiHttpListener() {
			@Override
			public void onSuccess(ApiResponse response) {
				Type type = new TypeToken<List<Organizer>>() {}.getType();
				List<Organizer> getDataFromService = response.convert(type);
				if (page == 1) {
					oragranizesInfoList.clear();
				}
				oragranizesInfoList.addAll(getDataFromService);
				// hasFollowList is passed as it stands; it is false whenever this runs through the
				// fallback.
				oraganizerAdapter.setHasFollow(hasFollowList);
				oraganizerAdapter.notifyDataSetChanged();
				//推荐数据
				actionHint.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(HttpError error) {
				// A failed load-more is asked for again by the next one.
				if (page > 1) {
					page--;
				}
				error.makeToast(getAppContext());
			}

			@Override
			public void onFinish() {
				listView.onRefreshComplete();
			}
		});
	}

	public void setTabText(String text, boolean isNotify) {
		// The label is the fourth child of the strip's first child, so this fragment depends on
		// sitting at that tab position.
		TextView tv = (TextView) ((ViewGroup) mPagerSlidingTabStrip.getChildAt(0)).getChildAt(3);
		tv.setText(text);
		if (isNotify) {
			Drawable drawable = getResources().getDrawable(R.drawable.ic_globla_tip_dot_center);
			// setCompoundDrawables draws nothing without bounds, so the dot is sized to its
			// minimum width and height.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv.setCompoundDrawables(null, null, drawable, null);
			tv.setCompoundDrawablePadding(4);
		}else {
			// Without a flag the right drawable is removed, so an earlier dot does not stay.
			tv.setCompoundDrawables(null, null, null, null);
		}
	}
}
