package com.garrarex.android.core.cache;

import android.content.Context;

import java.io.File;

/**
 * Holds the app's Cache (GCache on disk and in memory under the app's cache folder), made by
 * register() at start.
 */
public final class CacheManager {

    private static Cache cache;

    private CacheManager() {
    }

    public static void register(Context context) {
        // Null before register(), and replaced by each call; it sits under the app cache folder,
        // so clearAppData empties its files.
        cache = new GCacheImpl(new File(context.getCacheDir(), "gcache"));
    }

    public static Cache getInstance() {
        return cache;
    }
}
