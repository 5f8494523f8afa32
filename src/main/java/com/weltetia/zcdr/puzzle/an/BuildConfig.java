package com.weltetia.zcdr.puzzle.an;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mitero.bgzcw.an";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1000000;
  public static final String VERSION_NAME = "1.0.0.0";
}
