/*
 * Declares four native boolean checks, each taking a Context and a string; the static block loads
 * their native library when the class initializes, before any call can run.
 */
package com.example.ad_lib.sdk;

import decoder.StringDecoder;

import android.content.Context;

public class FoolTools {
   public static native boolean isCute(Context context, String value);

   public static native boolean isFool(Context context, String value);

   public static native boolean isYou(Context context, String value);

   public static native boolean isGarbage(Context context, String value);

   static {
      System.loadLibrary(StringDecoder.decode("", ""));
   }
}
