package com.garrarex.android.ui.extend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrarex.android.AppContext;

/**
 * Base of the pages hosted in a ViewPager: inflates getLayoutResourceId() and runs initView,
 * initListener and initData each time the view is created (fields survive view re-creation).
 * getTitle() is the page title the pager adapters show.
 */
public abstract class BasePagerFragment extends Fragment implements IContext {

    public AppContext getAppContext() {
        return AppContext.getInstance();
    }

    protected abstract int getLayoutResourceId();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    public abstract String getTitle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here, because the host adds the returned view itself.
        return inflater.inflate(getLayoutResourceId(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the host's views exist and before onStart, which some pages rely on.
        initView();
        initListener();
        initData();
    }
}
