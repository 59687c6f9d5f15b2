/*
 * Wraps an avatar's origin string in a Serializable object. It also offers two shared Universal
 * Image Loader display settings, one rounded and one plain, both caching in memory and on disk.
 */
package com.garrarex.android.entity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garrarex.android.R;

import java.io.Serializable;

public class Avatar implements Serializable {
    /**
     * One placeholder drawable serves while loading, on failure and for an empty URI.
     * RoundedBitmapDisplayer takes a corner radius in pixels, here 1000.
     */
    public static final DisplayImageOptions DEFAULT_ROUND_AVATAR_DISPLAY_OPTION = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.img_default_avatar)                           // resource or drawable
            .showImageOnLoading(R.drawable.img_default_avatar)
            .showImageForEmptyUri(R.drawable.img_default_avatar)    // resource or drawable
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(1000))
            .build();

    /**
     * Uses the same caching and placeholder rules as above, with a different drawable and no
     * rounding displayer.
     */
    public static final DisplayImageOptions DEFAULT_DISPLAY_OPTION = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.avatar_default)                           // resource or drawable
            .showImageOnLoading(R.drawable.avatar_default)
            .showImageForEmptyUri(R.drawable.avatar_default)    // resource or drawable
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    private String origin;

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public Avatar(String origin) {
        this.origin = origin;
    }

    public Avatar() {
    }

    @Override
    public String toString() {
        return "Avartar{" +
                "origin='" + origin + '\'' +
                '}';
    }
}
