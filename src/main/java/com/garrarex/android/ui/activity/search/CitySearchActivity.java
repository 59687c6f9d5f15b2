/*
 * Lets the user pick a city from a list that is filtered as they type. initData parses a JSON map
 * from city name to English name. filledData turns each entry into a SortModel whose section
 * letter comes from the English name. Each edit first runs onTextChanged, which filters and sorts
 * matches into the adapter, then afterTextChanged, which can override the visibility just set.
 * Picking a row returns its name under "result" with result code 66 and finishes, hiding the soft
 * keyboard.
 */
package com.garrarex.android.ui.activity.search;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.ui.widget.sortlist.ClearEditText;
import com.garrarex.android.ui.widget.sortlist.OnSectionChangeListener;
import com.garrarex.android.ui.widget.sortlist.PinyinComparator;
import com.garrarex.android.ui.widget.sortlist.SortAdapter;
import com.garrarex.android.ui.widget.sortlist.SortModel;
import com.garrarex.android.util.JsonUtils;
import com.garrarex.android.util.ScreenUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CitySearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, OnSectionChangeListener {
    private static String TAG = CitySearchActivity.class.getName();
    ClearEditText searchEdit;
    private TextView emptyText;
    private ImageView backButton;
    private View cancelView;
    private FrameLayout resultLayout;
    private ListView listView;
    private SortAdapter cityAdapter;
    private PinyinComparator pinyinComparator;
    /**
     * Holds every city; the adapter is built on it, and an empty search shows it in map iteration
     * order, unsorted.
     */
    private List<SortModel> cities = new ArrayList<SortModel>();
    /**
     * Keyed by display name, with the English name as value.
     */
    private Map<String, String> cityMap = new HashMap<String, String>();

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_city_search);
    }



    @Override
    protected void initData() {
        try {
            // e.e(this) supplies the JSON text; an IOException prints its trace and leaves cities
            // empty.
            cityMap = (Map<String, String>) JsonUtils.fromJson(com.tencent.b.a.h.e.e(this),
                    new CityMapType().getType());
            List<SortModel> sortModels = filledData(cityMap);
            cities.addAll(sortModels);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // Builds the sortable city list; the section letter comes from the English name
    private List<SortModel> filledData(Map<String, String> data) {
        List<SortModel> sortModels = new ArrayList<SortModel>();
        for (String name : data.keySet()) {
            SortModel sortModel = new SortModel();
            sortModel.setName(name);
            sortModel.setEng_name(data.get(name));
            // Each English name must be non-empty, because substring(0, 1) throws otherwise; e.g.
            // "Beijing" gives "B" and "1st" gives "#".
            String letter = sortModel.getEng_name().substring(0, 1).toUpperCase();
            if (letter.matches("[A-Z]")) {
                sortModel.setSort_letters(letter.toUpperCase());
            } else {
                sortModel.setSort_letters("#");
            }
            sortModels.add(sortModel);
        }
        return sortModels;
    }

    @Override
    protected void initListener() {

        listView.setOnItemClickListener(this);
        searchEdit.addTextChangedListener(this);
        cancelView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.ordinary_listview);
        cityAdapter = new SortAdapter(this, cities);
        listView.setAdapter(cityAdapter);
        cancelView = findViewById(R.id.btn_cancel);
        resultLayout = (FrameLayout) findViewById(R.id.content_container);
        resultLayout.setVisibility(View.GONE);
        backButton = (ImageView) findViewById(R.id.btn_back);
        pinyinComparator = new PinyinComparator();
        searchEdit = (ClearEditText) findViewById(R.id.et_city_search);
        emptyText = (TextView) findViewById(R.id.tv_no_result);
        searchEdit.setClickable(false);
        // DelayedFocusTask runs 500 ms later on a Handler created on this thread's looper.
        new Handler().postDelayed(new DelayedFocusTask(this), 500);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            this.finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (v == cancelView) {
            this.finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is looked up by its item id rather than its position, so the adapter's ids must
        // index its current list.
        String city = cityAdapter.getSortModel((int) id).getName();
        Log.e(TAG, city);
        Intent intent = new Intent();
        intent.putExtra("result", city);
        // Callers must check for result code 66 and read the city name under "result".
        setResult(66, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the soft keyboard after the base finish runs.
        ScreenUtil.hideSoftInput(this);
    }

    @Override
    public AppContext getAppContext() {
        return super.getAppContext();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String keyword = s.toString();
        List<SortModel> filterResults = new ArrayList<SortModel>();

        if (TextUtils.isEmpty(keyword)) {
            // An empty keyword uses the full cities list itself, not a copy.
            filterResults = cities;
        } else {
            filterResults.clear();
            for (SortModel sortModel : cities) {
                // A city matches when its name contains the keyword as typed, or its English name
                // contains it ignoring case; e.g. "bei" matches "Beijing".
                if (sortModel.getName().indexOf(s.toString()) != -1
                        || sortModel.getEng_name().toLowerCase().contains(s.toString().toLowerCase())) {
                    filterResults.add(sortModel);
                }
            }
            // 根据a-z进行排序
            Collections.sort(filterResults, pinyinComparator);
        }

        // Non-empty text with no match shows the empty message and leaves the adapter with an
        // empty list; every other case shows the results and hides cancel.
        if (filterResults.isEmpty() && !searchEdit.getText().toString().equals("")) {
            emptyText.setVisibility(View.VISIBLE);
            cityAdapter.updateListView(filterResults);
        } else {
            cancelView.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);

            cityAdapter.updateListView(filterResults);

        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs after onTextChanged, so clearing the text ends with results hidden and cancel
        // shown, which undoes the else branch there. When text exists but there are no cities or
        // no adapter rows, the second branch also shows the empty message.
        if (TextUtils.isEmpty(searchEdit.getText())) {
            Log.e(TAG, "1");
            cancelView.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        } else if (cities.isEmpty() || cityAdapter.isEmpty()) {
            Log.e(TAG, "2");
            cancelView.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onSectionChanged(String keyword) {
        // Only the first character of the section keyword is used; -1 means no row has that
        // letter, and the list does not move.
        int position = cityAdapter.getPositionForSection(keyword.charAt(0));
        if (position != -1) {
            listView.setSelection(position);
        }
    }
}
