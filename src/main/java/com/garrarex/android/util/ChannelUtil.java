/*
 * Reads the application's manifest meta-data once and caches the result in a static field. Every
 * later call returns the cached value without touching the package manager again.
 */
package com.garrarex.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The distribution channel of this build: the manifest meta-data UMENG_CHANNEL, "" when it has
 * none.
 */
public class ChannelUtil {

    private static String channel;

    public static String getChannel(Context context) {
        // null means not read yet. A failed read stores "", so it is not retried.
        if (channel == null) {
            String value = null;
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                // Meta-data may hold a non-string value, e.g. an integer 1001, which
                // String.valueOf turns into "1001".
                if (meta != null && meta.get("UMENG_CHANNEL") != null) {
                    value = String.valueOf(meta.get("UMENG_CHANNEL"));
                }
            } catch (PackageManager.NameNotFoundException e) {
                // no meta-data: no channel
            }
            channel = value == null ? "" : value;
        }
        return channel;
    }
}
