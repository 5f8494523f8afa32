/*
 * Loads and shows an IronSource rewarded video and reports its lifecycle through the AdCallback
 * that load stores. At construction the instance registers itself as the SDK's rewarded-video
 * listener, so availability, open, reward and close events arrive on its overrides. load marks the
 * state LOADING and posts the SDK load to the main thread; onAdAvailable or onAdUnavailable then
 * settle the state and cancel the timer. The reward flag is reset on open, set on reward and read
 * on close to report whether the reward was earned.
 */
package ads.interstitial

import decoder.StringDecoder
import ad.callback.AdSdkManager
import ads.control.AdRequest2
import ads.control.AdCallback
import ads.control.AdState
import ads.util.DebugLog
import ads.util.MainThread
import android.os.Handler
import android.os.Looper
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener

class RewardedVideoAd : AdRequest2(), LevelPlayRewardedVideoListener {



    init {
        IronSource.setLevelPlayRewardedVideoListener(this)
    }

    override fun load(
        adId: String?,
        callback: AdCallback?
    ) {
        // Stored before the ready and loading checks, so later listener events use this callback.
        this.adId = adId
        this.callback = callback

        if (isReady()) {
            DebugLog.logWithTag(
                DebugLog.tag,
                StringDecoder.decode(
                    "",
                    ""
                )
            )
            return
        }

        if (state == AdState.LOADING) {

            DebugLog.logWithTag(
                DebugLog.tag,
                StringDecoder.decode(
                    "",
                    ""
                )
            )

            return
        }


        scheduleStart()
        state = AdState.LOADING

        duration = System.currentTimeMillis()

        // Loading needs a current activity; without one the timer is cancelled and the failure is
        // reported at once.
        if ( AdSdkManager.currentActivity.get() != null) {

            MainThread.post { loadRewardedVideo() }
            callback?.onLoadRequested()
        } else {
            cancelTimer()
            callback?.onLoadFailed(999999, StringDecoder.decode( "", ""))
        }
    }

    override fun show(placement: String) {
        // Readiness comes from the SDK's availability check, not from this object's state field.
        if (isReady()) {
            IronSource.showRewardedVideo()
        } else {
            callback?.onLoadFailed(999999, StringDecoder.decode( "", ""))
        }
    }

    override fun reload() {
        load(adId, callback)
    }

    override fun isReady(): Boolean {
        // A true answer also sets state to READY as a side effect.
        val ok = IronSource.isRewardedVideoAvailable()
        if (ok) state = AdState.READY
        return ok
    }


    override fun onAdAvailable(adInfo: AdInfo?) {
        cancelTimer()
        state = AdState.READY
        callback?.onAdLoaded(this, AdRequest2.toSeconds(System.currentTimeMillis() - duration))
    }

    override fun onAdClicked(placement: Placement?, info: AdInfo?) {
        callback?.onAdClicked(StringDecoder.decode("", ""))
    }

    override fun onAdClosed(info: AdInfo?) {
        cancelTimer()
        // If the reward arrived before the close, success is reported at once. Otherwise the flag
        // is read again after 300 ms, so a reward event that lands just after the close still
        // reports true.
        if (rewardGranted) {
            callback?.onAdFinished(true, StringDecoder.decode(
                "",
                ""
            ))
        } else {
            Handler(Looper.getMainLooper()).postDelayed({ notifyRewardResult(this) }, 300)
        }
    }

    override fun onAdOpened(info: AdInfo?) {
        // Reset on each showing so an earlier reward does not carry over, and duration restarts to
        // time this showing.
        rewardGranted = false
        cancelTimer()
        callback?.onAdShown(StringDecoder.decode(
            "",
            ""
        ))
        duration = System.currentTimeMillis()
    }

    override fun onAdRewarded(placement: Placement?, info: AdInfo?) {
        DebugLog.logWithTag(
                DebugLog.tag, StringDecoder.decode(
            "",
            ""
        ))
        rewardGranted = true
        // The reward is passed on as onAdDismissed; onAdFinished comes later from onAdClosed.
        callback?.onAdDismissed(StringDecoder.decode(
            "",
            ""
        ))
    }

    override fun onAdShowFailed(error: IronSourceError?, adInfo: AdInfo?) {
        cancelTimer()
        state = AdState.IDLE
        callback?.onLoadFailed(error?.errorCode, error?.errorMessage ?: "")
    }

    override fun onAdUnavailable() {
        cancelTimer()
        state = AdState.IDLE
        // Unlike the other failure reports, this one also passes the seconds elapsed since the
        // load began.
        callback?.onLoadFailed(999999, StringDecoder.decode( "", ""),
            AdRequest2.toSeconds(System.currentTimeMillis() - duration))
    }

    private var rewardGranted = false


    companion object {
        private fun notifyRewardResult(ad: RewardedVideoAd) {
            ad.callback?.onAdFinished(ad.rewardGranted, StringDecoder.decode("", ""))
        }


        /**
         * Takes no instance data; the result reaches the listener registered in init.
         */
        private fun loadRewardedVideo() {
            IronSource.loadRewardedVideo()
        }
    }



}
