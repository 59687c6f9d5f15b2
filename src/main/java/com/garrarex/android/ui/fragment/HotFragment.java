/*
 * Popularity-sorted performance tab without a banner, caching its list under its own key.
 */
package com.garrarex.android.ui.fragment;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;

public class HotFragment extends BaseMainActivityFragment {

    @Override
    protected final String getCacheKey() {
        return "cache_performance_listHot";
    }

    @Override
    public final boolean hasBanner() {
        // False skips both the banner header and the banner cache in the base class.
        return false;
    }

    @Override
    public final String getSortType() {
        return "popularity";
    }


	@Override
	public final String getTitle() {
		return AppContext.getInstance().getString(R.string.title_persp_listing);
	}
}
