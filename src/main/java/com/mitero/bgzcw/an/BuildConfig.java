package com.mitero.bgzcw.an;

public final class BuildConfig {
   public static final boolean DEBUG = false;
   public static final String APPLICATION_ID = "com.example.bgzcw.an";
   public static final String BUILD_TYPE = "release";
   public static final int VERSION_CODE = 1000700;
   public static final String VERSION_NAME = "1.0.7.0";
}
