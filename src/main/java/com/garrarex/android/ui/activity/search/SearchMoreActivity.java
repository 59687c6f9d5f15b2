/*
 * Shows one category of search results (musicians, scenes, performances or organizers) for the
 * intent's "keyword" extra, as a paged list with pull-to-refresh. The intent's "type" extra
 * selects the title, the list the adapter wraps, the "types[]=..." query parameter and the integer
 * data type given to GetDataListener. initData loads page 1. Pulling down reloads page 1, and
 * scrolling to the bottom loads the next page unless a refresh is already showing. GetDataListener
 * clears all lists on page 1, then appends the decoded items for its type and notifies the
 * adapter. Tapping a row opens a detail or follow-target screen for that item.
 */
package com.garrarex.android.ui.activity.search;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.garrarex.android.R;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.Musician;
import com.garrarex.android.entity.Organizer;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.Scene;
import com.garrarex.android.module.MusicianSearchModule;
import com.garrarex.android.ui.activity.follow.FollowTargetActivity;
import com.garrarex.android.ui.activity.performance.PerformDetailActivity;
import com.garrarex.android.ui.adapter.SearchMoreAdapter;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.ui.extend.BaseSwipeRefreshAdapter;
import com.garrarex.android.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchMoreActivity extends BaseActivity {

    /**
     * The adapter is built around one of these list objects, so results are added and cleared in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    private List<Performance> performances = new ArrayList<>();
    private List<Musician> musicien = new ArrayList<>();
    private List<Scene> scenes = new ArrayList<>();
    private List<Organizer> organizers = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Current page, starting at 1. onSuccess reads it when the response arrives, not when the
     * request was made, to decide whether to clear the lists.
     */
    private int page = 1;
    private SearchMoreAdapter adapter;
    private String mSearchType;
    /**
     * Accepted values of the "type" extra. Every switch on that extra throws NullPointerException
     * if the extra is absent, since Java cannot switch on a null String.
     */
    private static final String STR_MUSICIAN = "MUSICIAN";
    private static final String STR_SCENE = "SCENE";
    private static final String STR_PERFORMANCE = "PERFORMANCE";
    private static final String STR_ORGANIZER = "ORGANIZER";

    /**
     * Integer codes for the same four categories, passed to SearchMoreAdapter and GetDataListener.
     */
    public static final int MUSICIAN=0;
    public static final int SCENE=1;
    public static final int PERFORMANCE=2;
    public static final int ORGANIZER=3;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.act_search_more);
    }

    @Override
    protected void initView() {

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_color);                //刷新进度条
        // Starts the refresh spinner at the top and lets it travel down to 60 dp.
        mSwipeRefreshLayout.setProgressViewOffset(false,0, AndroidUtils.dpToPx(this,60));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes onSuccess clear the lists, so a pull replaces the results
                // instead of appending to them.
                page = 1;
                search(page);
            }
        });

        initTitle();

        ListView listView = (ListView) findViewById(R.id.listview);
        // Must run before initListener, which calls a method on adapter; an unmatched type leaves
        // adapter null.
        createAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter was built on, so it matches the row
                // that was tapped.
                switch (getIntent().getStringExtra("type")){
                    case STR_PERFORMANCE:
                        Performance performance = performances.get(position);
                        Intent intent = new Intent();
                        intent.setClass(SearchMoreActivity.this, PerformDetailActivity.class);
                        intent.putExtra("performance",performance);
                        startActivity(intent);
                        break;
                    case STR_MUSICIAN:
                        Musician musician = musicien.get(position);
                        // The item's type tag and the intent's MIME type are both set to the same
                        // lowercase category name before the item is passed as "param_obj".
                        musician.set_type("musician");
                        Intent musicianIntent = new Intent(SearchMoreActivity.this,FollowTargetActivity.class);
                        musicianIntent.putExtra("param_obj",musician);
                        musicianIntent.setType("musician");
                        startActivity(musicianIntent);
                        break;
                    case STR_ORGANIZER:
                        Organizer organizer = organizers.get(position);
                        organizer.set_type("organizer");
                        Intent organizerIntent = new Intent(SearchMoreActivity.this,FollowTargetActivity.class);
                        organizerIntent.putExtra("param_obj",organizer);
                        organizerIntent.setType("organizer");
                        startActivity(organizerIntent);
                        break;
                    case STR_SCENE:
                        Scene scene = scenes.get(position);
                        scene.set_type("scene");
                        Intent sceneIntent = new Intent(SearchMoreActivity.this,FollowTargetActivity.class);
                        sceneIntent.putExtra("param_obj",scene);
                        sceneIntent.setType("scene");
                        startActivity(sceneIntent);
                        break;

                }
            }
        });

    }

    @Override
    protected void initListener() {
        adapter.setScrolledToBottomListener(new BaseSwipeRefreshAdapter.ScrolledToBottomListener() {
            @Override
            public void onScrollToBottom() {
                // The isRefreshing guard prevents overlapping page loads. For example, on page 1,
                // reaching the bottom sets page to 2 and shows the spinner, and further bottom
                // events are ignored until onFinish hides it.
                if (!mSwipeRefreshLayout.isRefreshing()) {
                    page++;
                    mSwipeRefreshLayout.setRefreshing(true);
                    search(page);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // setRefreshing(true) does not fire onRefresh, so the first load is started directly. The
        // page field is already 1, so onSuccess clears the empty lists.
        mSwipeRefreshLayout.setRefreshing(true);
        search(1);
    }
    private void createAdapter(){
        String type = getIntent().getStringExtra("type");
        switch (type){
            case STR_SCENE:
                adapter = new SearchMoreAdapter(SearchMoreActivity.SCENE,scenes,getLayoutInflater());
                break;
            case STR_ORGANIZER:
                adapter = new SearchMoreAdapter(SearchMoreActivity.ORGANIZER,organizers,getLayoutInflater());
                break;
            case STR_PERFORMANCE:
                adapter = new SearchMoreAdapter(SearchMoreActivity.PERFORMANCE,performances,getLayoutInflater());
                break;
            case STR_MUSICIAN:
                adapter = new SearchMoreAdapter(SearchMoreActivity.MUSICIAN,musicien,getLayoutInflater());
                break;
        }
    }

    /**
     * The page parameter shadows the field; callers pass the field's current value.
     */
    private void search(int page) {
        String keyword;
        int dataType = MUSICIAN;
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        keyword = intent.getStringExtra("keyword");
        switch (type) {
            case STR_MUSICIAN:
                mSearchType = "types[]=musician";
                dataType = MUSICIAN;
                break;
            case STR_SCENE:
                mSearchType = "types[]=scene";
                dataType = SCENE;
                break;
            case STR_PERFORMANCE:
                mSearchType = "types[]=performance";
                dataType = PERFORMANCE;
                break;
            case STR_ORGANIZER:
                mSearchType = "types[]=organizer";
                dataType = ORGANIZER;
                break;
        }

        // The listener carries dataType, so the response is decoded into the list that matches the
        // requested category.
        MusicianSearchModule.getData(10, page, keyword, mSearchType, new GetDataListener(this, dataType));

    }

    /**
     * Static nested listener; the activity reaches the callbacks as the parent or activity
     * argument.
     */
    private static class GetDataListener extends ApiHttpListenerEx<SearchMoreActivity> {

        private int dataType = MUSICIAN;

        public GetDataListener(SearchMoreActivity activity,int dataType) {
            super(activity);
            this.dataType = dataType;
        }

        @Override
        public void onSuccess(ApiResponse response, SearchMoreActivity parent) {

            // Clears all four lists, not only the current category's, before the first page is
            // added.
            if(parent.page==1){
                parent.performances.clear();
                parent.scenes.clear();
                parent.musicien.clear();
                parent.organizers.clear();
            }

            switch (dataType){
                case MUSICIAN:
                    // convert decodes the response body through Gson into a List<Musician>; the
                    // raw Collection cast lets addAll accept the result.
                    parent.musicien.addAll((Collection) response.convert(new TypeToken<List<Musician>>(){}.getType()));
                    break;
                case SCENE:
                    parent.scenes.addAll((Collection) response.convert(new TypeToken<List<Scene>>(){}.getType()));
                    break;
                case PERFORMANCE:
                    parent.performances.addAll((Collection) response.convert(new TypeToken<List<Performance>>(){}.getType()));
                    break;
                case ORGANIZER:
                    parent.organizers.addAll((Collection) response.convert(new TypeToken<List<Organizer>>(){}.getType()));
                    break;
            }
            parent.adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(HttpError error, SearchMoreActivity parent) {

        }

        @Override
        public void onFinish(final SearchMoreActivity activity) {
            // The spinner is hidden 1000 ms after the request finishes. isRefreshing stays true
            // until then, so scroll-triggered paging is held off for that second.
            activity.mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        }
    }

    private void initTitle() {
        // Sets the screen title to match the category; no title is set for an unrecognised type.
        switch (getIntent().getStringExtra("type")) {
            case STR_MUSICIAN:
                ((TextView) findViewById(R.id.tv_title)).setText("音乐人搜索结果");
                break;
            case STR_SCENE:
                ((TextView) findViewById(R.id.tv_title)).setText("场地搜索结果");
                break;
            case STR_PERFORMANCE:
                ((TextView) findViewById(R.id.tv_title)).setText("演出搜索结果");
                break;
            case STR_ORGANIZER:
                ((TextView) findViewById(R.id.tv_title)).setText("主办方搜索结果");
                break;

        }
    }
}
