/*
 * Lets the user pick a city from a lettered list, a hot-city grid, the recently chosen cities or
 * the located city, and then closes. initData fills these lists from the cache and user
 * preferences, starts location, and asks the server for fresh data; the full city list comes back
 * through GetCitiesListener, and a SetCityActEvent of type GETED_HOT_CITY replaces the hot-city
 * grid. Every pick goes through addSelectedCity, which reorders the recent-city deque and finishes
 * the activity. onDestroy then stores the deque and posts the chosen city. The inflated header
 * sits at list position 0, so list positions run one ahead of cityItemList indices.
 */
package com.garrarex.android.ui.activity.city;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.reflect.TypeToken;
import com.garrarex.android.AppContext;
import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.LocationManager;
import com.garrarex.android.core.RxJava.BaseSubscriber;
import com.garrarex.android.core.cache.CacheManager;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.City;
import com.garrarex.android.entity.event.EventMainActivity;
import com.garrarex.android.entity.event.SetCityActEvent;
import com.garrarex.android.module.CitiesModule;
import com.garrarex.android.module.UserModule;
import com.garrarex.android.ui.adapter.GVCitiesAdapter;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.ui.widget.sortlist.CityAdapter;
import com.garrarex.android.ui.widget.sortlist.SideBar;
import com.garrarex.android.util.GsonUtils;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SetCityActivity extends BaseActivity implements SideBar.OnTouchingLetterChangedListener {

    /**
     * Backing list of the sticky list adapter; fillAdapter rebuilds it in place so the adapter
     * keeps the same list object.
     */
    private List<CityItem> cityItemList = new ArrayList<CityItem>();
    /**
     * Backing list of the hot-city grid; every fill puts the "全国" entry first, ahead of the cached
     * or fetched names.
     */
    private List<String> hotCities = new ArrayList<>();
    /**
     * Copy of selCities in the same order, kept as a List because the grid adapter takes one; it
     * must be refilled whenever selCities changes.
     */
    private List<String> selectedCities = new ArrayList<>();
    /**
     * Recent picks, most recent first and at most three after addSelectedCity; this deque, not
     * selectedCities, is what gets saved.
     */
    private Deque<String> selCities = new ArrayDeque<>();
    private CityAdapter adapter;
    private GVCitiesAdapter hotAdapter;
    private GVCitiesAdapter selAdapter;
    private StickyListHeadersListView listView;
    private TextView tvCurCity;

    /**
     * Set by any pick; only then does onDestroy save the picks and post the chosen city.
     */
    private boolean hasChangedCity = false;

    @Override
    protected void beforeInitView() {
        // Registered before the views exist and unregistered in onDestroy, so SetCityActEvent
        // handlers can only run while the activity is alive.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_set_city);

        LayoutInflater inflater = LayoutInflater.from(this);
        View header = inflater.inflate(R.layout.item_city_headerv, null);
        // ListView
        listView = (StickyListHeadersListView) findViewById(R.id.list);
        listView.addHeaderView(header);

        adapter = new CityAdapter(inflater, cityItemList);
        listView.setAdapter(adapter);

        tvCurCity = (TextView) header.findViewById(R.id.tv_cur_city);

        // Hot cities
        GridView gvHotCity = (GridView) header.findViewById(R.id.hot_cities);
        hotAdapter = new GVCitiesAdapter(inflater, hotCities);
        gvHotCity.setAdapter(hotAdapter);
        gvHotCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addSelectedCity(hotCities.get(position));
                AnalyticsHelper.onEvent("510_c_city_hot" + (position + 1));
            }
        });

        // Selected cities
        GridView gvSelectedCity = (GridView) header.findViewById(R.id.selected_city);
        selAdapter = new GVCitiesAdapter(inflater, selectedCities);
        gvSelectedCity.setAdapter(selAdapter);
        gvSelectedCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addSelectedCity(selectedCities.get(position));
            }
        });

        // SideBar
        SideBar sideBar = (SideBar) findViewById(R.id.side_bar);
        // The side bar shows the touched letter in this overlay view and reports it to
        // onTouchingLetterChanged.
        sideBar.setTextView((TextView) findViewById(R.id.dialog));
        sideBar.setOnTouchingLetterChangedListener(this);
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position includes the header view at index 0, so subtract one to index
                // cityItemList; the header itself holds no city.
                CityItem cityItem = position > 0 ? cityItemList.get(position - 1) : null;
                if (null != cityItem)
                    addSelectedCity(cityItem.city);
            }
        });
        tvCurCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label still holds the placeholder "定位中..." until a location arrives, and
                // that text must not be stored as a city.
                if (!tvCurCity.getText().toString().equals("定位中...")) {
                    addSelectedCity(tvCurCity.getText().toString());
                }
            }
        });
    }

    @Override
    protected void initData() {
        Scheduler schIo = Schedulers.io();
        Scheduler schMT = AndroidSchedulers.mainThread();
        addSubscription(
                Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> e) {
                        // Reads the city-list JSON under the same key GetCitiesListener writes, so
                        // the last server answer appears before the new request returns.
                        String strJson = CacheManager.getInstance().getString(SetCityActivity.class.getName() + "cities");
                        e.onNext(strJson);
                        e.onCompleted();
                    }
                }).subscribeOn(schIo).observeOn(schMT).subscribe(new BaseSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        fillAdapter(s);
                    }
                })
        );

        addSubscription(
                Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> e) {
                        // Only registers the listener and starts a location request; the empty
                        // onNext below has nothing to do.
                        initLocation();
                        e.onNext(null);
                        e.onCompleted();
                    }
                }).subscribeOn(schIo).observeOn(schMT).subscribe(new BaseSubscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                    }
                })
        );

        // 获取已选择城市列表
        addSubscription(
                Observable.create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> e) {
                        // The saved value is the JSON of selCities written by saveSelectedCities.
                        String strCities = Config.getUserConfig().getString("config_selected_city_list2", null);
                        // On first use the list defaults to the single "全国" entry; this branch
                        // emits no item, so the grid is not notified here and shows it when it
                        // next draws.
                        if (strCities == null) {
                            selCities.add("全国");
                            selectedCities.add("全国");
                        } else {
                            Deque<String> cities = GsonUtils.fromJson(strCities, new TypeToken<Deque<String>>() {
                            }.getType());
                            // Both collections are filled in the stored order, which is most
                            // recent first, so index 0 stays the current city.
                            selCities.addAll(cities);
                            selectedCities.addAll(selCities);
                            e.onNext(true);
                        }
                        e.onCompleted();
                    }
                }).subscribeOn(schIo).observeOn(schMT).subscribe(new BaseSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        selAdapter.notifyDataSetChanged();
                    }
                }));

        // 获取热门城市列表
        // On the main thread, where the grid reads the list, and ahead of the hot cities' answer.
        addSubscription(
                Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> e) {
                        // Hot cities are cached under className + "hotcity", the key the
                        // GETED_HOT_CITY handler writes.
                        String hotCitiesJson = CacheManager.getInstance().getString(StringUtils.appendString(SetCityActivity.class.getName(), "hotcity"));
                        hotCities.add("全国");
                        // An empty cached string leaves only the "全国" entry in the grid.
                        if (!StringUtils.equals(hotCitiesJson, "")) {
                            hotCities.addAll(GsonUtils.<List<String>>fromJson(hotCitiesJson, new TypeToken<List<String>>() {
                            }.getType()));
                        }
                        e.onNext(null);
                        e.onCompleted();
                    }
                }).subscribeOn(schMT).observeOn(schMT).subscribe(new BaseSubscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        hotAdapter.notifyDataSetChanged();
                    }
                }));

        // 填充定位城市
        addSubscription(
                Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> e) {
                        // The last located city saved in preferences; when it is null the label
                        // keeps its layout text.
                        String curCity = Config.getUserConfig().getString("mLocation", null);
                        e.onNext(curCity);
                        e.onCompleted();
                    }
                }).subscribeOn(schIo).observeOn(schMT).subscribe(new BaseSubscriber<String>() {
                    @Override
                    public void onNext(String aString) {
                        if (aString != null) {
                            tvCurCity.setText(aString);
                        }
                    }
                }));

        // 后台更新数据
        CitiesModule.getHotCities();
        // On success the listener caches the response and refills the list; on failure the cached
        // list stays as shown.
        CitiesModule.getCities(new GetCitiesListener(this));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Clears the listener so a late location result cannot write into tvCurCity after the
        // activity is gone.
        LocationManager.setLocationListener(null);
        if (hasChangedCity) {
            saveSelectedCities();
            // selectedCities.get(0) is the latest pick, because addSelectedCity always inserts at
            // the head.
            EventBus.getDefault().post(new EventMainActivity(EventMainActivity.CITY_SELECT).setCity(selectedCities.get(0)));
        }
        super.onDestroy();
    }

    private void initLocation() {
        LocationManager.setLocationListener(new LocationManager.LocationAdapter() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Reads the city from preferences rather than from the AMapLocation argument, so
                // the label shows whatever the location code stored.
                String newCity = Config.getUserConfig().getString("mLocation", null);
                tvCurCity.setText(newCity);
            }
        });
        LocationManager.doGetLocation();
    }

    private void addSelectedCity(String cName) {
        // Moves an existing name to the front instead of adding it twice. Example: from [A, B, C],
        // picking B gives [A, C] and then [B, A, C]; picking D gives [D, A, B, C] and then [D, A,
        // B] after the size check.
        if (selCities.contains(cName)) {
            selCities.remove(cName);
        }
        // Set even when the same city is picked again, so onDestroy still saves it and posts it.
        hasChangedCity = true;
        selCities.addFirst(cName);
        if (selCities.size() > 3) {
            selCities.removeLast();
        }
        selectedCities.clear();
        selectedCities.addAll(selCities);
        selAdapter.notifyDataSetChanged();
        // A pick closes the screen, and the save and the event happen in onDestroy.
        finish();
    }

    private void saveSelectedCities() {
        // commit() writes synchronously, so the stored list is in place before the city event is
        // posted.
        Config.getUserConfig().edit().putString("config_selected_city_list2", GsonUtils.toJson(selCities)).commit();
        if (AppContext.getInstance().getLoginUser() != null) {
            // Only the latest pick is sent, split on commas into the array that followCities
            // takes.
            UserModule.followCities(selCities.getFirst().split(","), null);
        }
    }

    public void onEventMainThread(final SetCityActEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event.getEventType()) {
                    case SetCityActEvent.GETED_HOT_CITY:
                        addSubscription(
                                Observable.create(new Observable.OnSubscribe<Object>() {
                                    @Override
                                    public void call(Subscriber<? super Object> e) {
                                        City cityData = event.response.convert(City.class);
                                        List<String> cities = cityData.getCities();
                                        // Keeps at most 11 fetched names; with "全国" in front the
                                        // grid shows up to 12 entries.
                                        if (cities.size() > 11) {
                                            cities = cities.subList(0, 11);
                                        }
                                        // An empty answer does not overwrite the cache, so the
                                        // next launch still gets the previous hot cities, although
                                        // this screen shows only "全国" now.
                                        if (cities.size() != 0) {
                                            CacheManager.getInstance().put(StringUtils.appendString(SetCityActivity.class.getName(), "hotcity"), GsonUtils.toJson(cities), Integer.MAX_VALUE);
                                        }
                                        e.onNext(cities);
                                        e.onCompleted();
                                    }
                                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<Object>() {
                                    @Override
                                    @SuppressWarnings("unchecked")
                                    public void onNext(Object cities) {
                                        // The grid's list changes on the main thread only.
                                        hotCities.clear();
                                        hotCities.add("全国");
                                        hotCities.addAll((List<String>) cities);
                                        hotAdapter.notifyDataSetChanged();
                                    }
                                })
                        );
                        break;
                }
            }
        });
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if (adapter == null) {
            return;
        }
        // 该字母首次出现的位置
        if (StringUtils.equals(s, "顶")) {
            listView.setSelection(0);
        } else {
            // getSectionPos gives an index into cityItemList, or -1 when no city has that letter,
            // in which case the list does not scroll.
            int position = adapter.getSectionPos(s.charAt(0));
            if (position != -1) {
                // One is added to skip the header row; for example, a section starting at item 5
                // is at list position 6.
                listView.setSelection(position + 1);
            }
        }
    }

    private void fillAdapter(String strCities) {
        // Expects a JSON object mapping each section letter to its city names, e.g. {"A": ["a1",
        // "a2"], "B": ["b1"]}, which gives three CityItems in key iteration order.
        Map<String, List<String>> cities = GsonUtils.fromJson(strCities,
                new TypeToken<Map<String, List<String>>>() {
                }.getType());
        cityItemList.clear();
        // Rows follow the map's key order, and within each letter the order of the JSON array;
        // nothing here sorts them.
        for (String letter : cities.keySet()) {
            List<String> cityList = cities.get(letter);
            for (String city : cityList) {
                cityItemList.add(new CityItem(letter, city));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Static, so the request does not hold an implicit reference to the activity; the base class
     * passes the activity to the callbacks.
     */
    public static class GetCitiesListener extends ApiHttpListenerEx<SetCityActivity> {

        public GetCitiesListener(SetCityActivity reference) {
            super(reference);
        }

        @Override
        public void onSuccess(ApiResponse response, SetCityActivity reference) {
            // Caches the raw JSON under the key initData reads before parsing it, so the next
            // launch can show this answer at once.
            CacheManager.getInstance().put(SetCityActivity.class.getName() + "cities", response.getResponse(), Integer.MAX_VALUE);
            reference.fillAdapter(response.getResponse());
        }

        @Override
        public void onFailure(HttpError error, SetCityActivity reference) {

        }
    }
}
