/*
 * Copies the resource stream in 8 KB chunks into memory and decodes all the bytes as UTF-8 only at
 * the end, so a multi-byte character split across chunks still decodes intact.
 */
package com.garrarex.android.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads raw resources.
 */
public class RawResource {

    /**
     * The whole raw resource as UTF-8 text.
     */
    public static String getRawString(Context context, int rawId) throws IOException {
        InputStream in = context.getResources().openRawResource(rawId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when a read fails, and the IOException still reaches the
            // caller.
            in.close();
        }
    }
}
