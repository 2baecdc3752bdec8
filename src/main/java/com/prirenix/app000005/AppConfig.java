/*
 * Compile-time build settings, with debug and logging switched off and fixed values naming the
 * package, build variant and version, all inlined wherever they are read.
 */
package com.prirenix.app000005;

public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.wdinter.reader";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mianfei";
  public static final int VERSION_CODE = 30028001;
  public static final String VERSION_NAME = "3.0.28";
  public static final String BUILD_TIME = "2020-09-21 20:51:17";
  public static final boolean ENABLE_LOG = false;
}
