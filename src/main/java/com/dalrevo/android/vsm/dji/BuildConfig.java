package com.dalrevo.android.vsm.dji;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final int LOG_FILE_LEVEL = 4;
  public static final String APPLICATION_ID = "com.dalrevo.android.vsm.dji";
  public static final String BUILD_TYPE = "release";
  public static final boolean IS_EXPERIMENTAL = false;
  public static final boolean WRITE_LOG_FILE = true;
  public static final String VERSION_BUILD = "0";
  public static final int VERSION_CODE = 2392524;
  public static final int VERSION_MAJOR = 2;
  public static final int VERSION_MINOR = 39;
  public static final String VERSION_NAME = "2.39.2524";
}
