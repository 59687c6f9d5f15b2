package com.garrarex.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garrarex.android";
  public static final String BUILD_TYPE = "pro";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "5.1.0";

    // 是否使用开发环境的接口地址
    public static final boolean isDev = false;
}
