/*
 * Holds preset cache durations as int milliseconds, from NONE at zero up to WEEK, for the
 * cacheTime arguments of Cache.
 */
package com.garrarex.android.core.cache;

/**
 * Cache time collection
 *
 */
public class CacheTime {

    public static final int NONE = 0;
    public static final int HALF_MINUTE = 30 * 1000;
    public static final int ONE_MINUTE = 60 * 1000;
    public static final int FIVE_MINUTE = 5 * 60 * 1000;
	public static final int TEN_MINUTE = 10 * 60 * 1000;
    public static final int FIFTEEN_MINUTE = 15 * 60 * 1000;
	public static final int HALF_HOUR = 30 * 60 * 1000;
	public static final int HOUR = 60 * 60 * 1000;
	public static final int DAY = 24 * 60 * 60 * 1000;
	/**
	 * WEEK is 7 × 86,400,000 = 604,800,000 ms, which still fits below the int limit of
	 * 2,147,483,647.
	 */
	public static final int WEEK = 7 * DAY;

}
