package com.garrarex.android.util.crypto;

/**
 * Base64 without line breaks, fit for a header value.
 */
public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        // The basic encoder: one line with no breaks, padded with '='.
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
