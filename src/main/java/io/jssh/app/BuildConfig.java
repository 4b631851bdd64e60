package io.jssh.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "io.jssh.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2062;
  public static final String VERSION_NAME = "0.2.62";
}
