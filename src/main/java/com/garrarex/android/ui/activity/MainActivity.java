/*
 * Home screen with a left slide-out menu, a banner carousel as the list header, and a
 * pull-to-refresh list of performances for the chosen cities. initArguments builds the drawer and
 * registers for EventBus events. initViews builds the list and reads the saved city choice, and
 * initData wires the listeners. loadData shows any cached banners and performances, then starts a
 * refresh 400 ms later. Each refresh requests the current page by popularity for cityName, which
 * loadCities derives from preferences; a change to it triggers a reload. While the activity is
 * resumed, Scheduler runs refreshTask to redraw rows, and updatePerformance copies changed counts
 * onto a listed item.
 */
package com.garrarex.android.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrarex.android.AppConfig;
import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.api.FeatureApi;
import com.garrarex.android.api.PerformanceApi;
import com.garrarex.android.core.cache.CacheManager;
import com.garrarex.android.entity.Feature;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.event.EventMainActivity;
import com.garrarex.android.helper.StartupHelper;
import com.garrarex.android.helper.ToastUtil;
import com.garrarex.android.ui.activity.city.SetCityActivity;
import com.garrarex.android.ui.activity.search.SearchRecommendActivity;
import com.garrarex.android.ui.adapter.PerformanceAdapter;
import com.garrarex.android.ui.adapter.PerformanceViewHolder;
import com.garrarex.android.ui.extend.BaseFragmentActivity;
import com.garrarex.android.ui.widget.BannerViewPager;
import com.garrarex.android.ui.widget.sortlist.SortModel;
import com.garrarex.android.util.ExitHelper;
import com.garrarex.android.util.JsonUtils;
import com.garrarex.android.util.Scheduler;
import com.garrarex.android.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;
import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

	public static final String TAG = MainActivity.class.getName();
	
	private MenuDrawer menuDrawer;

	private BannerViewPager bannerPager;
	LinearLayout indicatorLayout;
	
	private Button cityButton;
	private View menuButton;
	private View searchButton;
	/**
	 * Index of the lit dot: the pager position modulo the banner count.
	 */
	int bannerIndex = 0;
	

	PerformanceAdapter performanceAdapter;
	PullToRefreshListView listView;
	/**
	 * Page requested next; every refresh resets it to 1.
	 */
	int page = 1;
    //默认全国
	String cityName = AppContext.getInstance().getString(R.string.lable_default_city);
	List<Performance> performances = new ArrayList<Performance>();

	@Override
	protected final void initArguments() {
		// Registered here and unregistered in onDestroy, so onEvent receives EventMainActivity
		// posts for the whole lifetime of the activity.
		EventBus.getDefault().register(this);
		// The drawer attaches to the window with the menu on the left behind the content; both
		// layouts are set on the drawer, not through setContentView.
		menuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
		menuDrawer.setContentView(R.layout.activity_main);
		menuDrawer.setMenuView(R.layout.container_menu);
		((View)menuDrawer.q().getParent()).setBackgroundResource(R.drawable.main_menu_background);
		
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		// Division binds tighter than the shift, so this is width / 5 times 4, four fifths of the
		// screen; a 1080-pixel width gives 216, then 864.
		int menuSize = display.getWidth() / 5 << 2;
		menuDrawer.setMenuSize(menuSize);
		menuDrawer.setDropShadow(R.drawable.divider_menu2);

		initBaseViews();
		com.tencent.b.a.h.e.a(new ReporterCallback());
	}

	public final void updatePerformance(Performance performance) {
		// Finds the entry with the same id and copies the flags and counts onto it, leaving other
		// fields and the list order alone; only the first match is updated, then the loop stops.
		for (Performance tPerformance : performances) {
			if (StringUtils.isEqual(tPerformance.getId(), performance.getId())) {
				tPerformance.setWanted(performance.isWanted());
				tPerformance.setInterested(performance.isInterested());
				tPerformance.setWantsCount(performance.getWantsCount());
				tPerformance.setInterestsCount(performance.getInterestsCount());
				tPerformance.setPhotosCount(performance.getPhotosCount());
				tPerformance.setCommentsCount(performance.getCommentsCount());

				// The row is looked up by a tag holding its list index as text; only a row found
				// under that tag is rebound at once.
				View item = ((ListView) listView.getRefreshableView()).findViewWithTag("" + performances.indexOf(tPerformance));
				if (item != null) {
					new PerformanceViewHolder(item).bind(tPerformance);
				}
				break;
			}
		}
	}

	@Override
	protected final void initViews() {
		menuButton = findViewById(R.id.menuBtn);
		cityButton = (Button) findViewById(R.id.cityButton);

		searchButton = findViewById(R.id.searchButton);

		listView = (PullToRefreshListView) findViewById(R.id.listView);
		
		View layoutView = getLayoutInflater().inflate(R.layout.container_main, null);
		bannerPager = (BannerViewPager) layoutView.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) layoutView.findViewById(R.id.indicator);

		// The banner layout becomes a header row of the list, which shifts item positions for the
		// click handler below.
		listView.getRefreshableView().addHeaderView(layoutView);

		performanceAdapter = new PerformanceAdapter(MainActivity.this, performances);
		listView.setAdapter(performanceAdapter);
		// Reading the city choice here sets cityName and the button label before any request is
		// made.
		loadCities();
	}

	@Override
	protected final void initData() {
		menuButton.setOnClickListener(this);
		cityButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> pullToRefreshBase, PullToRefreshBase.State state, PullToRefreshBase.Mode mode) {
                // While the user pulls, the header's last-updated label shows the current city
                // button text.
                if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                    pullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(cityButton.getText());
                }
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Each refresh starts again from the first page.
				page = 1;
				requestData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Positions count the leading header rows, here including the banner header, hence
				// position - 2; a tap on the banner header opens nothing.
				if (position < 2) {
					return;
				}
				Intent intent = new Intent(MainActivity.this, PerformanceActivity.class);
				intent.putExtra("PERFORMANCE", performances.get(position - 2));
				startActivity(intent);
			}
		});
	}

	@Override
	protected final void loadData() {
		StartupHelper.run(this);
		// Cached performances are shown only when a banner cache exists too; in every case a
		// network refresh starts 400 ms later.
		String bannerCache = CacheManager.getInstance().get("cache_banner_list");
		if (StringUtils.isNotEmpty(bannerCache)) {
			showBanners((List<Feature>) JsonUtils.fromJson(bannerCache, new FeatureListType().getType()));
			String performanceCache = CacheManager.getInstance().get("cache_performance_list");
			if (StringUtils.isNotEmpty(performanceCache)) {
				List<Performance> cachedPerformances = (List<Performance>) JsonUtils.fromJson(performanceCache, new PerformanceListType().getType());
				performances.addAll(cachedPerformances);
				performanceAdapter.notifyDataSetChanged();
			}
		}
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setRefreshing();
			}
		}, 400);
	}

	@Override
	public void onClick(View view) {
        Intent intent;
		switch (view.getId()){
            // The menu button toggles the drawer in place; the other two buttons start new
            // activities.
            case(R.id.menuBtn):
				menuDrawer.toggleMenu();
                com.tencent.b.a.h.e.onEvent("clc_menu");
				break;
            case(R.id.cityButton):
                intent = new Intent(MainActivity.this, SetCityActivity.class);
                startActivity(intent);
                com.tencent.b.a.h.e.onEvent("set_city");
				break;
            case(R.id.searchButton):
                intent = new Intent(MainActivity.this, SearchRecommendActivity.class);
                startActivity(intent);
                com.tencent.b.a.h.e.onEvent("clc_search_performance");
				break;
            default:break;
		}
	}

    final void loadBanners() {
        // Results arrive through BannerCallback; the page listener keeps the dots in step with
        // swipes.
        FeatureApi.getFeatures(new BannerCallback(this));
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The dot count equals the banner count, so position modulo it gives the dot: with
                // 3 banners, page 241 lights dot 1. The count check avoids a modulo by zero before
                // any dots exist.
                int count = indicatorLayout.getChildCount();
                if (count > 0) {
                    bannerIndex = position % count;
                    for (int i = 0; i < count; i++) {
                        ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(R.drawable.spot_grey);
                    }
                    ((ImageView) indicatorLayout.getChildAt(bannerIndex)).setImageResource(R.drawable.spot_green);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

	
	void showBanners(List<Feature> features) {
		// An empty list leaves the banners as they are.
		if (features.isEmpty()) {
			return;
		}
		bannerPager.setFeatures(features);
		// Starts 80 rounds of banners into the pages. maxLimit % size is then always 0, so the
		// first dot is lit: with 3 banners this is page 240, dot 0.
		int maxLimit = features.size() * 80;
		int size = features.size();
		bannerPager.setCurrentItem(maxLimit, false);
		bannerIndex = maxLimit % size;
		
		// Old dots are removed first so repeated calls don't pile up indicators; all the dots
		// share one params object.
		indicatorLayout.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(8, 15, 8, 20);
		for (int i = 0 ; i < size; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(params);
			imageView.setImageResource(R.drawable.spot_grey);
			imageView.setClickable(false);
			if(i == bannerIndex){
				imageView.setImageResource(R.drawable.spot_green);
			}
			indicatorLayout.addView(imageView);
		}
		// With one banner the dots are hidden, but INVISIBLE keeps their space in the header.
		if(size == 1){
			indicatorLayout.setVisibility(View.INVISIBLE);
		}else{
			indicatorLayout.setVisibility(View.VISIBLE);
		}
	}

	void requestData() {
		performanceAdapter.setStatusText(getString(2131099806));
		// There is no date filter here; the comma-split city names, the current page and the
		// popularity key go to MainPerformanceCallback. For example, A,B becomes two names.
		PerformanceApi.getPerformances(cityName.split(","), page, "popularity", null, new MainPerformanceCallback(this));
	}

    //加载城市标签
	private void loadCities() {
		new CityListType().getType();
		// Two preference keys hold the choice: the number of selected cities and their list as
		// JSON.
		SharedPreferences config = AppConfig.getPreferences();
		//int 默认为0
		int selectedCityTotal = config.getInt("config_selected_item_total", 0);
		List<SortModel> selectedCities = JSON.parseArray(config.getString("config_selected_city_list", null), SortModel.class);
        //有cities 即标签有哪些城市，则 拼装成一个String
		String cities;
        //如果显示的城市标签数为0，或者未定义 则设置成全国标签
		if (selectedCityTotal == 0 || com.tencent.b.a.h.e.a(selectedCities)) {
			// The fallback to all cities applies when no count is stored or when
			// e.a(selectedCities) holds.
			cities = "全国";
		} else if (selectedCityTotal == 1) {
			cities = selectedCities.get(0).getName();
		} else {
			// With more than one city, the names are joined with commas and no trailing comma;
			// cities A and B give A,B.
			StringBuilder cityBuilder = new StringBuilder();
			for (Iterator<SortModel> it = selectedCities.iterator(); it.hasNext(); ) {
				SortModel selectedCity = it.next();
				cityBuilder.append(selectedCity.getName());
				if (it.hasNext()) {
					cityBuilder.append(",");
				}
			}
			cities = cityBuilder.toString();
		}
        //如果城市为空的话  直接设置为全国
		if (StringUtils.isEmpty(cities)) {
			cities = "全国";
			// An empty result clears both keys so the choice starts from the default next time;
			// commit writes synchronously.
			config.edit().remove("config_selected_item_total").remove("config_selected_city_list").commit();
		}


		// A reload happens only when the joined list differs from cityName: after 350 ms the page,
		// the list and the rows are reset and a refresh starts.
		if (! StringUtils.isEqual(cities, cityName)) {
			cityName = cities;
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					page = 1;
					performances.clear();

					performanceAdapter.notifyDataSetChanged();
					listView.setRefreshing();
				}
			}, 350);
            Log.d(TAG, "reloading...");
		}

		// Several cities show a choice label and all cities show the default label; otherwise the
		// single name is shown, or the first city's English name when the language setting is
		// English.
		if (com.tencent.b.a.h.e.b(selectedCities) && selectedCities.size() > 1) {
			cityButton.setText(R.string.text_city_choice);
		} else if (StringUtils.isEqual(cityName, "全国")) {
			cityButton.setText(R.string.lable_default_city);
		} else {
			cityButton.setText(cityName);
            String config_langua = AppConfig.get("config_language_setting");
            if(StringUtils.isEqual(config_langua, "config_language_en")){
                cityButton.setText(selectedCities.get(0).getEng_name());
            }
		}
		Log.d(TAG, "loadCities: " + cityName);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open menu first and only exits when the menu is hidden.
		if (menuDrawer.isMenuVisible()) {
			menuDrawer.toggleMenu();
		} else {
			ExitHelper.exit(AppContext.getInstance());
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus delivers by this onEvent name on the posting thread. Type 0 rereads the cities and
	 * fetches the banners; type 1 reports a network error.
	 */
	public void onEvent(EventMainActivity event){
		switch (event.getEventType()){
			case 0:
				loadCities();
				loadBanners();
				break;
			case 1:
				ToastUtil.show(MainActivity.this, R.string.app_network_error);
				break;
            default:break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The task runs only while the activity is in the foreground: onResume starts it and this
		// call stops it.
		Scheduler.stop(refreshTask);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Scheduler.start(refreshTask);
	}

	/**
	 * Run by Scheduler, it only asks the adapter to redraw rows from the data already held,
	 * without loading anything.
	 */
	private Runnable refreshTask = new Runnable() {

		@Override
		public void run() {
			if (performances != null) {
				performanceAdapter.notifyDataSetChanged();
			}
		}
	};
}
