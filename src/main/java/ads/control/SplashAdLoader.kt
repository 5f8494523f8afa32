/*
 * Loads a splash ad from a provider picked out of AdManager's map by the config's business key. It
 * then either shows the ad at once or waits for it, with a ten-second countdown as the limit.
 * loadAd stores the listener, resolves a request from the provider, wraps the listener in an
 * AdEventForwarder and starts the load. showAd shows a ready request, or reloads it and arms the
 * countdown again. The waiting and loaded flags, the stored callback and the timer are shared with
 * the nested TimeoutTimer, which is always created through MainThread.post.
 */
package ads.control

import decoder.StringDecoder
import ad.callback.AdEventListener
import ad.callback.AdManager
import ad.callback.AdSdkManager
import ads.util.DebugLog
import ads.util.MainThread
import android.os.CountDownTimer
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.bean.AdConfigBean

class SplashAdLoader(val adUnitId: String, var placementName: String, private val config: AdConfigBean?) {
    var adInstance: AdRequest2? = null
    var timeoutTimer: TimeoutTimer? = null
    private var callback: AdCallback? = null
    var waiting = false
    var loaded = false
    var failureCount = 0.0

    /**
     * False until loadAd has resolved a request, and false while that request reports it is not
     * ready.
     */
    fun isAdReady(): Boolean = adInstance != null && adInstance!!.isReady()

    fun markLoaded() {
        loaded = true
    }

    fun postStartTimeout() {
        MainThread.post { startTimeout() }
    }

    /**
     * Cancelling the old timer before replacing the reference stops an earlier countdown from
     * still firing onFinish after it can no longer be reached.
     */
    private fun startTimeout() {
        loaded = false
        if (timeoutTimer != null) {
            timeoutTimer!!.cancel()
        }
        timeoutTimer = TimeoutTimer(this)
        timeoutTimer!!.start()
    }

    fun resetWaiting() {
        waiting = false
    }

    fun cancelTimeout() {
        timeoutTimer?.cancel()
    }

    // Reports a failure if no ad has arrived within ten seconds.
    class TimeoutTimer(private val parent: SplashAdLoader) : CountDownTimer(10000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
        }

        /**
         * The flags are updated before the callback runs, so code reached from onShowFailed
         * already sees the wait as over. The loading dialog dismissal is then scheduled, and the
         * splash source is set for one placement name only.
         */
        override fun onFinish() {
            parent.waiting = false
            parent.markLoaded()
            parent.callback?.onShowFailed(
                999999,
                StringDecoder.decode("", ""),
                parent.placementName
            )
            AdSdkManager.scheduleLoadingDialogDismiss()
            if (parent.placementName == StringDecoder.decode("", "")) {
                SplashManager.setSource(true, StringDecoder.decode("", ""))
            }
        }
    }

    fun loadAd(listener: AdEventListener, autoShow: Boolean) {
        // The listener is kept so that TimeoutTimer can report to the same listener that started
        // the load.
        waiting = autoShow
        callback = listener
        val business = config?.business
        if (business == null) {
            // With no business key, the failure is reported at once and no timer is armed. Only
            // the autoShow variant passes the placement name.
            if (autoShow) {
                listener.onShowFailed(999999, StringDecoder.decode("", ""), placementName)
            } else {
                listener.onShowFailed(999999, StringDecoder.decode("", ""))
            }
            DebugLog.log(StringDecoder.decode("", ""))
        } else {
            val position = config?.adPosition
            val providerMap = AdManager.getAdMap()
            val provider = providerMap[business]
            if (provider == null) {
                if (autoShow) {
                    listener.onShowFailed(999999, StringDecoder.decode("", "") + business, placementName)
                } else {
                    listener.onShowFailed(999999, StringDecoder.decode("", "") + business)
                }
                DebugLog.log(StringDecoder.decode("", "") + business)
            } else {
                // Each loadAd call replaces adInstance with a fresh request from the provider for
                // adUnitId.
                adInstance = provider.resolveRequest(adUnitId)
                val forwarder = AdEventForwarder(business, this, listener)
                // The countdown is armed before load, so a load that never reports back still ends
                // in onShowFailed after ten seconds.
                if (autoShow) {
                    postStartTimeout()
                }
                adInstance?.load(position!!, forwarder)
            }
        }
    }

    fun showAd(placement: String) {
        placementName = placement
        // A ready request is shown right away with the countdown cancelled. Otherwise the
        // countdown is re-armed, waiting is set and the request reloads.
        if (isAdReady()) {
            waiting = false
            timeoutTimer?.cancel()
            adInstance?.show(placement)
        } else {
            postStartTimeout()
            waiting = true
            adInstance?.reload()
        }
    }
}
