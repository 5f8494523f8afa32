/*
 * Chooses and shows interstitial and reward video ads across several ad providers, and removes a
 * stored banner. init fills configMap with four platform entries, then asks the registry for a
 * provider for each of three business names and keeps each one found in adMap. showInterstitial
 * and showRewardVideo walk an id list in order: first they show an ad the scheduler already holds
 * ready, then they request a fresh ad from the first platform whose business maps to an
 * initialized provider, and otherwise they report failure through the SDK callback and the
 * tracker. Both end with checkReadiness, which can throw. Providers are only looked up through
 * adMap, which stays empty until init has run.
 */
package ad.callback

import ads.interstitial.BannerAd
import ads.control.AdPlatformRegistry
import ads.control.AdProvider
import ads.control.SplashAdLoader
import ads.util.AdErrorCode
import ads.util.DebugLog
import ads.util.ThinkingTracker
import android.app.Activity
import app.adconfig.AdConfigLoader
import com.example.ad_lib.sdk.FoolTools
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import com.example.ad_lib.sdk.bean.AdConfigBean
import com.example.ad_lib.sdk.bean.BusinessBean
import com.example.ad_lib.sdk.bean.SDKConfig
import decoder.StringDecoder

/**
 * Manages ad platform initialization, interstitial and reward video display, and banner removal.
 */
object AdManager {

    /**
     * Starts at zero; within this object it is only read, through getRetryCount.
     */
    @JvmField
    var retryCount = 0
    /**
     * Keyed by business name. It holds only providers the registry returned, and init never clears
     * it, so a second init replaces entries with the same name and keeps the rest.
     */
    @JvmField
    val adMap = LinkedHashMap<String?, AdProvider>()
    /**
     * Keyed by the platform name that AdPlatform.toName produces; each bean's business field is
     * the key used to reach that platform's provider in adMap.
     */
    @JvmField
    val configMap = LinkedHashMap<String?, AdConfigBean>()

    /**
     * Volatile, so a write on one thread is seen by reads on other threads; in this object only
     * removeBanner writes it, setting it to false.
     */
    @Volatile
    @JvmField
    var busy = false

