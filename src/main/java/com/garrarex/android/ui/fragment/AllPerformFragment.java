/*
 * Shows a paged list of performances for the districts held by MainActivity3, narrowed by a kind
 * and a genre picked from two popups. doGetContent asks for one page with the current filters;
 * page 1 empties the shared list and saves its raw answer under the tag, while later pages append
 * and are started when the adapter builds its last row. initData fills both option lists from
 * saved answers on an IO thread, then from the server. Each popup view is built once and shown in
 * one shared PopupWindow; a pick stores its index and value, updates the header and reloads from
 * page 1.
 */
package com.garrarex.android.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.core.RxJava.BaseSubscriber;
import com.garrarex.android.core.cache.Cache;
import com.garrarex.android.core.cache.CacheManager;
import com.garrarex.android.core.event.extend.OnItemSingleClickListener;
import com.garrarex.android.core.http.api.ApiHttpListener;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.module.PerformanceModule;
import com.garrarex.android.ui.activity.MainActivity3;
import com.garrarex.android.ui.activity.performance.PerformDetailActivity;
import com.garrarex.android.ui.adapter.AllPerformanceAdapter;
import com.garrarex.android.ui.extend.BaseSwipeRefreshAdapter;
import com.garrarex.android.util.AndroidUtils;
import com.garrarex.android.util.CollectionUtils;
import com.garrarex.android.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 首页
 *
 */
public class AllPerformFragment extends BaseMainActivityFragment2 implements View.OnClickListener {

    /**
     * Also the cache key for the first page's raw answer, which loadPerformanceCache reads back.
     */
    private static final String TAG = "cache_" + AllPerformFragment.class.getName();

    private AllPerformanceAdapter adapter;
    private ListView mListView;
    /**
     * Built on first open from the option list as it stood then, and reused for every later open.
     */
    View popupViewkind;
    View popupViewstyle;
    /**
     * One window for both filters; getPopupWindow swaps its content view each time it is opened.
     */
    PopupWindow popupWindow;
    TextView tvFilter;

    /**
     * Entry 0 is the locally added no-filter option, so the server values start at index 1.
     */
    private ArrayList<String> kinds = new ArrayList<>();
    private ArrayList<String> genres = new ArrayList<>();
    /**
     * Indices into kinds and genres of the highlighted option; 0 means no filter.
     */
    int selected_kind_index = 0;
    int selected_style_index = 0;
    /**
     * Null while index 0 is chosen, otherwise the picked text; passed as is to the list request.
     */
    String selected_kind = null;
    String selected_genre = null;

    @Override
    public String getTitle() {
        return AppContext.getInstance().getString(R.string.all_performances);
    }

    @Override
    protected String getTagString() {
        return TAG;
    }

    @Override
    protected String getSortMode() {
        return "begin_at";
    }

    @Override
    protected int getPerPageCount() {
        return 20;
    }

    @Override
    protected BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected ListView getListView() {
        return mListView;
    }

    @Override
    public void cityChanged() {
    }

