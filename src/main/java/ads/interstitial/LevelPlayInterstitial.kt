/*
 * Wraps the IronSource LevelPlay interstitial in the AdRequest2 request model. Construction
 * registers the instance as the SDK's interstitial listener, so the SDK's load and show events
 * arrive in the overrides below. load() starts the timer, sets LOADING, records the start time and
 * posts the SDK load to the main thread. The SDK callbacks then cancel the timer, update state and
 * pass results to the stored AdCallback, with elapsed time converted by toSeconds. show() calls
 * the SDK only when isReady() is true.
 */
package ads.interstitial

import ad.callback.AdSdkManager
import ads.control.AdCallback
import ads.control.AdRequest2
import ads.control.AdState
import ads.util.DebugLog
import ads.util.MainThread
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import decoder.StringDecoder

class LevelPlayInterstitial : AdRequest2(), LevelPlayInterstitialListener {

    companion object {
        fun preloadInterstitial() {
            IronSource.loadInterstitial()
        }
    }

    init {
        IronSource.setLevelPlayInterstitialListener(this)
    }

    override fun load(adId: String?, callback: AdCallback?) {
        this.adId = adId
        this.callback = callback
        // isReady() also sets state to READY, so an ad that is already loaded is not requested
        // again; this branch and the LOADING branch only log and send no callback.
        if (isReady()) {
            DebugLog.logWithTag(
                DebugLog.tag,
                StringDecoder.decode("", "")
            )
        } else if (state == AdState.LOADING) {
            DebugLog.logWithTag(
                DebugLog.tag,
                StringDecoder.decode("", "")
            )
        } else {
            scheduleStart()
            state = AdState.LOADING
            // duration holds the start timestamp in milliseconds; for example, a start at 1000 and
            // onAdReady at 3500 passes 2500 to toSeconds.
            duration = System.currentTimeMillis()
            // The load is posted only while a current activity exists; otherwise the timer is
            // cancelled and onLoadFailed receives code 999999.
            if (AdSdkManager.currentActivity.get() != null) {
                MainThread.post(Companion::preloadInterstitial)
                callback?.onLoadRequested()
            } else {
                cancelTimer()
                callback?.onLoadFailed(
                    999999,
                    StringDecoder.decode("", "")
                )
            }
        }
    }

    /**
     * Asks the SDK on each call; a true result raises state to READY, and a false result leaves
     * state unchanged.
     */
    override fun isReady(): Boolean {
        val ready = IronSource.isInterstitialReady()
        if (ready) {
            state = AdState.READY
        }
        return ready
    }

    override fun show(adId: String) {
        if (isReady()) {
            IronSource.showInterstitial()
        } else {
            callback?.onLoadFailed(999999, StringDecoder.decode("", ""))
        }
    }

    override fun reload() {
        load(adId, callback)
    }

    override fun onAdReady(adInfo: AdInfo?) {
        cancelTimer()
        state = AdState.READY
        callback?.onAdLoaded(this, AdRequest2.toSeconds(System.currentTimeMillis() - duration))
    }

    /**
     * A null error gives a null code and an empty message.
     */
    override fun onAdLoadFailed(ironSourceError: IronSourceError?) {
        cancelTimer()
        state = AdState.CLOSED
        callback?.onLoadFailed(
            ironSourceError?.errorCode,
            ironSourceError?.errorMessage ?: "",
            AdRequest2.toSeconds(System.currentTimeMillis() - duration)
        )
    }

    override fun onAdOpened(adInfo: AdInfo?) {
        cancelTimer()
    }

    override fun onAdShowSucceeded(adInfo: AdInfo?) {
        cancelTimer()
        callback?.onAdShown(StringDecoder.decode("", ""))
    }

    override fun onAdShowFailed(ironSourceError: IronSourceError?, adInfo: AdInfo?) {
        cancelTimer()
        state = AdState.CLOSED
        callback?.onShowFailed(
            ironSourceError?.errorCode,
            ironSourceError?.errorMessage ?: ""
        )
    }

    override fun onAdClicked(adInfo: AdInfo?) {
        callback?.onAdClicked(StringDecoder.decode("", ""))
    }

    /**
     * Dismissal is reported before onAdFinished(true).
     */
    override fun onAdClosed(adInfo: AdInfo?) {
        cancelTimer()
        state = AdState.CLOSED
        callback?.onAdDismissed(StringDecoder.decode("", ""))
        callback?.onAdFinished(true, StringDecoder.decode("", ""))
    }
}
