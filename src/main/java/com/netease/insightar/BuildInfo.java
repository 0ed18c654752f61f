/*
 * Fixed build metadata for this library: package name, release build type, no flavor, debug off,
 * and version 2.6.3 (code 132611).
 */
package com.netease.insightar;

public final class BuildInfo {
  public static final String PACKAGE_NAME = "com.netease.insightar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 132611;
  public static final String VERSION_NAME = "2.6.3";
  public static final boolean DEBUG = false;
}
