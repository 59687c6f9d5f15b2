package com.garrarex.android.util;

/**
 * Number helpers.
 */
public class NumberUtils {

    /**
     * Whether the value has no fractional part, so a price can be shown without decimals.
     */
    public static boolean isInt(double value) {
        // NaN fails the comparison. Infinity equals its own floor, so it is excluded explicitly.
        return value == Math.floor(value) && !Double.isInfinite(value);
    }
}
