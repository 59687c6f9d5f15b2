/*
 * Gives one shared loader that init(context) configures: images are cached in memory and on disk
 * by default, downloads run on three threads, and each URL passes through Config.resolveUrl before
 * the connection opens.
 */
package com.garrarex.android.core.image;

import android.content.Context;

import com.garrarex.android.Config;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * The app's image loader (Universal Image Loader), with memory and disk caches; image URLs go
 * through Config.resolveUrl like every other request.
 */
public class GImageLoader extends ImageLoader {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile GImageLoader instance;

    protected GImageLoader() {
    }

    public static GImageLoader getInstance() {
        if (instance == null) {
            synchronized (GImageLoader.class) {
                if (instance == null) {
                    instance = new GImageLoader();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // A running setup is destroyed first so that a later init applies the new configuration.
        if (isInited()) {
            destroy();
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024)
                .defaultDisplayImageOptions(options)
                .imageDownloader(new BaseImageDownloader(context) {
                    @Override
                    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
                        // Only the address is rewritten; extra and the rest of the connection
                        // setup stay the library's.
                        return super.createConnection(Config.resolveUrl(url), extra);
                    }
                })
                .build();
        init(config);
    }
}
