/*
 * Runs one keyword search as four requests, one per kind of result, and builds a single sectioned
 * list from whatever comes back. Each request asks for one row more than is shown, and its answer
 * is converted with the matching LIST_TYPES entry and stored in results. Once every request of the
 * current search has finished, showResults turns the stored lists into header, item and "more"
 * rows in the order of TYPES. If all lists are empty, the adapter's empty view is shown instead.
 * Tapping a row opens the item's detail screen, or SearchMoreActivity for a "more" row.
 */
package com.garrarex.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.garrarex.android.core.http.api.ApiHttpListener;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.R;
import com.garrarex.android.entity.Musician;
import com.garrarex.android.entity.Organizer;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.Scene;
import com.garrarex.android.entity.Target;
import com.garrarex.android.module.MusicianSearchModule;
import com.garrarex.android.ui.activity.follow.FollowTargetActivity;
import com.garrarex.android.ui.activity.performance.PerformDetailActivity;
import com.garrarex.android.ui.activity.search.SearchMoreActivity;
import com.garrarex.android.ui.adapter.SearchResultAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果: up to three performances, musicians, venues and organizers for the keyword, each
 * section with a header and, when there are more, a row opening SearchMoreActivity.
 */
public class SearchResultFragment extends Fragment {

    /**
     * One row of SearchResultAdapter; dataType picks its layout (see SearchResultAdapter).
     */
    public static class Data {
        /**
         * Holds one of the row codes from HEADER_ROWS, ITEM_ROWS or MORE_ROWS; openRow switches on
         * it.
         */
        public int dataType;
        /**
         * null for a header, the entity for an item row, and the MORE_TYPES string for a "more"
         * row.
         */
        public Object data;

        Data(int dataType, Object data) {
            this.dataType = dataType;
            this.data = data;
        }
    }

    /**
     * The number of item rows shown per section; a section that has more than this gets a "more"
     * row.
     */
    private static final int SHOWN = 3;
    // Per section: the search type, SearchMoreActivity's type, header, item and "more" row types
    // (headers 4, 5, 6, 10 are item_search_subtitle1-4: musicians, venues, performances, organizers).
    private static final String[] TYPES = {"performance", "musician", "scene", "organizer"};
    private static final String[] MORE_TYPES = {"PERFORMANCE", "MUSICIAN", "SCENE", "ORGANIZER"};
    private static final int[] HEADER_ROWS = {6, 4, 5, 10};
    private static final int[] ITEM_ROWS = {3, 0, 1, 2};
    private static final int[] MORE_ROWS = {9, 7, 8, 11};
    private static final Type[] LIST_TYPES = {new TypeToken<List<Performance>>() {}.getType(),
            new TypeToken<List<Musician>>() {}.getType(), new TypeToken<List<Scene>>() {}.getType(),
            new TypeToken<List<Organizer>>() {}.getType()};

    private List<Data> datas = new ArrayList<Data>();
    private SearchResultAdapter adapter;
    private View loadingView;
    private String keyword;
    /**
     * Bumped by each search so answers to an earlier keyword are dropped.
     */
    private int searchId;
    /**
     * Per-section lists of the current search, indexed like TYPES; null means no answer has been
     * stored.
     */
    private List<?>[] results = new List<?>[TYPES.length];
    /**
     * Counts the requests of the current search that are still unfinished; only callbacks carrying
     * the current searchId count it down.
     */
    private int pending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search_result, container, false);
        loadingView = root.findViewById(R.id.pb_search_result);
        adapter = new SearchResultAdapter(datas, inflater);
        ListView listView = (ListView) root.findViewById(R.id.lv_search_result);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on positions beyond datas are ignored.
                if (position < datas.size()) {
                    openRow(datas.get(position));
                }
            }
        });
        // SearchActivity may call search() before this view exists.
        if (keyword != null) {
            search(keyword);
        }
        return root;
    }

    public void search(String keyword) {
        this.keyword = keyword;
        if (adapter == null) {
            return;
        }
        // Captured per search so that callbacks from an earlier search can tell they are stale.
        final int id = ++searchId;
        adapter.disableEmptyView();
        adapter.clear();
        loadingView.setVisibility(View.VISIBLE);
        pending = TYPES.length;
        for (int i = 0; i < TYPES.length; i++) {
            final int section = i;
            // Reset so that a request which stores nothing cannot show the previous keyword's
            // list.
            results[i] = null;
            // One more than shown tells whether a "more" row is needed.
            MusicianSearchModule.getData(SHOWN + 1, 1, keyword, "types[]=" + TYPES[i], new ApiHttpListener() {
                @Override
                public void onSuccess(ApiResponse response) {
                    if (id == searchId) {
                        results[section] = response.convert(LIST_TYPES[section]);
                    }
                }

                @Override
                public void onFailure(HttpError error) {
                }

                @Override
                public void onFinish() {
                    // The countdown happens in onFinish, not in onSuccess. The list is built when
                    // the fourth onFinish of the current search arrives, and not at all if the
                    // fragment is no longer added.
                    if (id == searchId && --pending == 0 && isAdded()) {
                        showResults();
                    }
                }
            });
        }
    }

    private void showResults() {
        loadingView.setVisibility(View.GONE);
        datas.clear();
        for (int i = 0; i < TYPES.length; i++) {
            List<?> list = results[i];
            if (list == null || list.isEmpty()) {
                continue;
            }
            // For example, four performances give header 6, three rows of type 3 and a "more" row
            // 9 carrying "PERFORMANCE"; two performances give the header and two rows only.
            datas.add(new Data(HEADER_ROWS[i], null));
            for (int j = 0; j < list.size() && j < SHOWN; j++) {
                datas.add(new Data(ITEM_ROWS[i], list.get(j)));
            }
            if (list.size() > SHOWN) {
                datas.add(new Data(MORE_ROWS[i], MORE_TYPES[i]));
            }
        }
        if (datas.isEmpty()) {
            adapter.showEmptyView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void openRow(Data row) {
        Intent intent = new Intent();
        switch (row.dataType) {
            case 3:
                intent.setClass(getActivity(), PerformDetailActivity.class);
                intent.putExtra("performance", (Performance) row.data);
                break;
            case 0:
            case 1:
            case 2:
                // Item codes 0, 1 and 2 sit one below their TYPES index, so 0 gives "musician", 1
                // gives "scene" and 2 gives "organizer". That type is set on both the target and
                // the intent.
                String type = TYPES[row.dataType + 1];
                Target target = (Target) row.data;
                target.set_type(type);
                intent.setClass(getActivity(), FollowTargetActivity.class);
                intent.putExtra("param_obj", target);
                intent.setType(type);
                break;
            case 7:
            case 8:
            case 9:
            case 11:
                intent.setClass(getActivity(), SearchMoreActivity.class);
                intent.putExtra("type", (String) row.data);
                intent.putExtra("keyword", keyword);
                break;
            // Header rows, and any other code, open nothing.
            default:
                return;
        }
        startActivity(intent);
    }
}
