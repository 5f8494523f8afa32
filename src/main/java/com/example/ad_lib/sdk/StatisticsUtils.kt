/*
 * Wraps ThinkingTracker for analytics. Each event is built as a JSONObject of properties and sent
 * through ThinkingTracker.getSdk(), and the send is skipped silently when that returns null. The
 * thinkingAnalyticsSDK getter initializes ThinkingTracker lazily from AdSdkManager.loadConfig()
 * and returns null while tracking is disabled. All seven level helpers share one shape: one
 * property holding the level plus 100000, then one track call.
 */
package com.example.ad_lib.sdk

import decoder.StringDecoder
import ad.callback.AdSdkManager
import ads.util.ThinkingTracker
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

object StatisticsUtils {

    val thinkingAnalyticsSDK: ThinkingAnalyticsSDK?
    get() {
        // Init runs only when no instance exists and the config has a thConfig; otherwise
        // sdkInstance can stay null. The tracking methods below call getSdk() directly, so they
        // never trigger this lazy init.
        if (ThinkingTracker.sdkInstance ==null){
            val config = AdSdkManager.loadConfig()
            config?.thConfig?.let { ThinkingTracker.init(AdSdkManager.application, it) };
        }
        if (!ThinkingTracker.enabled) {
            return null;
        }
        return ThinkingTracker.sdkInstance;
    }

    fun getTimeByDate(date: Date): String{
        return ThinkingTracker.formatTime(date)
    }


    /**
     * Epoch milliseconds are wrapped in a Date; for example, 0 formats as the epoch instant.
     */
    fun getTimeByTimeMillis(time: Long): String{
        return ThinkingTracker.formatTime(Date(time))
    }


    /**
     * If paramsJson is malformed, the JSONObject constructor throws. That exception is caught
     * here, so the event is not sent at all.
     */
    fun trackEvent(name: String, paramsJson: String){
        try {
            val properties = JSONObject(paramsJson)
            ThinkingTracker.getSdk()?.track(name, properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    /**
     * Sends the event with an empty properties object.
     */
    fun trackEvent(name: String){
        val properties = JSONObject()
        ThinkingTracker.getSdk()?.track(name, properties)
    }

    /**
     * The level is offset by 100000, so level 5 is recorded as 100005. Int addition wraps for
     * levels above Int.MAX_VALUE minus 100000.
     */
    fun trackLevelEnter(level: Int){
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), level+100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // This still runs if put threw, and then the event is sent with empty properties.
        ThinkingTracker.getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * Same property layout and offset as trackLevelEnter.
     */
    fun trackLevelFail(level: Int){
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), level+100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ThinkingTracker.getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * Same property layout and offset as trackLevelEnter.
     */
    fun trackLevelProp(level: Int){
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), level+100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ThinkingTracker.getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * Same property layout and offset as trackLevelEnter.
     */
    fun trackLevelRetry(level: Int){
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), level+100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ThinkingTracker.getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * Same property layout and offset as trackLevelEnter.
     */
    fun trackLevelRevive(level: Int){
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), level+100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ThinkingTracker.getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * Same property layout and offset as trackLevelEnter.
     */
    fun trackLevelStart(level: Int){
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), level+100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ThinkingTracker.getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * Same property layout and offset as trackLevelEnter.
     */
    fun trackLevelWin(level: Int){
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), level+100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ThinkingTracker.getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * If the JSON is malformed, the exception is caught and user_set is skipped.
     */
    fun trackUserProperty(paramsJson: String){
        try {
            val properties = JSONObject(paramsJson)
            ThinkingTracker.getSdk()?.user_set(properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    /**
     * This overload has no parsing step; the catch only matters if user_set itself throws
     * JSONException.
     */
    fun trackUserProperty(paramsJson: JSONObject){
        try {
            ThinkingTracker.getSdk()?.user_set(paramsJson)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

}
