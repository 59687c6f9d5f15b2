/*
 * Hosts a two-tab search, performance first and musicians second, in a ViewPager tied to a
 * PagerSlidingTabStrip. Each edit to the search box toggles the cancel button against the result
 * area, then hands the full text to the fragment on the current page. Changing the page hands it
 * over again, so a newly shown tab gets the current keyword. The fragments receive the text
 * through KeywordSearchListener. Back and cancel both close the screen with a fade and hide the
 * soft keyboard.
 */
package com.garrarex.android.ui.activity.search;

import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garrarex.android.R;
import com.garrarex.android.ui.adapter.OrderPageAdapter;
import com.garrarex.android.ui.extend.BaseFragmentActivity;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.ui.fragment.MusiciansSearchFragment;
import com.garrarex.android.ui.fragment.PerformanceSearchFragment;
import com.garrarex.android.util.ScreenUtil;
import com.garrarex.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiSearchActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, TextWatcher, View.OnClickListener, PullToRefreshBase.OnRefreshListener {
    private static final String TAG = MultiSearchActivity.class.getName();
    EditText searchInput;
    private LinearLayout resultLayout;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private OrderPageAdapter pageAdapter;
    private View cancelView;
    private ImageView backButton;

    private static List<BasePagerFragment> createFragments() {
        List<BasePagerFragment> fragments;

        // Array order sets tab order; a class that fails to instantiate prints its trace and is
        // left out, shifting later tabs down.
        Class<?>[] types = new Class[]{PerformanceSearchFragment.class, MusiciansSearchFragment.class};
        final int count = types.length;
        fragments = new ArrayList<BasePagerFragment>(count);
        for (int i = 0; i < count; i++) {
            Class<?> cls = types[i];
            try {
                BasePagerFragment fragment = (BasePagerFragment) cls.newInstance();
                fragments.add(fragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fragments;
    }


    private void dispatchKeyword() {
        final CharSequence text = searchInput.getText();
        // Concatenating with "" turns the CharSequence into a String.
        final String keyword = "" + text;
        int position = viewPager.getCurrentItem();
        Log.e(TAG, "keyWord:" + keyword + ", position:" + position);
        // When getFragment returns null for the position, nothing is sent; a fragment that does
        // not implement KeywordSearchListener fails this cast.
        KeywordSearchListener fragment = (KeywordSearchListener) pageAdapter.getFragment(position);
        if (fragment != null) {
            fragment.onKeywordChanged(keyword);
        }
    }


    @Override
    protected final void initArguments() {
        setContentView(R.layout.activity_multi_search);
    }

    @Override
    protected final void initViews() {

        searchInput = (EditText) findViewById(R.id.et_search);

        // DelayedShowKeyboard runs 500 ms later, posted through the edit box.
        searchInput.postDelayed(new DelayedShowKeyboard(this), 500L);
        backButton = (ImageView) findViewById(R.id.btn_back);
        cancelView = findViewById(R.id.btn_cancel);
        viewPager = (ViewPager) findViewById(R.id.multi_search_viewpager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.multi_search_tabs);
        resultLayout = (LinearLayout) findViewById(R.id.content_container);

    }

    @Override
    protected final void initData() {
        // The strip relays the pager's page events to this activity, which is how onPageSelected
        // is reached.
        tabStrip.setOnPageChangeListener(this);
        searchInput.addTextChangedListener(this);
        cancelView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new TabPageChangeListener());
    }

    @Override
    protected final void initListeners() {
        pageAdapter = new OrderPageAdapter(getSupportFragmentManager(), createFragments());
        viewPager.setAdapter(pageAdapter);
        tabStrip.setViewPager(viewPager);

        // When the language string resource is "en", the tab text size is set to 9 dp converted to
        // pixels.
        if (getString(R.string.language).equals("en"))
            tabStrip.setTextSize(ScreenUtil.dip2px(this, 9));
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Sends the current text to the newly selected page.
        dispatchKeyword();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.btn_cancel:
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the soft keyboard after the base finish runs.
        ScreenUtil.hideSoftInput(this);
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Empty text shows cancel and hides the results, and any other text does the reverse; the
        // keyword is dispatched in both cases, including when it is empty.
        if (StringUtils.isEmpty(text.toString())) {
            cancelView.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
        } else {
            cancelView.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
        }
        dispatchKeyword();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
