/*
 * Sets up the IronSource mediation SDK and its ad-quality SDK, and supplies banner, interstitial
 * and rewarded-video requests to the shared AdProvider abstraction. init does its setup only while
 * sdkInitialized is false. That flag flips to true only when IronSource calls back into
 * onSdkReady, which also starts pending loads. Each impression reported by the SDK flows through
 * onImpressionData to a debug log, ThinkingTracker, Firebase Analytics and Adjust. Small revenues
 * are accumulated in PrefCache across impressions until they reach a threshold.
 */
package ads.interstitial

import decoder.StringDecoder
import ad.callback.AdScheduler
import ads.control.AdProvider
import ads.control.AdRequest2
import ads.util.ThinkingTracker
import ads.util.DebugLog
import ads.util.PrefCache
import android.app.Activity
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.ironsource.adapters.supersonicads.SupersonicConfig
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.impressionData.ImpressionData

object IronSourceAdapter : AdProvider() {
    /**
     * Set only by onSdkReady; isInitialized reports it to callers of the provider.
     */
    var sdkInitialized = false

    override fun init(activity: Activity, appKey: String) {
        if (!sdkInitialized) {
            IronSource.setUserId(IronSource.getAdvertiserId(activity))
            // The impression listener and user id are set before IronSource.init, so they are in
            // place before any ad unit starts loading.
            IronSource.addImpressionDataListener(::onImpressionData)
            var supersonicConfig = SupersonicConfig.getConfigObj()
            supersonicConfig.setClientSideCallbacks(true)
            val adTypesList = listOf(
                IronSource.AD_UNIT.REWARDED_VIDEO,
                IronSource.AD_UNIT.INTERSTITIAL,
                IronSource.AD_UNIT.BANNER
            )
            val adTypesArray = adTypesList.toTypedArray()
            // The spread operator passes the three ad units as varargs, and ::onSdkReady runs when
            // initialization completes.
            IronSource.init(activity, appKey, ::onSdkReady, *adTypesArray)
            IronSource.shouldTrackNetworkState(activity, true)
            val builder = ISAdQualityConfig.Builder()
            builder.setTestMode(false)
            val listener = AdQualityListener()
            builder.setAdQualityInitListener(listener)
            // The ad-quality SDK reuses the same app key with test mode off; its outcome is only
            // logged, through AdQualityListener.
            IronSourceAdQuality.getInstance().initialize(activity, appKey, builder.build())
        }
    }

    class AdQualityListener : ISAdQualityInitListener {
        override fun adQualitySdkInitFailed(error: ISAdQualityInitError?, reason: String?) {
            val tag = DebugLog.tag
            val logMessage = StringDecoder.decode("", "") + error + StringDecoder.decode("", "") + reason
            DebugLog.logWithTag(tag, logMessage)
        }

        override fun adQualitySdkInitSuccess() {
            val tag = DebugLog.tag
            DebugLog.logWithTag(tag, StringDecoder.decode("", ""))
        }
    }

    /**
     * Pausing, releasing and hiding need no work for this provider.
     */
    override fun pause() {
    }

    override fun release() {
    }

    override fun hide() {
    }

    /**
     * Each call returns a new object: createRequest gives a banner, prepare gives an interstitial
     * and getFallbackRequest gives a rewarded video.
     */
    override fun createRequest(): AdRequest2 {
        return BannerAd()
    }

    override fun isInitialized(): Boolean {
        return sdkInitialized
    }

    override fun prepare(): AdRequest2? {
        return LevelPlayInterstitial()
    }

    override fun getFallbackRequest(): AdRequest2? {
        return RewardedVideoAd()
    }

