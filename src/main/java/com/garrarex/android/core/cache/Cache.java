/*
 * Defines a key-value cache for string and long values, where each put may take a per-entry cache
 * time, plus single-key removal and full clearing.
 */
package com.garrarex.android.core.cache;

public interface Cache {

    public void put(String key, long value);

    public void put(String key, long value, int cacheTime);

    public void put(String key, String value);

    public void put(String key, String value, int cacheTime);

    public String getString(String key);

    public long getLong(String key);

    public void remove(String key);

    public void clear();
}
