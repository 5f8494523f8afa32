/*
 * Sends messages to Logcat only when the SDK debug flag is set or AdConfigLoader.getMaxRetry()
 * returns 1. Otherwise messages are dropped, and null messages are always skipped.
 */
package ads.util

import decoder.StringDecoder
import ad.callback.AdSdkManager
import android.util.Log
import app.adconfig.AdConfigLoader

object DebugLog {
  val tag = StringDecoder.decode("", "")
  fun log(message: String) {
    logWithTag(tag, message)
  }

  fun logWithTag(tag: String, message: String?) {
    if (AdSdkManager.isDebug || AdConfigLoader.getMaxRetry() == 1) {
      if (message != null) {
        Log.d(tag, message, null)
      }
    }
  }
}
