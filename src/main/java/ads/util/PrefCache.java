/*
 * Wraps SharedPreferences for one preferences file, whose name is decoded when the class loads.
 * The opened SharedPreferences is cached behind a soft reference, so getInstance can hand it back
 * while it stays reachable. Each getInstance call returns a new wrapper over that shared object.
 * Reads fall back to 0, 0f or false, and writes go through apply.
 */
package ads.util;

import decoder.StringDecoder;

import ad.callback.AdSdkManager;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class PrefCache {
   public static final String PREFS_NAME = StringDecoder.decode("", "");
   /**
    * Both count keys end with the value getCurrentTime returned when the class loaded, so the keys
    * stay fixed for the life of the process even if that value changes later.
    */
   public static final String KEY_DAILY_INTERSTITIAL_SHOWS;
   public static final String KEY_DAILY_SPLASH_SHOWS;
   // Cache of opened SharedPreferences, keyed by file name
   public static HashMap<String, SoftReference<SharedPreferences>> instances;
   public SharedPreferences preferences;

   public PrefCache(SharedPreferences preferences) {
      this.preferences = preferences;
   }

   public static PrefCache getInstance() {
      String name = PREFS_NAME;
      // A cleared soft reference falls through to reopening the file and storing a fresh
      // reference. Reopening needs AdSdkManager.application to be set.
      if (instances.containsKey(name)) {
         SoftReference<SharedPreferences> instanceRef = instances.get(name);
         if (instanceRef != null) {
            SharedPreferences instance = instanceRef.get();
            if (instance != null) {
               return new PrefCache(instance);
            }
         }
      }

      SharedPreferences prefs = AdSdkManager.application.getSharedPreferences(name, Context.MODE_PRIVATE);
      instances.put(name, new SoftReference<>(prefs));
      return new PrefCache(prefs);
   }

   public final int readInt(String key) {
      return this.preferences.getInt(key, 0);
   }

   public final float readFloat(String key) {
      return this.preferences.getFloat(key, 0.0F);
   }

   /**
    * Note the argument order: int, float and boolean writes take the value before the key, while
    * string writes take the key first.
    */
   public final void writeInt(int value, String key) {
      this.preferences.edit().putInt(key, value).apply();
   }

   public final void writeFloat(float value, String key) {
      this.preferences.edit().putFloat(key, value).apply();
   }

   public final void writeString(String key, String value) {
      this.preferences.edit().putString(key, value).apply();
   }

   public final void writeBoolean(boolean value, String key) {
      this.preferences.edit().putBoolean(key, value).apply();
   }

   public final boolean readBoolean(String key) {
      return this.preferences.getBoolean(key, false);
   }

   static {
      StringDecoder.decode("", "");
      StringDecoder.decode("", "");
      StringDecoder.decode("", "");
      StringDecoder.decode("", "");
      StringDecoder.decode("", "");
      StringDecoder.decode("", "");
      StringDecoder.decode("", "");
      StringDecoder.decode("", "");
      StringDecoder.decode("", "");
      StringDecoder.decode("", "");
      KEY_DAILY_INTERSTITIAL_SHOWS = StringDecoder.decode("", "")
         + TimeUtils.getCurrentTime();
      KEY_DAILY_SPLASH_SHOWS = StringDecoder.decode("", "")
         + TimeUtils.getCurrentTime();
      StringDecoder.decode("", "");
      TimeUtils.getCurrentTime();
      // The map is created at the end of the static block, which finishes before any getInstance
      // call can run.
      instances = new HashMap<>();
   }
}
