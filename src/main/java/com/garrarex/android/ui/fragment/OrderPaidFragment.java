package com.garrarex.android.ui.fragment;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;

/**
 * Order list tab for orders whose status is "paid".
 */
public class OrderPaidFragment extends BaseOrderFragment {
    private static final String TAG = OrderPaidFragment.class.getName();

    private String orderStatus = "paid";

    @Override
    public String getTitle() {

        return AppContext.getInstance().getString(R.string.pay_paid);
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