    @Override
    protected void doGetContent() {

        BaseAdapter adapter = getAdapter();
        // instanceof is also false while the adapter field is still null, before initView has
        // built it.
        if (adapter instanceof AllPerformanceAdapter) {
            ((AllPerformanceAdapter) adapter).setEmptyTip(getString(R.string.city_no_performances));
        }

        // The activity's district string is split on commas into the districts argument, so this
        // fragment must be hosted by MainActivity3.
        PerformanceModule.getPerformanceList(((MainActivity3)getActivity()).mDistrict.split(","), mPage,
                getPerPageCount(), getSortMode(), null, selected_kind, selected_genre,
                new ApiHttpListener() {

                    @Override
                    public void onSuccess(ApiResponse response) {
                        // Page 1 replaces the list; its raw answer is saved with the largest int
                        // as third argument and restored by loadPerformanceCache on the next
                        // start.
                        if (mPage == 1) {
                            performanceAll.clear();
                            CacheManager.getInstance().put(getTagString(), response.getResponse(), Integer.MAX_VALUE);
                        }
                        Type type = new TypeToken<List<Performance>>() {
                        }.getType();
                        List<Performance> performanceList = response.convert(type);
                        if (CollectionUtils.isNotEmpty(performanceList)) {
                            Log.d(getTagString(), "doGetPerformance...");
                            performanceAll.addAll(performanceList);
                        } else if (mPage > 1) {
                            mPage--;
                        }
                        getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(HttpError error) {

                        // A failed later page is rolled back the same way; page 1 is never stepped
                        // below 1.
                        if (mPage > 1) {
                            mPage--;
                        }
                        error.makeToast(getAppContext());
                    }

                    @Override
                    public void onFinish() {
                        // The spinner stays on for one second after the answer; while it shows,
                        // onScrollToBottom ignores triggers, so this also spaces out next-page
                        // loads.
                        mSwipeRefreshLayout.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }, 1 * 1000);
                    }
                });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_all;
    }

    @Override
    protected void initView() {
        View rootView = getView();
        initSwipeRefresh(rootView);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Page 1 makes onSuccess clear the list before adding the fresh rows.
                mPage = 1;
                doGetContent();
            }
        });
        View empty = LayoutInflater.from(getAppContext()).inflate(R.layout.empty_view, null);
        mListView = (ListView) rootView.findViewById(R.id.listview);
        // The header takes position 0 and has no data item, so getItemAtPosition returns null for
        // it, which the click handler checks.
        mListView.addHeaderView(empty);
        // The adapter shows performanceAll itself, so the callbacks change that list and then call
        // notifyDataSetChanged.
        adapter = new AllPerformanceAdapter(getActivity(), performanceAll);
        mListView.setAdapter(adapter);

        txtKind = (TextView) rootView.findViewById(R.id.txt_filter_kind);
        txtStyle = (TextView) rootView.findViewById(R.id.txt_filter_style);
        tvFilter = (TextView) rootView.findViewById(R.id.filter);

        setArrowStatus(false, txtKind);
        setArrowStatus(false, txtStyle);

        mSwipeRefreshLayout.setProgressViewOffset(false, 0, AndroidUtils.dpToPx(getActivity(), 60));
    }

    @Override
    protected void initListener() {
        adapter.setScrolledToBottomListener(new BaseSwipeRefreshAdapter.ScrolledToBottomListener() {

            @Override
            public void onScrollToBottom() {
                // Skips the trigger while a request runs or its spinner is still showing, so one
                // bottom row cannot start several pages.
                if (!mSwipeRefreshLayout.isRefreshing()) {
                    // Raised before the request; onSuccess and onFailure step it back when the
                    // page is empty or fails.
                    mPage++;
                    mSwipeRefreshLayout.setRefreshing(true);
                    doGetContent();
                }
            }
        });
        mListView.setOnItemClickListener(new OnItemSingleClickListener() {
            @Override
            public void onSingleClick(AdapterView<?> parent, View view, int position, long id) {
                // Null for the header row, which opens nothing.
                if (parent.getItemAtPosition(position) != null) {
                    Performance performance = (Performance) parent.getItemAtPosition(position);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PerformDetailActivity.class);
                    intent.putExtra("performance", performance);
                    getActivity().startActivity(intent);
                    AnalyticsHelper.onEvent("500_c_home_all_show");
                }
            }
        });
        txtKind.setOnClickListener(this);
        txtStyle.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Seeds both option lists from the last saved server answers off the main thread, each
        // starting with the no-filter entry.
        Observable.just(true).observeOn(Schedulers.io()).subscribe(new BaseSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                Cache cache = CacheManager.getInstance();

                String kindsStr = cache.getString("perform_kinds");
                String genresStr = cache.getString("perform_genres");

                kinds.add("全部");
                genres.add("全部");

                if(kindsStr != null)
                    kinds.addAll(GsonUtils.fromJson(kindsStr,new TypeToken<ArrayList<String>>(){}.getType()));

                if(genresStr != null)
                    genres.addAll(GsonUtils.fromJson(genresStr,new TypeToken<ArrayList<String>>(){}.getType()));
            }
        });

        // A fresh answer is saved first, then rebuilds the list from the no-filter entry; a null
        // or empty answer leaves only that entry.
        PerformanceModule.getPerformancesKinds(new ApiHttpListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                CacheManager.getInstance().put("perform_kinds", response.getResponse());

                kinds.clear();
                kinds.add("全部");
                ArrayList<String> kind = GsonUtils.fromJson(response.getResponse(),new TypeToken<ArrayList<String>>(){}.getType());

                if(kind == null || kind.size() == 0) return;

                kinds.addAll(kind);
            }

            @Override
            public void onFailure(HttpError error) { }
        });

        PerformanceModule.getPerformanceGenres(new ApiHttpListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                CacheManager.getInstance().put("perform_genres", response.getResponse());

                genres.clear();
                genres.add("全部");
                ArrayList<String> genre = GsonUtils.fromJson(response.getResponse(),new TypeToken<ArrayList<String>>(){}.getType());

                if(genre == null || genre.size() == 0) return;

                genres.addAll(genre);
            }

            @Override
            public void onFailure(HttpError error) { }
        });
    }

    @Override
    protected void loadCache() {
        loadPerformanceCache();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing also runs the window's dismiss listener, which resets both headers' arrows
        // and colours.
        if(popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    /**
     * Reloads the three header labels from current resources; a header showing a picked value gets
     * its default label back.
     */
    public void updateLanguage() {
        AppContext appContext = AppContext.getInstance();
        txtKind.setText(appContext.getString(R.string.kind));
        txtStyle.setText(appContext.getString(R.string.genre));
        tvFilter.setText(appContext.getString(R.string.filter));
    }

    @Override
    public void onClick(View v) {

        // Each header sets its open arrow, shows its popup below itself and turns red; the dismiss
        // listener undoes all three.
        switch (v.getId()) {

            case R.id.txt_filter_style:
                AnalyticsHelper.onEvent("500_c_home_all_select_genre");
                setArrowStatus(true, txtStyle);
                // Type 1 builds from genres and type 0 from kinds.
                getPopupWindow(1).showAsDropDown(v, 0, 0);
                txtStyle.setTextColor(0xffd52533);
                break;
            case R.id.txt_filter_kind:
                AnalyticsHelper.onEvent("500_c_home_all_select_kind");
                setArrowStatus(true, txtKind);
                getPopupWindow(0).showAsDropDown(v, 0, 0);
                txtKind.setTextColor(0xffd52533);
                break;
        }
    }

    /**
     * setCompoundDrawables uses the drawable's bounds as set, so the bounds are sized to its
     * minimum width and height first or nothing would be drawn.
     */
    private void setArrowStatus(boolean isOpen, TextView txt) {
        int r_id;
        if (isOpen)
            r_id = R.drawable.ic_select_arrow2;
        else
            r_id = R.drawable.ic_select_arrow1;

        Drawable drawable = getResources().getDrawable(r_id);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        txt.setCompoundDrawables(null, null, drawable, null);
        txt.setCompoundDrawablePadding(AndroidUtils.dpToPx(getActivity(),5));
    }

    private PopupWindow getPopupWindow(int type) {

        View popUpView = getPopupView(type);

        if (popupWindow == null) {
            // Created once at full parent size; only its content changes between the two filters.
            popupWindow = new PopupWindow(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        }
        popupWindow.setContentView(popUpView);
        // Focus, outside touch and a non-null background together let the back key and taps
        // outside the window close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Resets both headers, whichever one opened the window.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setArrowStatus(false, txtKind);
                setArrowStatus(false, txtStyle);

                txtKind.setTextColor(0xff4c4c4c);
                txtStyle.setTextColor(0xff4c4c4c);
            }
        });

        return popupWindow;
    }

    private View getPopupView(int type) {

        View res = null;

        ArrayList<String> data = null;
        String tag = null;

        if (type == 0) {
            // Each type is built once; later calls return the stored view.
            if (popupViewkind != null) return popupViewkind;
            data = kinds;
            tag = "kind_";
        } else {
            if (popupViewstyle != null) return popupViewstyle;

            data = genres;
            tag = "style_";
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        res = inflater.inflate(R.layout.activity_main_filter, null);
        FlowLayout flowLayout = (FlowLayout) res.findViewById(R.id.flowLayout);
        int size = data.size();
        for (int i = 0; i < size; i++) {
            TextView tv = (TextView) inflater.inflate(R.layout.text_filter, null);
            tv.setText(data.get(i));
            // Tags such as kind_3 carry the type and index, parsed back by singleClickListener and
            // found again by setSelectedFilterUI.
            tv.setTag(tag + i);
            tv.setOnClickListener(singleClickListener);
            flowLayout.addView(tv);
            FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) tv.getLayoutParams();
            layoutParams.setMargins(0, 0, AndroidUtils.dpToPx(getActivity(), 15), AndroidUtils.dpToPx(getActivity(),18));
            tv.setLayoutParams(layoutParams);
        }

        // A tap on the root view outside the options closes the window.
        res.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // The view is stored before highlighting because setSelectedFilterUI finds it through this
        // field, not through res.
        if (type == 0){
            popupViewkind = res;
            setSelectedFilterUI(true,tag+selected_kind_index);
        }else {
            popupViewstyle = res;
            setSelectedFilterUI(true,tag+selected_style_index);
        }

        return res;
    }

    View.OnClickListener singleClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String tag = (String) v.getTag();
            // The index is the text after the underscore: style_2 gives 2.
            int index = Integer.parseInt(tag.split("_")[1]);

            if (tag.startsWith("kind")) {
                // The old highlight is cleared using the stored index before the index is
                // replaced, then the tapped option is highlighted.
                setSelectedFilterUI(false, "kind_" + selected_kind_index);
                setSelectedFilterUI(true, tag);
                selected_kind_index = index;
                if (index == 0) {
                    selected_kind = null;
                    txtKind.setText(getAppContext().getString(R.string.kind));
                } else {
                    // The index picks from the current list, while the labels come from the list
                    // as it was when the view was built.
                    selected_kind = kinds.get(index);
                    txtKind.setText(selected_kind);
                }
                PerformanceModule.logSelectedFilter(txtKind.getText().toString());
                // Resets to page 1 with the new filter and scrolls the list to the top.
                doLoadFromStart();
            } else if (tag.startsWith("style")) {
                setSelectedFilterUI(false, "style_" + selected_style_index);
                setSelectedFilterUI(true, tag);
                selected_style_index = index;
                if (index == 0) {
                    selected_genre = null;
                    txtStyle.setText(getAppContext().getString(R.string.genre));
                } else {
                    selected_genre = genres.get(index);
                    txtStyle.setText(selected_genre);
                }
                PerformanceModule.logSelectedFilter(txtStyle.getText().toString());
                doLoadFromStart();
            }

            //弹出框
            txtStyle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Closes 100 ms after the tap, so the new highlight is visible briefly;
                    // dismissing also resets both headers.
                    popupWindow.dismiss();
                }
            }, 100);
        }
    };

    private void setSelectedFilterUI(boolean isSelected, String tag) {
        View view;
        // The tag prefix picks the popup, which must already be built; both callers run only once
        // it is.
        if (tag.startsWith("kind")) view = popupViewkind;
        else view = popupViewstyle;

        TextView txt = (TextView) view.findViewWithTag(tag);
        // Null when no option carries that tag, such as an index past the end of the list.
        if (txt != null) {
            if (isSelected) {
                txt.setBackgroundResource(R.drawable.perform_filter_selected);
                txt.setTextColor(Color.parseColor("#ffffff"));
            } else {
                txt.setBackgroundResource(R.drawable.perform_filter_unselect);
                txt.setTextColor(Color.parseColor("#333333"));
            }

        }
    }

    TextView txtKind, txtStyle;
}
