package com.garrarex.android.entity;

import java.io.Serializable;

/**
 * The coupons usable for a performance: how many and their total value.
 */
public class CouponSummary implements Serializable {

    private int count;
    /**
     * A double, so sums can drift: 0.1 + 0.2 gives 0.30000000000000004. Round before showing.
     */
    private double total;

    public int getCount() {
        return count;
    }

    public double getTotal() {
        return total;
    }
}
