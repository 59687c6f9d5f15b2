package com.garrarex.android.ui.fragment;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;

/**
 * Order list tab for orders whose status is "expired".
 */
public class OrderClosedFragment extends BaseOrderFragment {
    private static final String TAG = OrderClosedFragment.class.getName();

    private String orderStatus = "expired";

    @Override
    public String getTitle() {
        return AppContext.getInstance().getString(R.string.pay_closed);
    }

    @Override
    public String getOrderStatus() {
        return orderStatus;
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
