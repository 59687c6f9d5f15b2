package com.android.volley;

/**
 * Listener Response 401.
 */
public interface Response401Listener {
    /** Called when a response 401 has been triggered. */
    void onResponse401();
}
