package com.velrorio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velrorio";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "genericbox";
  public static final int VERSION_CODE = 260903;
  public static final String VERSION_NAME = "G26.09.03";
  public static final String APP_IS_LAUNCHER = "false";
  public static final String APP_UPDATE_NOTIFICATION_URL = "velrorio_push_actions.json";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
  public static final boolean IS_HERMES_ENABLED = true;
  public static final String REACT_NATIVE_RELEASE_LEVEL = "stable";
  public static final boolean IS_EDGE_TO_EDGE_ENABLED = true;
}
