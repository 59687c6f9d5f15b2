/*
 * Friend-request tab of the notice screen: it supplies its action key, tag and localized title to
 * BaseNoticeFragment, and clears its unread count when it becomes visible and its system
 * notifications on resume.
 */
package com.garrarex.android.ui.fragment;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.common.MNotificationManager;
import com.garrarex.android.common.MessageHelper;

public class NoticeFrdReqFragment extends BaseNoticeFragment{
    @Override
    public String getNoticeAction() {
        return "friendship_request";
    }

    @Override
    public String getTAG() {
        return NoticeFrdReqFragment.class.getSimpleName();
    }

    @Override
    public String getTitle() {
        return AppContext.getInstance().getString(R.string.friend_request);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible clears the stored count; hiding the tab leaves it alone.
        if (isVisibleToUser) {
            MessageHelper.clearCountByKey("friendship_request_count");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, independent of the visibility hint, and uses the same key as
        // getNoticeAction.
        MNotificationManager.clearNotifaction(getActivity(), "friendship_request");
    }
}
