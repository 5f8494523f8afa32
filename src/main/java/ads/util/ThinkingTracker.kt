/*
 * Sends ad, purchase and user events to the ThinkingData analytics SDK, with event names and
 * property keys produced by StringDecoder. init enables tracking only when the config has both an
 * app id and a server url; it then sets up the SDK, logs in the stored ad id and registers
 * time-zone super properties. Every tracking method returns early while enabled is false, and each
 * reaches the SDK through getSdk, which can run init lazily from the loaded SDK config. The
 * methods that take an AdErrorCode switch on the code's callback branch and differ in which
 * arguments they attach to each branch.
 */
package ads.util

import decoder.StringDecoder
import ad.callback.AdSdkManager
import ad.security.BillingManager
import app.adconfig.AdConfigLoader
import android.app.Application
import android.text.TextUtils
import cn.thinkingdata.analytics.TDAnalytics
import cn.thinkingdata.analytics.TDConfig
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK
import com.example.ad_lib.sdk.bean.ThinkingConfig
import java.util.Date
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

object ThinkingTracker {

    /**
     * Assigned only by init, from the SDK's instance map. getSdk hands it out only while enabled
     * is true.
     */
    @JvmField
    var sdkInstance: ThinkingAnalyticsSDK? = null
    @JvmField
    var enabled = false

    fun init(context: Application, thConfig: ThinkingConfig?) {
        // TextUtils.isEmpty treats null and empty alike, so a missing field disables tracking.
        // Values made only of spaces pass this check and are trimmed below.
        if (thConfig == null ||
            TextUtils.isEmpty(thConfig.app_id) ||
            TextUtils.isEmpty(thConfig.server_url)
        ) {
            enabled = false
            DebugLog.log(StringDecoder.decode("", ""))
            // As in the enabled path below, initAdjust still runs when tracking stays off.
            AdSdkManager.initAdjust()
            return
        }

        // Set before the calls below, because trackDuration, enableLog and loginStoredUser all
        // return early while it is false.
        enabled = true

        val config = TDConfig.getInstance(
            context,
            thConfig.app_id.trim(),
            thConfig.server_url.trim()
        )

        config.setDefaultTimeZone(
            TimeZone.getTimeZone(StringDecoder.decode("", ""))
        )
        config.setMode(TDConfig.ModeEnum.NORMAL)

        TDAnalytics.init(config)

        // Read back from the SDK's instance map by config name. It is assigned before
        // trackDuration, so that call's getSdk finds an instance and does not go back to loading
        // the config.
        sdkInstance =
            TDAnalytics.sInstances[config.name]

        DebugLog.log(StringDecoder.decode("", ""))
        trackDuration(StringDecoder.decode("", ""))
            enableLog()
        // The SDK clock is calibrated against the device's current time before the stored user is
        // logged in.
        TDAnalytics.calibrateTime(
            System.currentTimeMillis()
        )
        loginStoredUser()

        TDAnalytics.enableThirdPartySharing(4)
        AdSdkManager.initAdjust()
        // A block is registered rather than a fixed object, so the time-zone properties are built
        // afresh whenever the SDK asks for them.
        TDAnalytics.setDynamicSuperProperties {
            buildTimeZoneProperties()
        }
    }

     fun enableAutoTrack() {
         // Does nothing until init has enabled tracking.
         if (!enabled) return
        TDAnalytics.enableAutoTrack(63)
    }

    // Initialises lazily from the loaded SDK config when no instance exists yet
    fun getSdk(): ThinkingAnalyticsSDK? {
        // Lazy start: when no instance exists and the loaded config has a ThinkingData section,
        // init runs here. With no config or no section, nothing changes and the result is null.
        if (sdkInstance == null) {
            val config = AdSdkManager.loadConfig()
            if (config != null) {
                val thConfig = config.thConfig
                if (thConfig != null) {
                    init(AdSdkManager.application, thConfig)
                }
            }
        }
        // Returns null while tracking is disabled, even if an instance was created earlier.
        return if (!enabled) null else sdkInstance
    }

