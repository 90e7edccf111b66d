package com.renmelor.nbajam;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renmelor.nbajam_row_wf";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ROW";
  public static final int VERSION_CODE = 40080;
  public static final String VERSION_NAME = "04.00.80";
}
