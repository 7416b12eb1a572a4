package com.elmedor.cebo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.elmedor.cebo.psp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "psplay";
  public static final int VERSION_CODE = 240302330;
  public static final String VERSION_NAME = "3.2.33";
}
