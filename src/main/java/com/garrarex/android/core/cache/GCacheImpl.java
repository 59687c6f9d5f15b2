/*
 * Implements Cache on a GCache built once in the constructor. Long values are stored as decimal
 * strings and parsed back on read, so both kinds of value share one string store.
 */
package com.garrarex.android.core.cache;

import io.ganguo.app.gcache.CacheBuilder;
import io.ganguo.app.gcache.interfaces.GCache;
import io.ganguo.app.gcache.transcoder.StringTranscoder;

import java.io.File;

public class GCacheImpl implements Cache {

    private GCache mCache;

    public GCacheImpl(File cacheRootDirectory) {
        // Disk use is capped at 15 MiB (15,728,640 bytes) and memory at 3 MiB. Entries put without
        // a cache time get TEN_MINUTE, which is 600,000 ms.
        mCache = CacheBuilder.newBuilder().
                withTranscoder(new StringTranscoder()).
                withCacheRootDirectory(cacheRootDirectory).
                maxDiskUsageBytes(15 * 1024 * 1024).
                maxMemoryUsageBytes(3 * 1024 * 1024).
                defaultCacheTime(CacheTime.TEN_MINUTE)    .
                build();
    }
    @Override
    public void put(String key, long value) {
        mCache.put(key, "" + value);

    }

    @Override
    public void put(String key, long value, int cacheTime) {
        mCache.put(key, "" + value, cacheTime);

    }

    @Override
    public void put(String key, String value) {
        mCache.put(key, value);
    }

    @Override
    public void put(String key, String value, int cacheTime) {
        mCache.put(key, value, cacheTime);
    }

    @Override
    public String getString(String key) {
        // The cast assumes the stored value is a String, which matches the string transcoder and
        // the string-only puts above.
        return (String) mCache.get(key);
    }

    @Override
    public long getLong(String key) {
        String value = getString(key);
        // A missing key yields 0, so a stored 0 and an absent key look the same. "12" returns 12,
        // and a non-numeric string makes Long.valueOf throw NumberFormatException.
        return value != null ? Long.valueOf(value) : 0;
    }

    @Override
    public void remove(String key) {
        mCache.remove(key);
    }

    @Override
    public void clear() {
        mCache.clear();
    }
}
