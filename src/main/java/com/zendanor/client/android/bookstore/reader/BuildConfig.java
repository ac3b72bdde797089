package com.zendanor.client.android.bookstore.reader;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.zendanor.client.android.bookstore.reader";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from build type: release
  public static final String kStoragePath = "com.lexisnexis.lexread";
  public static final String LIBRARY_PACKAGE_NAME = "com.zendanor.client.android.bookstore.reader";
}
