package ads.util

import decoder.StringDecoder
import ad.callback.AdSdkManager
import android.util.Log
import app.adconfig.AdConfigLoader

object DebugLog {
  val tag = StringDecoder.decode("", "")
  @JvmOverloads
  fun log(message: String) {
    logWithTag(tag, message)
  }

  fun logWithTag(tag: String, message: String?) {
    if (AdSdkManager.isDebug || AdConfigLoader.getMaxRetry() == 1) {
      val newTag = tag ?: DebugLog.tag
      if (message != null) {
        Log.d(newTag, message, null)
      }
    }
  }
}
