/*
 * Relays each ad lifecycle event from a loaded request to an outer listener after logging it,
 * while keeping the shared SplashAdLoader slot state in step. A successful load resets the slot's
 * failure count, stores the request and shows it at once if a show was waiting. A failed load
 * reports a show failure to the SDK-level callback when a show was waiting, then schedules a
 * backoff reload. Shows raise daily per-placement counters in PrefCache, and shows and finishes
 * set or clear SplashManager's pending-request flag for certain ad units.
 */
package ads.control

import decoder.StringDecoder
import ad.callback.AdEventListener
import ad.callback.AdPlatform
import ad.callback.AdSdkManager
import ads.util.AdErrorCode
import ads.util.DebugLog
import ads.util.MainThread
import ads.util.PrefCache
import ads.util.ThinkingTracker
import com.example.ad_lib.ad.SplashManager
import java.util.concurrent.TimeUnit

class AdEventForwarder(private val logTag: String, private val slot: SplashAdLoader,
                       callback: AdEventListener?) : AdCallback {

    /**
     * Kept nullable and only ever called through ?., so a forwarder with no listener still logs
     * and updates the slot.
     */
    private val callback: AdCallback? = callback

    override fun onLoadRequested() {
        DebugLog.logWithTag(DebugLog.tag, "$logTag ${slot.adUnitId} ${slot.adInstance?.adId}" + StringDecoder.decode("","") )
        callback?.onLoadRequested()
    }

    override fun onAdClicked(placement: String) {
        DebugLog.logWithTag(DebugLog.tag, "$logTag ${slot.adUnitId} ${slot.adInstance?.adId}" + StringDecoder.decode("","") )
        // Passes the slot's placementName instead of the placement argument, so the listener sees
        // the placement the slot was set up with.
        callback?.onAdClicked(slot.placementName)
    }

    override fun onAdShown(placement: String) {
        // 通知展示
        DebugLog.log("$logTag ${slot.adUnitId} ${slot.adInstance?.adId}" + StringDecoder.decode("",""))
        callback?.onAdShown(slot.placementName)

        // Only placements matching one of the two decoded names are counted, and any other
        // placement skips counting.
        when (slot.placementName) {
            StringDecoder.decode("","") -> {
                // Read, add one, write back: a stored count of 2 becomes 3.
                val interstitialShows = PrefCache.getInstance().readInt(PrefCache.KEY_DAILY_INTERSTITIAL_SHOWS) + 1
                PrefCache.getInstance().writeInt(interstitialShows, PrefCache.KEY_DAILY_INTERSTITIAL_SHOWS)
                DebugLog.log(StringDecoder.decode("","") + interstitialShows)
            }
            StringDecoder.decode("","") -> {
                val splashShows = PrefCache.getInstance().readInt(PrefCache.KEY_DAILY_SPLASH_SHOWS) + 1
                PrefCache.getInstance().writeInt(splashShows, PrefCache.KEY_DAILY_SPLASH_SHOWS)
                DebugLog.log(StringDecoder.decode("","") + splashShows)
            }
        }

        // For these units a show schedules the loading dialog's dismissal and marks a pending
        // request, and onAdFinished clears that flag for the same units.
        when (slot.adUnitId) {
            StringDecoder.decode("","") -> {
                AdSdkManager.scheduleLoadingDialogDismiss()
                SplashManager.setPendingRequest(true)
            }
            StringDecoder.decode("","") -> {
                AdSdkManager.scheduleLoadingDialogDismiss()
                SplashManager.setPendingRequest(true)
            }
        }
    }

    override fun onAdLoaded(adRequest: AdRequest2, loadSeconds: Float?) {
        DebugLog.logWithTag(DebugLog.tag, "$logTag ${slot.adUnitId} ${slot.adInstance?.adId}" + StringDecoder.decode("","") + loadSeconds + StringDecoder.decode("","") )
        // Resets the backoff, so the next failure waits 2 seconds again.
        slot.failureCount = 0.0
        slot.adInstance = adRequest
        callback?.onAdLoaded(adRequest, loadSeconds)
        // A show requested before the ad was ready is carried out now, with the slot's own
        // placement.
        if (slot.waiting && !slot.loaded) {
            slot.showAd(slot.placementName)
        }
    }

    override fun onLoadFailed(errCode: Int?, errMsg: String, loadSeconds: Float?) {
        DebugLog.log("$logTag ${slot.adUnitId} ${slot.adInstance?.adId}" + StringDecoder.decode("","") + errCode + StringDecoder.decode("","") + errMsg)
        // Only a failure that a pending show was waiting on reaches the SDK callback, as a show
        // failure for the matching placement kind; resetWaiting then stops a later load from
        // showing on its own.
        if (slot.waiting) {
            when (slot.placementName) {
                StringDecoder.decode("","") -> {
                    AdSdkManager.sdkCallBack?.onBannerShowFail(errMsg)
                    AdSdkManager.scheduleLoadingDialogDismiss()
                }
                StringDecoder.decode("","") -> {
                    AdSdkManager.sdkCallBack?.onInterstitialShowFail(errMsg, AdPlatform.toId(slot.adUnitId))
                    AdSdkManager.scheduleLoadingDialogDismiss()
                    ThinkingTracker.trackInterstitialEvent(AdErrorCode.SHOW_FAILED, 0f, 999999, errMsg)
                }
                StringDecoder.decode("","") -> {
                    AdSdkManager.sdkCallBack?.onRewardVideoShowFail(errMsg, AdPlatform.toId(slot.adUnitId))
                    AdSdkManager.scheduleLoadingDialogDismiss()
                    ThinkingTracker.trackRewardVideoEvent(AdErrorCode.SHOW_FAILED, 0f, 999999, errMsg)
                }
            }
            slot.resetWaiting()
        }

        if (StringDecoder.decode("","") != slot.adUnitId) {
            slot.failureCount = slot.failureCount + 1
            // Delay is 2^min(6, failureCount) seconds: count 1 gives 2000 ms, count 3 gives 8000
            // ms, and count 6 or more gives 64000 ms.
            val retryMillis = TimeUnit.SECONDS.toMillis(Math.pow(2.0, Math.min(6.0, slot.failureCount).toDouble()).toLong())
            DebugLog.log("$logTag ${slot.adUnitId} ${slot.adInstance?.adId}" + StringDecoder.decode("","")  + slot.failureCount + StringDecoder.decode("","") + retryMillis + " ")
            // reloadAd reads slot.adInstance when it runs, so it reloads whatever request the slot
            // holds then, and does nothing if there is none.
            MainThread.handler.postDelayed({ reloadAd(slot) }, retryMillis)
        }
        // The timeout is cancelled on every failure, whether or not a retry was scheduled.
        slot.cancelTimeout()
        callback?.onLoadFailed(errCode, errMsg)
    }

    override fun onShowFailed(errCode: Int?, errMsg: String, placement: String) {
        DebugLog.logWithTag(DebugLog.tag, "$logTag ${slot.adUnitId} ${slot.adInstance?.adId}" + StringDecoder.decode("","") + errCode + StringDecoder.decode("","") + errMsg)
        slot.timeoutTimer?.cancel()
        // Reloads the current instance so a later show has a fresh ad; the listener gets only the
        // placement, so errCode and errMsg are not passed on.
        slot.adInstance?.reload()
        callback?.onShowFailed(placement = slot.placementName)
    }

    override fun onAdFinished(success: Boolean, placement: String) {

        DebugLog.log("$logTag ${slot.adUnitId} ${slot.adInstance?.adId}" + StringDecoder.decode("",""))
        // Cancels the timeout and reloads, so the slot is ready for its next show.
        slot.cancelTimeout()
        slot.adInstance?.reload()
        callback?.onAdFinished(success, slot.placementName)
        when (slot.adUnitId) {
            StringDecoder.decode("","") -> {
                SplashManager.setPendingRequest(false)
            }
            StringDecoder.decode("","") -> {
                SplashManager.setPendingRequest(false)
            }
        }
    }

    override fun onAdDismissed(placement: String) {
        DebugLog.logWithTag(DebugLog.tag, "$logTag ${slot.adUnitId} ${slot.adInstance?.adId}" + StringDecoder.decode("",""))
        callback?.onAdDismissed(slot.placementName)
    }

    companion object {
        private fun reloadAd(slot: SplashAdLoader) {
            slot.adInstance?.reload()
        }
    }
}
