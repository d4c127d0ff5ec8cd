package net.cynefen.ares.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cnpc.com.cn.umail";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cnpc";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.1.8";
  public static final boolean LOG_DEBUG = false;
}
