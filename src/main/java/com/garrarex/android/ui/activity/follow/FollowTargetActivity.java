/*
 * Shows one target (a musician, organizer or scene) with a header of name, avatar and blurred
 * banner, a follow checkbox, and a pull-to-refresh list of its performances that loads further
 * pages on scrolling down. The intent's type string picks the module for the performance and
 * follow calls, and the serializable "param_obj" extra supplies the Target whose id every request
 * uses. Each initData call fetches the target info and the performances for the current page. The
 * refresh spinner doubles as the busy flag that stops page loads from overlapping.
 */
package com.garrarex.android.ui.activity.follow;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.event.extend.OnItemSingleClickListener;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.core.http.api.ApiHttpListener;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.Musician;
import com.garrarex.android.entity.Organizer;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.Scene;
import com.garrarex.android.entity.Target;
import com.garrarex.android.module.MusicianModule;
import com.garrarex.android.module.OrganizerModule;
import com.garrarex.android.module.SceneModule;
import com.garrarex.android.module.TargetModule;
import com.garrarex.android.ui.activity.performance.PerformDetailActivity;
import com.garrarex.android.ui.adapter.AllPerformanceAdapter;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.ui.extend.BaseSwipeRefreshAdapter;
import com.garrarex.android.util.CollectionUtils;
import com.garrarex.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FollowTargetActivity extends BaseActivity {

    private static final String TAG = FollowTargetActivity.class.getName();

    private ImageView ivBanner;
    private ImageView ivBannerBg;
    private TextView tvTitle;
    private CheckBox cbFollow;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView listView;
    private Button titleBack;
    private AllPerformanceAdapter performanceAdapter;
    /**
     * Next page to request, starting at 1; the refresh listener resets it, the bottom-scroll
     * listener raises it and a failed load lowers it again.
     */
    private int page = 1;
    private List<Performance> performanceAll = new ArrayList<Performance>();
    /**
     * Codes for the target's type string, used by handleDataFromService to choose the entity to
     * convert; 0 means no type matched.
     */
    private static final int CHECK_IS_FOLLOWING_MUSICAN = 1;
    private static final int CHECK_IS_FOLLOWING_SCENE = 2;
    private static final int CHECK_IS_FOLLOWING_ORGANIZER = 3;

    @Override
    protected void beforeInitView() {
        this.setContentView(R.layout.activity_follow_musicians);
        this.rename = true;

    }

    @Override
    protected void initView() {

        titleBack = (Button) findViewById(R.id.action_back);

        // Inflated without a parent and added as the list header, so it scrolls with the list and
        // takes adapter position 0.
        View header = LayoutInflater.from(this).inflate(R.layout.act_followtarget_header, null);
        ivBanner = (ImageView) header.findViewById(R.id.iv_banner);
        ivBannerBg = (ImageView) header.findViewById(R.id.iv_banner_bg);
        tvTitle = (TextView) header.findViewById(R.id.tv_title);

        cbFollow = (CheckBox) findViewById(R.id.cb_follow);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        listView = (ListView) findViewById(R.id.list_view);

        listView.addHeaderView(header);
        performanceAdapter = new AllPerformanceAdapter(this, performanceAll);
        performanceAdapter.setEmptyTip(getString(R.string.no_performance));
        listView.setAdapter(performanceAdapter);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_color);

    }

    @Override
    protected void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, and the success handler clears the old items only
                // when page is 1.
                page = 1;
                initData();
            }
        });
        // Turned on before the first load so the spinner appears, and because isRefreshing is then
        // true, the bottom-scroll listener cannot start a second load until the first one
        // finishes.
        mSwipeRefreshLayout.setRefreshing(true);

        performanceAdapter.setScrolledToBottomListener(new BaseSwipeRefreshAdapter.ScrolledToBottomListener() {
            @Override
            public void onScrollToBottom() {
                // A page is requested only when no load is running. Example: at page 2, reaching
                // the bottom sets page 3 and loads it, and further scrolls are ignored until
                // onFinish clears the spinner.
                if (!mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(true);
                    page++;
                    initData();
                }
            }
        });

        listView.setOnItemClickListener(new OnItemSingleClickListener() {
            @Override
            public void onSingleClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (performanceAll.size() == 0 || position == 0) {
                    return;
                }
                Performance performance = (Performance) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.setClass(FollowTargetActivity.this, PerformDetailActivity.class);
                intent.putExtra("performance", performance);
                startActivity(intent);
            }
        });

        cbFollow.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The checkbox has already toggled by the time the click fires, so isChecked is
                // the state the user asked for.
                boolean isChecked = cbFollow.isChecked();
                if (AppContext.getInstance().getLoginUser() == null) {
                    // A user who is not logged in cannot follow, so the box is forced back to
                    // unchecked after the login prompt and no request is sent.
                    UIHelper.showLoginDialog(FollowTargetActivity.this);
                    cbFollow.setChecked(false);
                    return;
                }
                if (isChecked) {
                    doFollow();
                } else {
                    doUnfollow();
                }
                // Set after either a follow or an unfollow so the caller can tell the follow state
                // may have changed.
                FollowTargetActivity.this.setResult(RESULT_OK);
            }
        });

    }

    @Override
    protected void initData() {
        // The target info is fetched again on every call, including each next page, and each fetch
        // sets the checkbox again from the server's answer.
        doGetTargetInfo();
        Target target = (Target) getIntent().getSerializableExtra("param_obj");
        String type = getIntent().getType();
        HttpListener<ApiResponse> httpListener = new ApiHttpListener() {
            @Override
            public void onSuccess(ApiResponse response) {

                List<Performance> performanceList = response.convert(new TypeToken<List<Performance>>() {

                }.getType());

                // A null or empty list leaves the shown items untouched, even on page 1.
                if(CollectionUtils.isNotEmpty(performanceList)){

                    if (page == 1) {
                        performanceAll.clear();
                    }

                    Log.e("add", response.getResponse());
                    Log.e("add", "page " + page);
                    performanceAll.addAll(performanceList);
                    performanceAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpError error) {
                // Undoes the page++ from the bottom-scroll listener so the next attempt asks for
                // the same page again; a failed first page stays at 1.
                if (page > 1) {
                    page--;
                }
                error.makeToast(getAppContext());
            }

            @Override
            public void onFinish() {
                // The spinner is cleared one second late, which also keeps the bottom-scroll guard
                // closed for that second after each load.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        };

        // The intent type picks the module, and each module is given the same target id and the
        // current page.
        if (StringUtils.equals(type, "musician")) {
            ActivityReName = "MusicianActivity";
            MusicianModule.getPerformances(target.getId(), page, httpListener);
        } else if (StringUtils.equals(type, "organizer")) {
            OrganizerModule.getPerformances(target.getId(), page, httpListener);
            ActivityReName = "OrganizerActivity";
        } else if (StringUtils.equals(type, "scene")) {
            ActivityReName = "SceneActivity";
            SceneModule.getPerformances(target.getId(), page, httpListener);
        }
    }

    private void doGetTargetInfo() {
        final Target target = (Target) getIntent().getSerializableExtra("param_obj");

        // Uses the Target's own type here, while initData and the follow calls use the intent's
        // type string.
        TargetModule.getTargetInfo(target.getId(), target.get_type(), new ApiHttpListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                int type = 0;
                if (StringUtils.equals(target.get_type(), "musician")) {
                    type = CHECK_IS_FOLLOWING_MUSICAN;
                } else if (StringUtils.equals(target.get_type(), "organizer")) {
                    type = CHECK_IS_FOLLOWING_ORGANIZER;
                } else if (StringUtils.equals(target.get_type(), "scene")) {
                    type = CHECK_IS_FOLLOWING_SCENE;
                }
                handleDataFromService(response, type);
                Log.e(TAG, response.getResponse());
            }

            @Override
            public void onFailure(HttpError error) {
                error.makeToast(FollowTargetActivity.this);
            }
        });
    }

    /**
     * Converts the same response twice: first into the typed entity chosen by followType, then
     * into a Target for the header. The final if/else sets the checkbox both ways from that
     * Target, so the Target's following flag decides the state shown, whatever the switch set.
     */
    private void handleDataFromService(ApiResponse response, int followType) {

        switch (followType) {
            case CHECK_IS_FOLLOWING_MUSICAN:
                Musician musician = response.convert(Musician.class);
                if (musician != null && musician.isFollowing()) {
                    cbFollow.setChecked(true);
                }
                break;
            case CHECK_IS_FOLLOWING_SCENE:
                Scene scene = response.convert(Scene.class);
                if (scene != null && scene.isFollowing()) {
                    cbFollow.setChecked(true);
                }
                break;
            case CHECK_IS_FOLLOWING_ORGANIZER:
                Organizer oraganizer = response.convert(Organizer.class);
                if (oraganizer != null && oraganizer.isFollowing()) {
                    cbFollow.setChecked(true);
                }
                break;
            default:
                break;
        }

        Target target = response.convert(Target.class);
        titleBack.setText(target.getName());
        tvTitle.setText(target.getName());

        GImageLoader.getInstance().displayImage(target.getAvatars().getOrigin(), new ImageViewAware(ivBanner));
        // blurred copy of the avatar as banner background
        GImageLoader.getInstance().displayImage(StringUtils.appendString(target.getAvatars().getOrigin(), "?imageMogr2/blur/30x20"), ivBannerBg);

        if (target.isFollowing()) {
            cbFollow.setChecked(true);
        } else {
            cbFollow.setChecked(false);
        }
    }

    /**
     * Each type sends its own analytics event before the follow request; doUnfollow sends none.
     */
    private void doFollow() {
        String type = getIntent().getType();
        if (StringUtils.equals(type, "musician")) {
            AnalyticsHelper.onEvent("500_c_musician_follow");
            doGetMusicianFollow();
        } else if (StringUtils.equals(type, "scene")) {
            AnalyticsHelper.onEvent("500_c_scene_follow");
            doGetSceneFollow();
        } else if (StringUtils.equals(type, "organizer")) {
            AnalyticsHelper.onEvent("500_c_host_follow");
            doGetOrganizerFollow();
        }
    }

    private void doUnfollow() {
        String type = getIntent().getType();
        if (StringUtils.equals(type, "musician")) {
            doGetMusicianUnFollow();
        } else if (StringUtils.equals(type, "scene")) {
            doGetSceneUnFollow();
        } else if (StringUtils.equals(type, "organizer")) {
            doGetOrganizerUnFollow();
        }
    }

    /**
     * The request is sent with no listener, so its result is never seen and the checkbox keeps the
     * user's choice whatever the server answers; setFollowing then marks the Target read from the
     * intent as followed.
     */
    private void doGetMusicianFollow() {
        Target musician = (Target) getIntent().getSerializableExtra("param_obj");
        MusicianModule.follow(musician.getId(), null);
        musician.setFollowing(true);
    }

    /**
     * Sent with no listener like the follow call, after which the intent's Target is marked as not
     * followed.
     */
    private void doGetMusicianUnFollow() {
        Target musician = (Target) getIntent().getSerializableExtra("param_obj");
        MusicianModule.unFollow(musician.getId(), null);
        musician.setFollowing(false);
    }

    /**
     * Same pattern as doGetMusicianFollow, through SceneModule.
     */
    private void doGetSceneFollow() {
        Target scene = (Target) getIntent().getSerializableExtra("param_obj");
        SceneModule.follow(scene.getId(), null);
        scene.setFollowing(true);
    }

    /**
     * Same pattern as doGetMusicianUnFollow, through SceneModule.
     */
    private void doGetSceneUnFollow() {
        Target scene = (Target) getIntent().getSerializableExtra("param_obj");
        SceneModule.unFollow(scene.getId(), null);
        scene.setFollowing(false);
    }

    /**
     * Same pattern as doGetMusicianFollow, through OrganizerModule, with the id logged first.
     */
    private void doGetOrganizerFollow() {
        Target organizer = (Target) getIntent().getSerializableExtra("param_obj");
        Log.e(TAG, organizer.getId());
        OrganizerModule.follow(organizer.getId(), null);
        organizer.setFollowing(true);
    }

    /**
     * Same pattern as doGetMusicianUnFollow, through OrganizerModule, with the id logged first.
     */
    private void doGetOrganizerUnFollow() {
        Target organizer = (Target) getIntent().getSerializableExtra("param_obj");
        Log.e(TAG, organizer.getId());
        OrganizerModule.unFollow(organizer.getId(), null);
        organizer.setFollowing(false);
    }
}
