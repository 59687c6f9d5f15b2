/*
 * Keeps a persisted list of up to ten past search keywords, newest first, and shows it in a list
 * with a clear control. The list is loaded as JSON from the user config when the view is created,
 * and saveHistory writes it back after every change. New keywords arrive as SearchEvents over
 * EventBus. Registration spans onCreate to onDestroy, so keywords are recorded even while no view
 * exists. Tapping a row posts a SearchActivityEvent of type SEARCH that carries that keyword.
 */
package com.garrarex.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.entity.event.SearchEvent;
import com.garrarex.android.ui.activity.search.SearchActivity;
import com.garrarex.android.util.GsonUtils;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史: the keywords searched before, most recent first; tapping one searches it again.
 */
public class SearchFragment extends Fragment {

    private static final String KEY_HISTORY = "config_search_history";
    private static final int MAX_HISTORY = 10;

    private List<String> history = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private View clearView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search, container, false);
        String saved = Config.getUserConfig().getString(KEY_HISTORY, null);
        // The list is cleared first because the fragment's fields outlive its view. Without this,
        // a re-created view would append the saved keywords a second time.
        history.clear();
        if (StringUtils.isNotEmpty(saved)) {
            history.addAll(GsonUtils.<List<String>>fromJson(saved, new TypeToken<List<String>>() {
            }.getType()));
        }
        // The adapter wraps this same list object, so later edits to history show once
        // notifyDataSetChanged is called.
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_search_history, R.id.tv_search_history, history);
        ListView listView = (ListView) root.findViewById(R.id.lv_search_history);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchActivity.SearchActivityEvent event = new SearchActivity.SearchActivityEvent(
                        SearchActivity.SearchActivityEvent.SEARCH);
                event.searchContent = history.get(position);
                EventBus.getDefault().post(event);
            }
        });
        clearView = root.findViewById(R.id.tv_search_history_clear);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                history.clear();
                saveHistory();
            }
        });
        clearView.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * SearchActivity posts this after each search typed in the search field.
     */
    public void onEventMainThread(SearchEvent ev) {
        if (ev.getEventType() == SearchEvent.SEARCH && StringUtils.isNotEmpty(ev.search)) {
            // Removing the keyword first moves a repeated keyword to the front instead of listing
            // it twice: [a, b, c] with "b" becomes [b, a, c]. An eleventh keyword pushes out the
            // oldest one.
            history.remove(ev.search);
            history.add(0, ev.search);
            while (history.size() > MAX_HISTORY) {
                history.remove(history.size() - 1);
            }
            saveHistory();
        }
    }

    private void saveHistory() {
        Config.getUserConfig().edit().putString(KEY_HISTORY, GsonUtils.toJson(history)).commit();
        // adapter is null when an event arrives before the view exists. The list is still saved,
        // and it is read back when the view is created.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            clearView.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
