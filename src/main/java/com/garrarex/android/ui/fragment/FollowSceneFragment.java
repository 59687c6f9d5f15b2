/*
 * Shows a paged list of scenes the user follows, and switches to recommended scenes when the first
 * follow page is empty, showing the hint panel. Refresh sets page to 1 and load-more adds 1, and
 * each sends the follow or the recommendation request according to hasFollowList. The first
 * initData reads push-flagged scene ids from user config for the adapter, and every call clears
 * the stored flag, the id list and the notification after reading the flag for the tab dot.
 * Tapping a scene opens its follow screen, and a RESULT_OK return reloads from the top.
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
import com.garrarex.android.entity.Scene;
import com.garrarex.android.module.SceneModule;
import com.garrarex.android.ui.activity.follow.FollowTargetActivity;
import com.garrarex.android.ui.adapter.SceneAdapter;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.ui.widget.PullAndLoadListView;
import com.garrarex.android.util.CollectionUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FollowSceneFragment extends BasePagerFragment {

	private static final String TAG = FollowSceneFragment.class.getName();
	/**
	 * Backing list shared with the adapter; page-1 responses replace it and later pages append.
	 */
	private List<Scene> sceneList = new ArrayList<Scene>();
	private SceneAdapter sceneAdapter;
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	private PullAndLoadListView listView;
	/**
	 * Text inside the hint panel, set once in initView to the no-followed-scenes message.
	 */
	private TextView tvHint;
	private RelativeLayout actionHint;
	
	/**
	 * 1-based page index read by both requests and rolled back when a load-more fails.
	 */
	private int page = 1;
	private int per = 10;
	/**
	 * Scene ids flagged by a push, parsed in the first initData; may be null, which the click
	 * handler checks.
	 */
	private int[] notifySceneIds;

	/**
	 * True sends followed-scene requests, false sends recommendations; cleared by an empty first
	 * follow page.
	 */
	private boolean hasFollowList = true;
	@Override
	public String getTitle() {
		return AppContext.getInstance().getString(R.string.follow_scene);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_attention_viewpager;
	}

	@Override
	protected void initView() {
		// The tab strip lives in the host activity, so it is found through getActivity().
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) getActivity().findViewById(R.id.tabs);
		tvHint = (TextView)getView().findViewById(R.id.tv_hint);
		listView = (PullAndLoadListView) getView().findViewById(R.id.refresh_lv_paid);
		actionHint = (RelativeLayout)getView().findViewById(R.id.action_hint);
		
		tvHint.setText(R.string.no_follow_scene);
	}

	@Override
	protected void initListener() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Refresh restarts at page 1 for whichever list is active.
				page = 1;
				if (hasFollowList) {
					getFollowsScene();
				}else {
					getSceneRecommend();
				}
			}
		});

		listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Advanced before the request that reads it; onFailure steps it back.
				page++;
				if (hasFollowList) {
					getFollowsScene();
				}else {
					getSceneRecommend();
				}
			}
		});
		listView.setOnItemClickListener(new OnItemSingleClickListener() {

			@Override
			public void onSingleClick(AdapterView<?> parent, View view, int position,
					long id) {
				AnalyticsHelper.onEvent("500_c_myfollow_scene");
				
				Scene scene = (Scene) parent.getItemAtPosition(position);
				scene.set_type("scene");
				Intent intent = new Intent();
				intent.setClass(getActivity(), FollowTargetActivity.class);
				intent.setType("scene");
				intent.putExtra("param_obj", scene);
				// Request code 1; onActivityResult reloads only when the screen returns RESULT_OK.
				startActivityForResult(intent, 1);
				// Matching ids are set to -1, e.g. [3, 5] with scene 5 tapped becomes [3, -1].
				if (notifySceneIds != null) {
					int sceneId = Integer.valueOf(scene.getId());
					for (int i = 0; i < notifySceneIds.length; i++) {
						if (sceneId == notifySceneIds[i]) {
							notifySceneIds[i] = -1;
						}
					}
				}
				// The per-scene flag key is the prefix plus the id, e.g. scene 5 gives
				// config_push_new_scene5, and it is removed on the tap.
				String configKey = "config_push_new_scene" + scene.getId();
				Config.getUserConfig().edit().remove(configKey).commit();
				sceneAdapter.setHasFollow(hasFollowList);
				sceneAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void initData() {
		// First call only: reads the id list, builds the adapter and schedules the first load;
		// later calls just restore the hint from hasFollowList.
		if (sceneAdapter == null) {
			String jsonString = Config.getUserConfig().getString("config_push_new_scene_target", "");
			notifySceneIds = new Gson().fromJson(jsonString, int[].class);
			sceneAdapter = new SceneAdapter(getActivity(), sceneList, notifySceneIds);
			// After 400 ms the first load starts with hasFollowList forced true, so it asks for
			// followed scenes first.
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
		// Set on every call so the list view always shows this adapter.
		listView.setAdapter(sceneAdapter);
		// The dot uses the stored flag before the cleanup below removes it, so a push marks the
		// tab once.
		setTabText(getTitle(), Config.getUserConfig().getBoolean("config_push_new_scene", false));
		// init notify;
		Config.getUserConfig().edit().remove("config_push_new_scene").remove("config_push_new_scene_target").commit();
		MNotificationManager.clearNotifaction(getActivity(), "config_push_new_scene");

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK return resets to followed scenes and pulls again from the top.
		if (resultCode == Activity.RESULT_OK) {
			hasFollowList = true;
			listView.doPullFromStart();
		}
	}

	private void getFollowsScene() {
		SceneModule.getFollowsScene(page, per, new ApiHttpListener() {
			@Override
			public void onSuccess(ApiResponse response) {
				Type type = new TypeToken<List<Scene>>() {}.getType();
				List<Scene> getDataFromService = response.convert(type);
				// Only an empty first page falls back to recommendations; an empty later page
				// leaves the list as it is.
				if (CollectionUtils.isEmpty(getDataFromService)) {
					//无关注数据
					if (page == 1) {
						hasFollowList = false;
						actionHint.setVisibility(View.VISIBLE);
						getSceneRecommend();
					}
				}else {
					// Page 1 replaces the old rows only once data has arrived.
					if (page == 1) {
						sceneList.clear();
					}
					// Found follows switch back from recommendations and hide the hint panel.
					hasFollowList = true;
					actionHint.setVisibility(View.GONE);
					
					sceneList.addAll(getDataFromService);
					sceneAdapter.setHasFollow(hasFollowList);
					sceneAdapter.notifyDataSetChanged(); 
				}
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
	
	private void getSceneRecommend() {
		// Same page and page size as the follow request, so the fallback starts at recommendation
		// page 1.
		SceneModule.getScene(page, per, new ApiHttpListener() {
			@Override
			public void onSuccess(ApiResponse response) {
				Type type = new TypeToken<List<Scene>>() {}.getType();
				List<Scene> getDataFromService = response.convert(type);
				if (page == 1) {
					sceneList.clear();
				}
				sceneList.addAll(getDataFromService);
				// hasFollowList is passed as it stands; it is false on the fallback path.
				sceneAdapter.setHasFollow(hasFollowList);
				sceneAdapter.notifyDataSetChanged();
				listView.onRefreshComplete();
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
		// The label is the third child of the strip's first child, tying this fragment to that tab
		// position.
		TextView tv = (TextView) ((ViewGroup) mPagerSlidingTabStrip.getChildAt(0)).getChildAt(2);
		tv.setText(text);
		if (isNotify) {
			Drawable drawable = getResources().getDrawable(R.drawable.ic_globla_tip_dot_center);
			// setCompoundDrawables needs bounds set first, so the dot takes its minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv.setCompoundDrawables(null, null, drawable, null);
			tv.setCompoundDrawablePadding(4);
		}else {
			tv.setCompoundDrawables(null, null, null, null);
		}
	}
}