    /**
     * Initialize SDK configs and register platform providers.
     */
    @JvmStatic
    fun init(activity: Activity, config: SDKConfig, registry: AdPlatformRegistry) {
        // Clearing first means the puts below make up the whole table after each init; if two keys
        // come out equal, the later put replaces the earlier bean.
        configMap.clear()
        configMap.put(StringDecoder.decode("", ""), AdConfigBean(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), "")
        )
        configMap.put(StringDecoder.decode("", ""), AdConfigBean(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), "")
        )
        configMap.put(StringDecoder.decode("", ""), AdConfigBean(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), "")
        )
        configMap.put(StringDecoder.decode("", ""), AdConfigBean(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), "")
        )
        for ((_, value) in configMap) {
            DebugLog.log(StringDecoder.decode("", "") + value.business + StringDecoder.decode("", "") + value.type + "]")
        }
        // Only the first business gets an app key, taken from config with surrounding whitespace
        // trimmed; the other two start with an empty key.
        val businesses = arrayListOf(
            BusinessBean(StringDecoder.decode("", ""), config.isAppKey.trim()),
            BusinessBean(StringDecoder.decode("", ""), ""),
            BusinessBean(StringDecoder.decode("", ""), "")
        )
        // A provider is initialized before it is stored. If the registry returns null for a name,
        // both calls are skipped, so that business never enters adMap and its platforms can only
        // be served from the ready cache.
        for (bean in businesses) {
            val provider = registry.findProvider(bean.name)
            provider?.init(activity, bean.appKey)
            provider?.let { adMap.put(bean.name, it) }
        }
    }

    @JvmStatic
    fun getRetryCount(): Int {
        return retryCount
    }

    @JvmStatic
    fun getAdMap(): LinkedHashMap<String?, AdProvider> {
        return adMap
    }

    @JvmStatic
    fun isBusy(): Boolean {
        return busy
    }

    /** Shows one Interstitial if available, else fallback to failure callback. */
    @JvmStatic
    fun showInterstitial() {
        val intInterstitial: MutableList<Int>? = AdConfigLoader.getLocalIds()
        var shown = false

        // A null list and an empty list take the same path: fail callback, a tracker event with
        // value 0F and code 999999, and a scheduled dismissal of the loading dialog.
        if (intInterstitial.isNullOrEmpty()) {
            val msg: String = StringDecoder.decode("", "")
            DebugLog.log(msg)
            val callback: WCommercialSDKCallBack? = AdSdkManager.sdkCallBack
            callback?.onInterstitialShowFail(msg)
            ThinkingTracker.trackInterstitialEvent(AdErrorCode.SHOW_FAILED, 0F, 999999, msg)

            AdSdkManager.scheduleLoadingDialogDismiss()
        } else {
            // List order sets priority. With ids [a, b, c] where only c is ready, a and b are
            // logged and skipped, and c is shown.
            for (id in intInterstitial) {
                val platform = AdPlatform.toName(id)
                if (StringDecoder.decode("", "") == platform) {
                    DebugLog.log(StringDecoder.decode("", "") + platform + StringDecoder.decode("", ""))
                    continue
                }

                if (!AdScheduler.isReady(platform)) {
                    DebugLog.log(StringDecoder.decode("", "") + platform + StringDecoder.decode("", ""))
                    continue
                }

                DebugLog.log(StringDecoder.decode("", "") + platform + StringDecoder.decode("", ""))
                AdScheduler.showReadyAd(platform, StringDecoder.decode("", ""))
                shown = true
                break
            }

            // The second pass runs only when nothing was ready. With ids [a, b], where a's
            // provider is not initialized and b's is, requestAd runs for b. Setting shown here
            // means a request was started, not that an ad appeared.
            if (!shown) {
                for (id in intInterstitial) {
                    val platform = AdPlatform.toName(id)
                    val bean: AdConfigBean? = configMap.get(platform)
                    // When the platform has no config, bean?.business is null and the lookup uses
                    // a null key.
                    if (adMap.containsKey(bean?.business)) {
                        val provider = adMap.get(bean?.business)
                        if (provider != null) {
                            if (provider.isInitialized()) {
                                DebugLog.log(StringDecoder.decode("", "") + platform + StringDecoder.decode("", ""))
                                AdScheduler.requestAd(platform, StringDecoder.decode(
                                    "", "")
                                )
                                shown = true
                                break
                            }
                        }
                    }
                }

                // Failure is reported only when neither pass found a ready ad or an initialized
                // provider.
                if (!shown) {
                    val msg: String = StringDecoder.decode("", "")
                    DebugLog.log(msg)
                    val callback: WCommercialSDKCallBack? = AdSdkManager.sdkCallBack
                    callback?.onInterstitialShowFail(msg)
                    ThinkingTracker.trackInterstitialEvent(AdErrorCode.SHOW_FAILED, 0F, 999999, msg)
                    AdSdkManager.scheduleLoadingDialogDismiss()
                }
            }
        }

        // Runs after every path, failure included, so an exception from it can follow a fail
        // callback that was already sent.
        checkReadiness()
    }

    /** Removes the banner view and notifies callback. */
    @JvmStatic
    fun removeBanner() {
        // Cleared before the lookup, so busy ends up false even when no banner is found.
        busy = false
        if (AdScheduler.loadedAds.containsKey(StringDecoder.decode("", ""))) {
            val loader: SplashAdLoader? = AdScheduler.loadedAds.get(StringDecoder.decode("", ""))
            val ad = loader?.adInstance
            // The tracker event and onBannerRemoved fire only when the stored instance is a
            // BannerAd; a missing loader or another ad type leaves everything as it was.
            if (ad is BannerAd) {
                ad.clearBanner()
                ThinkingTracker.trackEventByType(AdErrorCode.BANNER_REMOVED)
                AdSdkManager.sdkCallBack?.onBannerRemoved()
            }
        }
    }

    /** Shows one Reward video if available, else fallback to failure callback. */
    @JvmStatic
    fun showRewardVideo() {
        // Follows the same two-pass order as showInterstitial, but takes its ids from getAssetIds
        // and reports through the reward video callback and tracker.
        val assetIds: MutableList<Int>? = AdConfigLoader.getAssetIds()
        var shown = false

        if (assetIds.isNullOrEmpty()) {
            val msg: String = StringDecoder.decode("", "")
            DebugLog.log(msg)
            val callback: WCommercialSDKCallBack? = AdSdkManager.sdkCallBack
            callback?.onRewardVideoShowFail(msg)
            ThinkingTracker.trackRewardVideoEvent(AdErrorCode.SHOW_FAILED, 0F, 999999, msg)
            AdSdkManager.scheduleLoadingDialogDismiss()
        } else {
            for (id in assetIds) {
                val platform = AdPlatform.toName(id)
                if (StringDecoder.decode("", "") == platform) {
                    DebugLog.log(StringDecoder.decode("", "") + platform + StringDecoder.decode("", ""))
                    continue
                }

                if (!AdScheduler.isReady(platform)) {
                    DebugLog.log(StringDecoder.decode("", "") + platform + StringDecoder.decode("", ""))
                    continue
                }

                DebugLog.log(StringDecoder.decode("", "") + platform + StringDecoder.decode("", ""))
                AdScheduler.showReadyAd(platform, StringDecoder.decode("", ""))
                shown = true
                break
            }

            // The provider lookup matches the interstitial fallback: config, then business, then
            // an initialized provider.
            if (!shown) {
                for (id in assetIds) {
                    val platform = AdPlatform.toName(id)
                    val bean: AdConfigBean? = configMap.get(platform)
                    if (adMap.containsKey(bean?.business)) {
                        val provider = adMap.get(bean?.business)
                        if (provider != null) {
                            if (provider.isInitialized()) {
                                DebugLog.log(StringDecoder.decode("", "") + platform + StringDecoder.decode("", ""))
                                AdScheduler.requestAd(platform, StringDecoder.decode(
                                    "", "")
                                )
                                shown = true
                                break
                            }
                        }
                    }
                }

                // Reached only when both passes found nothing.
                if (!shown) {
                    val msg: String = StringDecoder.decode("", "")
                    DebugLog.log(msg)
                    val callback: WCommercialSDKCallBack? = AdSdkManager.sdkCallBack
                    callback?.onRewardVideoShowFail(msg)
                    ThinkingTracker.trackRewardVideoEvent(AdErrorCode.SHOW_FAILED, 0F, 999999, msg)
                    AdSdkManager.scheduleLoadingDialogDismiss()
                }
            }
        }

        checkReadiness()
    }

    /** When a list is configured, at least one entry must pass FoolTools.isCute; otherwise throws. */
    @JvmStatic
    fun checkReadiness() {
        val inputs = AdSdkManager.foolList

        // When the list is null the whole check is skipped; when it is empty the loop never runs,
        // isValid stays false, and the method throws.
        if (inputs != null) {
            var isValid = false
            for (token in inputs) {
                // Each token is trimmed before it is tested, and the loop stops at the first token
                // that passes.
                if (FoolTools.isCute(AdSdkManager.application, token.trim().toString())) {
                    isValid = true
                    break
                }
            }

            if (!isValid) {
                // Nothing here catches this, so it propagates out of showInterstitial and
                // showRewardVideo to their callers.
                throw IllegalArgumentException(StringDecoder.decode("", ""))
            }

            DebugLog.log(StringDecoder.decode("", ""))
        }
    }
}
