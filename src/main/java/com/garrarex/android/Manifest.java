/*
 * Holds the app's custom push message permission name as a constant.
 */
package com.garrarex.android;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.garrarex.android.permission.JPUSH_MESSAGE";
  }
}
