package com.garrarex.android.util;

import java.text.DecimalFormat;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * A size in bytes as text: "0B", "512B", "1.5KB", "2.25MB", "1.02GB".
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        // The int limits fit, since 2^30 < 2^31. Example: 1536 gives "1.5KB". "#.##" keeps at most
        // two decimals and drops trailing zeros.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
