/*
 * Like tab of the notice screen: it supplies its action key, tag and localized title to
 * BaseNoticeFragment, and clears the matching system notifications on resume and the unread count
 * when it becomes visible.
 */
package com.garrarex.android.ui.fragment;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.common.MNotificationManager;
import com.garrarex.android.common.MessageHelper;

public class NoticeLikeFragment extends BaseNoticeFragment {

    @Override
    public String getNoticeAction() {
        return "like";
    }

    @Override
    public String getTAG() {
        return NoticeLikeFragment.class.getSimpleName();
    }

    @Override
    public String getTitle() {
        return  AppContext.getInstance().getString(R.string.like);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, whether or not the tab is the visible one, using the same key as
        // getNoticeAction.
        MNotificationManager.clearNotifaction(getActivity(), "like");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible clears the stored like count; hiding the tab keeps it.
        if (isVisibleToUser) {
            MessageHelper.clearCountByKey("like_count");
        }
    }
}
