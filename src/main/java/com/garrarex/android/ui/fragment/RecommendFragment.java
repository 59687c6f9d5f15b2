/*
 * A main-list page for recommended performances: it sorts by begin_at, caches under its own key
 * and reports itself as the recommend list.
 */
package com.garrarex.android.ui.fragment;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;

public class RecommendFragment extends BaseMainActivityFragment {

    @Override
    public final String getSortField() {
        return "begin_at";
    }

    @Override
    public final String getTitle() {
        return AppContext.getInstance().getString(R.string.title_recommend);
    }

    @Override
    protected final String getCacheKey() {
        return "cache_performance_listRecommend";
    }

    @Override
    public final boolean isRecommend() {
        return true;
    }
}
