/*
 * Keeps the advertising ID in memory, falls back to a value stored in preferences, and fetches a
 * fresh one from Google Play services. fetchAdId runs on an IO coroutine. On success it stores the
 * ID in memory and saves it when it is non-empty, then calls ThinkingTracker.loginStoredUser. On
 * any exception it logs and stops. loadAdId reads preferences only while the in-memory value is
 * null or empty.
 */
package ads.util

import decoder.StringDecoder
import android.app.Application
import android.text.TextUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AdIdHolder {
  private var adId: String? = null
  fun getAdId(): String? {
    return adId
  }

  /**
   * 加载从存储中读取广告ID
   */
  fun loadAdId(): String? {
    if (TextUtils.isEmpty(adId)) {
      // This only fills the cache; if nothing is stored, adId stays null and null is returned.
      adId = PrefCache.getInstance().preferences.getString(StringDecoder.decode("", ""), null)
    }
    return adId
  }

  fun setAdId(adId: String?) {
    AdIdHolder.adId = adId
  }

  fun fetchAdId(context: Application) {

    val scope = CoroutineScope(Dispatchers.IO)
    // Each call builds a new scope and keeps no handle to it, so the job cannot be cancelled from
    // here.
    scope.launch(Dispatchers.IO) {
      val advertisingIdInfo = try {
        AdvertisingIdClient.getAdvertisingIdInfo(context)
      } catch (e: IOException) {
        DebugLog.log(StringDecoder.decode("", ""))
        null
      } catch (e: GooglePlayServicesNotAvailableException) {
        DebugLog.log(StringDecoder.decode("", ""))
        null
      } catch (e: Exception) {
        DebugLog.log(StringDecoder.decode("", "") + e)
        null
      }
      // Login runs whenever info was obtained, even if the ID itself is empty and so was not
      // saved.
      advertisingIdInfo?.let {
        setAdId(it.id)
        DebugLog.log(StringDecoder.decode("", "") + getAdId() + StringDecoder.decode("", ""))
        if (!TextUtils.isEmpty(getAdId())) {
          PrefCache.getInstance().writeString(StringDecoder.decode("", ""), getAdId())
        }
        //此时广告ID已经获取到了
        ThinkingTracker.loginStoredUser()
      }
    }
  }

}
