package com.example.ad_lib.sdk

import strings.StringDecoder
import callback.AdContext
import ads.util.JsonParser
import util.Logger
import android.app.Application
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent

object AdjustTrackUtils {
    fun trackEvent(event: AdjustEvent?){
        val app: Application = AdContext.application
        if (!AdContext.isAdjustReady()) {
            Logger.log(StringDecoder.decode("", ""))
        }
        if (event == null) {
            Logger.log(StringDecoder.decode("", ""))
            return
        }
        Adjust.trackEvent(event)
        Logger.log("${StringDecoder.decode("", "")}${JsonParser.toJson(event)}")
    }
}
