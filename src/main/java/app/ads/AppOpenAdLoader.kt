/*
 * Loads, caches and shows one Google app-open ad, and passes its lifecycle events to an
 * AdCallback. load() sends the request. On success it keeps the ad and its load time, and attaches
 * a paid-event listener that reports revenue to the tracker, to MobileAdsManager and to Adjust.
 * isReady() lets show() go ahead only while the cached ad is less than four hours old. show()
 * clears the cached ad once it is dismissed or fails to show, so load() must run again before the
 * next show.
 */
package app.ads

import ad.callback.AdSdkManager
import ads.control.AdCallback
import ads.control.AdRequest2
import ads.util.AdErrorCode
import ads.util.ThinkingTracker
import android.app.Activity
import android.text.TextUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd
import decoder.StringDecoder
import java.util.Date

/**
 * 简化的开屏广告加载器
 * 支持缓存和过期验证
 */
class AppOpenAdLoader : AdRequest2() {
    /**
     * Cached ad; null before a successful load, and null again after a dismissal or a show
     * failure.
     */
    var appOpenAd: AppOpenAd? = null
    /**
     * Epoch milliseconds of the last successful load; only the expiry check in isReady() reads it.
     */
    var loadTime: Long = 0

    override fun load(adId: String?, callback: AdCallback?) {
        // A null or empty id fails at once through the no-argument onLoadFailed and a splash event
        // with code 999999, and the stored id, callback and start time are left unchanged.
        if (TextUtils.isEmpty(adId)) {
            callback?.onLoadFailed()

            ThinkingTracker.trackSplashEvent(
                AdErrorCode.EVENT_TYPE,
                null,
                999999,
                StringDecoder.decode("", "")
            )
            return
        }

        // Start timestamp; both load outcomes subtract it from the current time to report how long
        // the load took.
        this.duration = System.currentTimeMillis()
        this.adId = adId
        this.callback = callback

        val request = AdRequest.Builder().build()


        AppOpenAd.load(
            AdSdkManager.application, adId!!, request,

            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    // The listener is attached to each newly loaded ad, so every paid event of
                    // that ad is reported.
                    appOpenAd?.onPaidEventListener = OnPaidEventListener { adValue ->
                        val value = adValue.valueMicros / 1000000.0



                        // 上报收益
                        val valueUsd = value * 1000.0 // 转为千分之一美元
                        // valueUsd scales the currency amount by 1000: 2,500 micros gives value
                        // 0.0025 and valueUsd 2.5.
                        ThinkingTracker.trackNumericProperties(
                            valueUsd,
                            4,
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")
                        )

                        // Firebase reporting, including the cumulative threshold, is done by
                        // MobileAdsManager from the raw AdValue.
                        MobileAdsManager.trackAdRevenue(adValue)


                        // 上报 Adjust Revenue

                        val adNetworkName = appOpenAd?.responseInfo?.loadedAdapterResponseInfo?.adSourceName
                            ?: StringDecoder.decode("", "")

                        val adRevenue = AdjustAdRevenue(StringDecoder.decode("", ""))
                        // Adjust gets the unscaled amount with the AdValue's own currency code,
                        // not the figure multiplied by 1000.
                        adRevenue.setRevenue(value, adValue.currencyCode)
                        adRevenue.setAdRevenueNetwork(adNetworkName)
                        Adjust.trackAdRevenue(adRevenue)
                    }
                    // Set only after a successful load; it restarts the four-hour window that
                    // isReady() checks.
                    loadTime = Date().time

                    // 调用 callback
                    if (callback != null) {
                        // Elapsed milliseconds are turned into seconds by AdRequest2.toSeconds
                        // before reporting, and the failure path below does the same.
                        val loadTimeMs = System.currentTimeMillis() - duration
                        val loadTimeSeconds =
                            AdRequest2.toSeconds(loadTimeMs)
                        callback.onAdLoaded(
                            this@AppOpenAdLoader,
                            loadTimeSeconds
                        )
                    }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // 调用 callback
                    if (callback != null) {
                        val loadTimeMs = System.currentTimeMillis() - duration
                        val loadTimeSeconds =
                            AdRequest2.toSeconds(loadTimeMs)
                        callback.onLoadFailed(
                            loadAdError.code,
                            loadAdError.message,
                            loadTimeSeconds
                        )
                    }
                }
            }
        )

        // 请求已发送
        callback?.onLoadRequested()
    }

    /**
     * 检查广告是否可用（未过期4小时）
     */
    override fun isReady(): Boolean {
        // 14,400,000 ms is four hours: an ad loaded three hours ago is ready, and one loaded
        // exactly four hours ago is not.
        return appOpenAd != null && Date().time - loadTime < 14400000L
    }

    override fun show(adId: String) {
        // With no current activity or no fresh ad, show() returns quietly and no callback fires.
        val activity: Activity = AdSdkManager.currentActivity.get() ?: return
        if (!isReady()) {
            return
        }
        // A new callback is installed on each show and carries the adId passed here into every
        // event it forwards.
        appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Clearing the cache makes isReady() false, so each load is shown at most once.
                appOpenAd = null
                callback?.onAdFinished(true, adId)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                appOpenAd = null

                callback?.onShowFailed(adError.code, adError.message, adId)
            }

            override fun onAdShowedFullScreenContent() {
                callback?.onAdShown(adId)
            }

            override fun onAdClicked() {
                callback?.onAdClicked(adId)
            }

            override fun onAdImpression() {
                callback?.onAdDismissed(adId)
            }
        }
        appOpenAd?.show(activity)
    }

    /**
     * Does nothing; a fresh ad needs another call to load().
     */
    override fun reload() {}
}
