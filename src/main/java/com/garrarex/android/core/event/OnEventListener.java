/*
 * Callback interface that receives a single event of generic type T.
 */
package com.garrarex.android.core.event;

public interface OnEventListener<T> {
    void onEvent(T event);
}