    fun buildTimeZoneProperties(): JSONObject {
        val jsonObject = JSONObject()
        try {
            // The short name is taken for standard time (false), so the value does not switch
            // during daylight saving. On a JSONException the error is printed and an empty object
            // is returned.
            jsonObject.put(
                StringDecoder.decode("", ""),
                TimeZone.getDefault()
                    .getDisplayName(false, TimeZone.SHORT)
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject
    }

    fun loginStoredUser() {
        if (!enabled) return
        val adId = AdIdHolder.loadAdId()
        // isEmpty covers both null and empty, so no login happens until an ad id has been stored.
        if (!TextUtils.isEmpty(adId)) {
            TDAnalytics.login(adId)
        }
    }

    fun trackRewardVideoEvent(
        type: AdErrorCode,
        value: Float?,
        eventType: Int?,
        adId: String?
    ) {
        // Reward video events go through trackEventWithIntValue with adType fixed at 1.
        trackEventWithIntValue(type, value, eventType, adId, 1)
    }
    fun trackEventWithValue(
        type: AdErrorCode,
        value: Float?,
        eventType: Int?,
        adId: String?,
        adType: Int?
    ) {
        // Every branch tracks inside the try. A JSONException from put, for instance a NaN value
        // on a loaded event, is printed and that event is not sent.
        if (!enabled) return

        val properties = JSONObject()

        try {
            when (type.callback) {
                AdCallback.ON_AD_LOADING -> {
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_FAIL_LOAD -> {
                    // JSONObject.put with a null value removes the key, so a null eventType or
                    // adId leaves that property out rather than sending null.
                    properties.put(StringDecoder.decode("", ""), eventType)
                    properties.put(StringDecoder.decode("", ""), adId)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_LOADED -> {
                    properties.put(StringDecoder.decode("", ""), value)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_DISPLAYED -> {
                    properties.put(StringDecoder.decode("", ""), value)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                // Branches without a put send an empty property object.
                AdCallback.ON_AD_SKIP -> {
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_FAIL_TO_SHOW -> {
                    // In this method only fail-to-show attaches adType; the click, impression and
                    // reward branches send no properties.
                    properties.put(StringDecoder.decode("", ""), adType)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_DISMISSED -> {
                    properties.put(StringDecoder.decode("", ""), eventType)
                    properties.put(StringDecoder.decode("", ""), adId)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_CLICKED -> {
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_IMPRESSION -> {
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_REWARD_EARNED -> {
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                else -> {}
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    fun trackEventWithIntValue(
        type: AdErrorCode,
        value: Float?,
        eventType: Int?,
        adId: String?,
        adType: Int?
    ) {
        // Same branches as trackEventWithValue, except that click, impression and reward events
        // here also attach adType.
        if (!enabled) return

        val properties = JSONObject()

        try {
            when (type.callback) {
                AdCallback.ON_AD_LOADING -> {
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_FAIL_LOAD -> {
                    properties.put(StringDecoder.decode("", ""), eventType)
                    properties.put(StringDecoder.decode("", ""), adId)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_LOADED -> {
                    properties.put(StringDecoder.decode("", ""), value)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_DISPLAYED -> {
                    properties.put(StringDecoder.decode("", ""), value)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_SKIP -> {
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_FAIL_TO_SHOW -> {
                    properties.put(StringDecoder.decode("", ""), adType)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_DISMISSED -> {
                    properties.put(StringDecoder.decode("", ""), eventType)
                    properties.put(StringDecoder.decode("", ""), adId)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_CLICKED -> {
                    properties.put(StringDecoder.decode("", ""), adType)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_IMPRESSION -> {
                    properties.put(StringDecoder.decode("", ""), adType)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_REWARD_EARNED -> {
                    properties.put(StringDecoder.decode("", ""), adType)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                else -> {}
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    fun trackEventWithExtraValue(
        type: AdErrorCode,
        value: Float?,
        eventType: Int?,
        adId: String?,
        adType: Int?
    ) {
        // Attaches the same properties per branch as trackEventWithIntValue.
        // trackInterstitialEvent reaches it with adType fixed at 2.
        if (!enabled) return

        val properties = JSONObject()

        try {
            when (type.callback) {
                AdCallback.ON_AD_LOADING -> {
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_FAIL_LOAD -> {
                    properties.put(StringDecoder.decode("", ""), eventType)
                    properties.put(StringDecoder.decode("", ""), adId)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_LOADED -> {
                    properties.put(StringDecoder.decode("", ""), value)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_DISPLAYED -> {
                    properties.put(StringDecoder.decode("", ""), value)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_SKIP -> {
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_FAIL_TO_SHOW -> {
                    properties.put(StringDecoder.decode("", ""), adType)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_DISMISSED -> {
                    properties.put(StringDecoder.decode("", ""), eventType)
                    properties.put(StringDecoder.decode("", ""), adId)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_CLICKED -> {
                    properties.put(StringDecoder.decode("", ""), adType)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_IMPRESSION -> {
                    properties.put(StringDecoder.decode("", ""), adType)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_REWARD_EARNED -> {
                    properties.put(StringDecoder.decode("", ""), adType)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                else -> {}
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun enableLog() {
        // init calls this right after its first duration event, so the log switch reflects the
        // debug flag and the config loader at that moment.
        if (!enabled) return
        // Enabled in debug mode, or when the config loader reports 1
        val enableLog = AdSdkManager.isDebug || AdConfigLoader.getTryCount() == 1

        TDAnalytics.enableLog(enableLog)
    }
    fun formatTime(timestamp: Date): String {
        // Formats through the SDK instance and gives an empty string while tracking is disabled or
        // no instance exists.
        return getSdk()?.getTimeString(timestamp) ?: ""
    }
    fun trackInterstitialEvent(
        type: AdErrorCode,
        value: Float?,
        eventType: Int?,
        adId: String?
    ) {
        trackEventWithExtraValue(type, value, eventType, adId, 2)
    }
    /**
     * A bare call sends value 0, eventType 0 and adType 4. Unlike the other wrappers, this one
     * lets the caller override adType.
     */
    fun trackSplashEvent(
        type: AdErrorCode,
        value: Float? = 0f,
        eventType: Int? = 0,
        adId: String? = StringDecoder.decode("", ""),
        adType: Int? = 4
    ) {
        trackEventWithValue(type, value, eventType, adId, adType)
    }
    fun trackEventFiltered(
        type: AdErrorCode,
        value: Float?,
        eventType: Int?,
        adId: String?,
        adType: Int?
    ) {
        // Attaches the same properties per branch as trackEventWithValue, with adType only on
        // fail-to-show.
        if (!enabled) return

        val properties = JSONObject()

        try {
            when (type.callback) {
                AdCallback.ON_AD_LOADING -> {
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_FAIL_LOAD -> {
                    properties.put(StringDecoder.decode("", ""), eventType)
                    properties.put(StringDecoder.decode("", ""), adId)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_LOADED -> {
                    properties.put(StringDecoder.decode("", ""), value)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_DISPLAYED -> {
                    properties.put(StringDecoder.decode("", ""), value)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_SKIP -> {
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_FAIL_TO_SHOW -> {
                    properties.put(StringDecoder.decode("", ""), adType)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_DISMISSED -> {
                    properties.put(StringDecoder.decode("", ""), eventType)
                    properties.put(StringDecoder.decode("", ""), adId)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_CLICKED -> {
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_IMPRESSION -> {
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_REWARD_EARNED -> {
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                else -> {}
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    /**
     * Stays 0 until setStartTime is called.
     */
    @JvmField
    var startTime: Long = 0
    /**
     * Sends the name with the milliseconds elapsed since startTime. With startTime 1000 and a
     * clock reading of 4500 the value is 3500; with startTime still 0 it is the raw epoch time.
     */
    fun trackDuration(name: String) {
        if (!enabled) return
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringDecoder.decode("", ""), name)
            jsonObject.put(
                StringDecoder.decode("", ""),
                System.currentTimeMillis() - startTime
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Unlike the branch-based methods, the event is sent even after a JSONException, carrying
        // whatever was put before the throw.
        getSdk()?.track(StringDecoder.decode("", ""), jsonObject)
    }
    /**
     * Only the loading, fail-to-show and reward branches send an event here, each with no
     * properties; other codes do nothing.
     */
    fun trackEventByType(type: AdErrorCode) {
        if (!enabled) return
        val jsonObject = JSONObject()
        try {
            when (type.callback) {
                AdCallback.ON_AD_LOADING -> {
                    getSdk()?.track(StringDecoder.decode("", ""), jsonObject)
                }

                AdCallback.ON_AD_FAIL_TO_SHOW -> {
                    getSdk()?.track(StringDecoder.decode("", ""), jsonObject)
                }

                AdCallback.ON_AD_REWARD_EARNED -> {
                    getSdk()?.track(StringDecoder.decode("", ""), jsonObject)
                }

                else -> {}
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    fun trackNumericProperties(
        revenue: Double,
        adType: Int,
        adNetwork: String,
        strMeta: String
    ) {
        if (!enabled) return
        val jsonObject = JSONObject()
        try {
            // A NaN or infinite revenue throws at its put, so the event goes out with adType and
            // network but without revenue and meta.
            jsonObject.put(StringDecoder.decode("", ""), adType)
            jsonObject.put(StringDecoder.decode("", ""), adNetwork)
            jsonObject.put(StringDecoder.decode("", ""), revenue)
            jsonObject.put(StringDecoder.decode("", ""), strMeta)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), jsonObject)
    }
    fun trackEventWithString(name: String) {
        if (!enabled) return
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringDecoder.decode("", ""), name)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), jsonObject)
    }
    /**
     * Sends the three strings as properties of a single event.
     */
    fun trackTripleEvent(
        productId: String,
        errorType: String,
        message: String
    ) {
        if (!enabled) return
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringDecoder.decode("", ""), productId)
            jsonObject.put(StringDecoder.decode("", ""), errorType)
            jsonObject.put(StringDecoder.decode("", ""), message)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), jsonObject)
    }
    /**
     * Sets the base that trackDuration subtracts from.
     */
    fun setStartTime(startTime: Long) {
        ThinkingTracker.startTime = startTime
    }
    fun trackIntProperty(
        shareMethodIndex: Int
    ) {
        if (!enabled) return
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringDecoder.decode("", ""), shareMethodIndex)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), jsonObject)
    }
    fun trackIntAndString(
        shareMethodIndex: Int,
        status: String
    ) {
        if (!enabled) return
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringDecoder.decode("", ""), shareMethodIndex)
            jsonObject.put(StringDecoder.decode("", ""), status)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), jsonObject)
    }
    fun trackStringEvent(
        value: String
    ) {
        if (!enabled) return
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringDecoder.decode("", ""), value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), jsonObject)
    }
    fun trackNumericEvent(
        price: Double,
        productType: Int,
        skuId: String,
        currencyCode: String
    ) {
        if (!enabled) return
        val jsonObject = JSONObject()
        try {
            // Puts run in order, so a NaN or infinite price throws at its put and the event goes
            // out with only productType.
            jsonObject.put(StringDecoder.decode("", ""), productType)
            jsonObject.put(StringDecoder.decode("", ""), price)
            jsonObject.put(StringDecoder.decode("", ""), currencyCode)

            val priceMap = BillingManager.getPrices()
            // The extra price is added only when BillingManager's map holds the sku id. A null
            // mapped value becomes a null put, which leaves the key out.
            if (priceMap.containsKey(skuId)) {
                jsonObject.put(
                    StringDecoder.decode("", ""),
                    priceMap[skuId]?.toFloat()
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), jsonObject)
    }
    fun setUserOnce(value: String) {
        if (!enabled) return
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringDecoder.decode("", ""), value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Sent as a user property through user_setOnce rather than as a tracked event.
        getSdk()?.user_setOnce(jsonObject)
    }
    fun setUserOnceValue(value: String) {
        if (!enabled) return
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringDecoder.decode("", ""), value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Same shape as setUserOnce: one property sent through user_setOnce.
        getSdk()?.user_setOnce(jsonObject)
    }
    fun trackIntEvent(
        value: Int
    ) {
        if (!enabled) return
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringDecoder.decode("", ""), value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), jsonObject)
    }
}
