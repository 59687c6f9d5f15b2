/*
 * Treats null and a collection with no elements alike, and isNotEmpty is exactly the negation of
 * isEmpty.
 */
package com.garrarex.android.util;

import java.util.Collection;

/**
 * Null-safe emptiness checks.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
