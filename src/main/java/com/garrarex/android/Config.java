package com.garrarex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.garrarex.android.core.cache.CacheManager;
import com.garrarex.android.core.image.GImageLoader;

import java.io.File;

/**
 * App-wide settings: the default preference store (language, login info, article likes), the
 * user's preference store (cities, push and order flags), the image folder and the app's cached
 * data. Registered first by AppContext.
 */
public final class Config {

    private static final String CONFIG_NAME = "config";
    private static final String USER_CONFIG_NAME = "user_config";
    private static final String API_BASE_PROPERTY = "garrarex.api.base";

    /**
     * Null until register(); every method below needs it set first.
     */
    private static Context context;

    private Config() {
    }

    public static void register(AppContext appContext) {
        context = appContext;
    }

    private static SharedPreferences getConfig() {
        return context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getUserConfig() {
        return context.getSharedPreferences(USER_CONFIG_NAME, Context.MODE_PRIVATE);
    }

    /** The stored text, null when absent. */
    public static String getString(String key) {
        return getConfig().getString(key, null);
    }

    public static void putString(String key, String value) {
        // commit() writes before returning, so the value is on disk when this ends.
        getConfig().edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getConfig().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getConfig().edit().putBoolean(key, value).commit();
    }

    public static void remove(String key) {
        getConfig().edit().remove(key).commit();
    }

    /** True when the app language is Chinese. */
    public static boolean isChinese() {
        // Any other value, unset included, counts as Chinese.
        return !"config_language_en".equals(getString("config_language_setting"));
    }

    /** Folder for camera and cropped images, ending with '/'. */
    public static String getImagePath() {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // With no external storage, the images go to a folder in internal storage instead.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "images");
        }
        // Also returns false when the folder already exists; the result is not needed.
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /** Bytes held by the app's caches (data cache and images). */
    public static long getAppDataSize() {
        // The external cache folder can be null; sizeOf counts it as 0.
        return sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
    }

    /** Empties the app's caches. */
    public static void clearAppData() {
        CacheManager.getInstance().clear();
        GImageLoader.getInstance().clearMemoryCache();
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles() gives null when the folder cannot be read; it then adds nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        // A null folder or an unreadable listing leaves nothing to delete.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            // Folders stay: the data cache and the image cache keep writing into the ones they made.
            if (child.isFile()) {
                child.delete();
            }
        }
    }

    /**
     * With the system property garrarex.api.base set (e.g. http://127.0.0.1:34567), a URL whose
     * host ends with ".example" is sent to that base, keeping its path and query; otherwise the
     * URL is returned as written.
     */
    public static String resolveUrl(String url) {
        String base = System.getProperty(API_BASE_PROPERTY);
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int start = scheme + 3;
        int end = start;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        String host = url.substring(start, end);
        // Without '@', lastIndexOf is -1, so the whole host is kept.
        host = host.substring(host.lastIndexOf('@') + 1);
        int port = host.indexOf(':');
        if (port >= 0) {
            host = host.substring(0, port);
        }
        if (!host.toLowerCase().endsWith(".example")) {
            return url;
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String rest = url.substring(end);
        return rest.startsWith("/") ? base + rest : base + "/" + rest;
    }
}
