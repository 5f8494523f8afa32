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

    @JvmField
    var sdkInstance: ThinkingAnalyticsSDK? = null
    @JvmField
    var enabled = false

    fun init(context: Application, thConfig: ThinkingConfig?) {
        if (thConfig == null ||
            TextUtils.isEmpty(thConfig.app_id) ||
            TextUtils.isEmpty(thConfig.server_url)
        ) {
            enabled = false
            DebugLog.log(StringDecoder.decode("", ""))
            AdSdkManager.initAdjust()
            return
        }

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

        sdkInstance =
            TDAnalytics.sInstances[config.name]

        DebugLog.log(StringDecoder.decode("", ""))
        trackDuration(StringDecoder.decode("", ""))
            enableLog()
        TDAnalytics.calibrateTime(
            System.currentTimeMillis()
        )
        loginStoredUser()

        TDAnalytics.enableThirdPartySharing(4)
        AdSdkManager.initAdjust()
        TDAnalytics.setDynamicSuperProperties {
            buildTimeZoneProperties()
        }
    }

     fun enableAutoTrack() {
         if (!enabled) return
        TDAnalytics.enableAutoTrack(63)
    }

    // Initialises lazily from the loaded SDK config when no instance exists yet
    fun getSdk(): ThinkingAnalyticsSDK? {
        if (sdkInstance == null) {
            val config = AdSdkManager.loadConfig()
            if (config != null) {
                val thConfig = config.thConfig
                if (thConfig != null) {
                    init(AdSdkManager.application, thConfig)
                }
            }
        }
        return if (!enabled) null else sdkInstance
    }

    fun buildTimeZoneProperties(): JSONObject {
        val jsonObject = JSONObject()
        try {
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
        if (!TextUtils.isEmpty(adId)) {
            TDAnalytics.login(adId)
        }
    }

    fun trackEvent(
        type: AdErrorCode,
        value: Float?,
        eventType: Int?,
        adId: String?
    ) {
        trackEventWithIntValue(type, value, eventType, adId, 1)
    }
    fun trackEventWithValue(
        type: AdErrorCode,
        id: Float?,
        eventType: Int?,
        adId: String?,
        adType: Int?
    ) {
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
                    properties.put(StringDecoder.decode("", ""), id)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_DISPLAYED -> {
                    properties.put(StringDecoder.decode("", ""), id)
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


    fun trackEventWithIntValue(
        type: AdErrorCode,
        value: Float?,
        eventType: Int?,
        adId: String?,
        adType: Int?
    ) {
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
        if (!enabled) return
        // Enabled in debug mode, or when the config loader reports 1
        val enableLog = AdSdkManager.isDebug || AdConfigLoader.getTryCount() == 1

        TDAnalytics.enableLog(enableLog)
    }
    fun formatTime(timestamp: Date): String {
        return getSdk()?.getTimeString(timestamp) ?: ""
    }
    fun trackEventWithDefaults(
        type: AdErrorCode,
        value: Float?,
        eventType: Int?,
        adId: String?
    ) {
        trackEventWithExtraValue(type, value, eventType, adId, 2)
    }
    fun trackEventWithBitmask(
        type: AdErrorCode,
        id: Float? = 0f,
        eventType: Int? = 0,
        adId: String? = StringDecoder.decode("", ""),
        adType: Int? = 4
    ) {
        trackEventWithValue(type, id, eventType, adId, adType)
    }
    fun trackEventFiltered(
        type: AdErrorCode,
        id: Float?,
        eventType: Int?,
        adId: String?,
        adType: Int?
    ) {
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
                    properties.put(StringDecoder.decode("", ""), id)
                    getSdk()?.track(StringDecoder.decode("", ""), properties)
                }

                AdCallback.ON_AD_DISPLAYED -> {
                    properties.put(StringDecoder.decode("", ""), id)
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
    @JvmField
    var startTime: Long = 0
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
        getSdk()?.track(StringDecoder.decode("", ""), jsonObject)
    }
    fun trackEventByType(callback: AdErrorCode) {
        if (!enabled) return
        val jsonObject = JSONObject()
        try {
            when (callback.callback) {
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
        strData: Double,
        strPkg: Int,
        strCountry: String,
        strMeta: String
    ) {
        if (!enabled) return
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringDecoder.decode("", ""), strPkg)
            jsonObject.put(StringDecoder.decode("", ""), strCountry)
            jsonObject.put(StringDecoder.decode("", ""), strData)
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
    fun trackTripleEvent(
        event: String,
        first: String,
        second: String
    ) {
        if (!enabled) return
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringDecoder.decode("", ""), event)
            jsonObject.put(StringDecoder.decode("", ""), first)
            jsonObject.put(StringDecoder.decode("", ""), second)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), jsonObject)
    }
    fun setStartTime(startTime: Long) {
        ThinkingTracker.startTime = startTime
    }
    fun trackIntProperty(
        pkgInfo: Int
    ) {
        if (!enabled) return
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringDecoder.decode("", ""), pkgInfo)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getSdk()?.track(StringDecoder.decode("", ""), jsonObject)
    }
    fun trackIntAndString(
        mCurrency: Int,
        mServerId: String
    ) {
        if (!enabled) return
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringDecoder.decode("", ""), mCurrency)
            jsonObject.put(StringDecoder.decode("", ""), mServerId)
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
        currency: Int,
        skuId: String,
        code: String
    ) {
        if (!enabled) return
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringDecoder.decode("", ""), currency)
            jsonObject.put(StringDecoder.decode("", ""), price)
            jsonObject.put(StringDecoder.decode("", ""), code)

            val priceMap = BillingManager.getPrices()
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
