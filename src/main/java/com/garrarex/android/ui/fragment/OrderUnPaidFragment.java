package com.garrarex.android.ui.fragment;

import android.util.Log;

import com.garrarex.android.AppContext;
import com.garrarex.android.Config;
import com.garrarex.android.R;

/**
 * Order list tab for orders whose status is "unpaid"; it also shows the unread-order dot.
 */
public class OrderUnPaidFragment extends BaseOrderFragment {
    private static final String TAG = OrderUnPaidFragment.class.getName();
    private String orderStatus = "unpaid";

    @Override
    public String getTitle() {
        return AppContext.getInstance().getString(R.string.unpaid);
    }

    @Override
    public String getOrderStatus() {
        return orderStatus;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (Config.getUserConfig().getBoolean("config_order_unread", false)) {
            setTabText(true);
        } else {
            setTabText(false);
        }
        // The unread flag is cleared only when the tab is actually shown to the user, so hiding it
        // keeps any pending flag.
        if (isVisibleToUser) {
            Config.getUserConfig()
                    .edit()
                    .putBoolean("config_order_unread", false)
                    .commit();
        }
        Log.e(TAG, "setUserVisibleHint：" + isVisibleToUser);

    }

}
