/*
 * A main-list page for the newest performances: it sorts by published_at, caches under its own key
 * and is not the recommend list.
 */
package com.garrarex.android.ui.fragment;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;

public class NewFragment extends BaseMainActivityFragment {

    @Override
    public final String getSortField() { return "published_at"; }

    @Override
    public final String getTitle() {
        return AppContext.getInstance().getString(R.string.title_new);
    }

    @Override
    protected final String getCacheKey() {
        return "cache_performance_listNew";
    }

    @Override
    public final boolean isRecommend() {
        return false;

    }
}
