package com.dalretra.musicbash;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.dalretra.musicbash";
  public static final String FLAVOR = "flavor_release";
  public static final int VERSION_CODE = 20210401;
  public static final String VERSION_NAME = "2.12.0";
}
