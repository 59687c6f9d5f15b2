// Stand-in for GCache's io.ganguo.app.gcache.interfaces.GCache: a key-value cache whose entries
// expire; cacheTime is in milliseconds, as the app's CacheTime and GCacheImpl use it.
package io.ganguo.app.gcache.interfaces;

public interface GCache {

    void put(String key, Object value);

    void put(String key, Object value, int cacheTime);

    /** The value, or null when absent or expired. */
    Object get(String key);

    void remove(String key);

    void clear();
}
