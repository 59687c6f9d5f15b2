package com.garrarex.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Image helpers.
 */
public class ImageUtils {

    private static final int MAX_SIDE = 1280;

    /**
     * Decodes the image file at path, halved until neither side exceeds 1280 px; null when it is
     * not an image.
     */
    public static Bitmap getBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size, without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Halves until both sides are within 1280. A 4000x3000 photo gets sample 4 and decodes to
        // about 1000x750. Powers of two match what the decoder applies. A file that is not an
        // image has no size, so sample stays 1 and the decode below returns null.
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