    fun onImpressionData(data: ImpressionData) {
        var message = StringBuilder()
        message.append(StringDecoder.decode("", ""))
        val adUnit = data.adUnit
        message.append(adUnit)
        message.append(StringDecoder.decode("", ""))
        val instanceName = data.instanceName
        message.append(instanceName)
        message.append(StringDecoder.decode("", ""))
        val adNetwork = data.adNetwork
        message.append(adNetwork)
        message.append(StringDecoder.decode("", ""))
        val revenue = data.revenue
        // A null revenue counts as 0.0. The logged figure is scaled by 1000, so a revenue of
        // 0.0025 is logged as 2.5.
        val revenueValue = if (revenue != null) revenue.toDouble() else 0.0
        message.append(revenueValue * 1000)
        val messageString = message.toString()
        DebugLog.log(messageString)

        val adUnitKey: String = data.adUnit
        var adTypeInt: Int
        // Maps the ad unit string to a numeric type code for ThinkingTracker. Two different
        // strings both map to 1, and any unmatched unit maps to 0.
        when (adUnitKey) {
            StringDecoder.decode("", "") -> adTypeInt = 1
            StringDecoder.decode("", "") -> adTypeInt = 2
            StringDecoder.decode("", "") -> adTypeInt = 1
            StringDecoder.decode("", "") -> adTypeInt = 3
            StringDecoder.decode("", "") -> adTypeInt = 6
            else -> adTypeInt = 0
        }
        val adNetworkStr = data.adNetwork ?: StringDecoder.decode("", "")
        // ThinkingTracker receives the same value scaled by 1000.
        val revenueValueD = (data.revenue ?: 0.0) * 1000
        ThinkingTracker.trackNumericProperties(revenueValueD, adTypeInt, adNetworkStr, StringDecoder.decode("", ""))

        val firebase = Firebase.analytics
        val bundle = Bundle()
        // Firebase and Adjust receive the unscaled revenue.
        val revenueDouble = data.revenue ?: 0.0
        bundle.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        val networkKey = data.adNetwork ?: StringDecoder.decode("", "")
        bundle.putString(StringDecoder.decode("", ""), networkKey)
        val adUnitStr = data.adUnit ?: StringDecoder.decode("", "")
        bundle.putString(StringDecoder.decode("", ""), adUnitStr)
        bundle.putString(StringDecoder.decode("", ""), data.instanceName ?: StringDecoder.decode("", ""))
        bundle.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        bundle.putDouble(StringDecoder.decode("", ""), revenueDouble)
        firebase.logEvent(StringDecoder.decode("", ""), bundle)
        // The same bundle is logged under two separate event names.
        firebase.logEvent(StringDecoder.decode("", ""), bundle)

        // Revenue is accumulated in float across impressions. For example, stored 0.006 plus 0.005
        // gives 0.011, which reaches 0.01, so the sum is logged and the store reset to 0. Stored
        // 0.006 plus 0.003 gives 0.009, which is simply written back.
        var readFloat = PrefCache.getInstance().readFloat(StringDecoder.decode("", ""))
        val sumFloat = readFloat + revenueDouble.toFloat()
        if (sumFloat >= 0.01f) {
            val bundleSum = Bundle()
            bundleSum.putDouble(StringDecoder.decode("", ""), sumFloat.toDouble())
            bundleSum.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            firebase.logEvent(StringDecoder.decode("", ""), bundleSum)
            PrefCache.getInstance().writeFloat(0.0f, StringDecoder.decode("", ""))
        } else {
            PrefCache.getInstance().writeFloat(sumFloat, StringDecoder.decode("", ""))
        }

        val adRevenue = AdjustAdRevenue(StringDecoder.decode("", ""))
        // Adjust receives the raw nullable revenue together with a fixed currency string.
        adRevenue.setRevenue(data.revenue, StringDecoder.decode("", ""))
        adRevenue.setAdRevenueNetwork(data.adNetwork ?: StringDecoder.decode("", ""))
        adRevenue.setAdRevenueUnit(data.adUnit ?: StringDecoder.decode("", ""))
        val placement = data.placement ?: StringDecoder.decode("", "")
        adRevenue.setAdRevenuePlacement(placement)
        Adjust.trackAdRevenue(adRevenue)
    }

    fun onSdkReady() {
        // The flag is set before pending loads start, so any isInitialized check made during them
        // returns true.
        sdkInitialized = true
        DebugLog.logWithTag(DebugLog.tag, StringDecoder.decode("", ""))
        AdScheduler.loadPending()
        ThinkingTracker.trackDuration(StringDecoder.decode("", ""))
    }
}
