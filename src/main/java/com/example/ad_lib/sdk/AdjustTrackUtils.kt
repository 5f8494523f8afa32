/*
 * Forwards Adjust events to the Adjust SDK and logs them as JSON. When Adjust is not initialized,
 * it only logs and still continues to tracking. A null event is logged and dropped.
 */
package com.example.ad_lib.sdk

import decoder.StringDecoder
import ad.callback.AdSdkManager
import ads.util.JsonParser
import ads.util.DebugLog
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent

object AdjustTrackUtils {
    fun trackEvent(event: AdjustEvent?){
        if (!AdSdkManager.isAdjustInitialized) {
            DebugLog.log(StringDecoder.decode("", ""))
        }
        if (event == null) {
            DebugLog.log(StringDecoder.decode("", ""))
            return
        }
        Adjust.trackEvent(event)
        DebugLog.log("${StringDecoder.decode("", "")}${JsonParser.toJson(event)}")
    }
}
