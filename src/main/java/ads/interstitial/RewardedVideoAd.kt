package ads.interstitial

import decoder.StringDecoder
import ad.callback.AdSdkManager
import ads.control.AdBase
import ads.control.AdCallback
import ads.control.AdState
import ads.control.AdTime
import ads.util.AdLog
import ads.util.MainThread
import android.os.Handler
import android.os.Looper
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener

class RewardedVideoAd : AdBase(), LevelPlayRewardedVideoListener {



    init {
        IronSource.setLevelPlayRewardedVideoListener(this)
    }

    override fun requestAd(
        adUnit: String,
        callback2: AdCallback?
    ) {
        adId = adUnit
        callback = callback2

        if (isAdReady()) {
            AdLog.log(
                AdLog.TAG,
                StringDecoder.decode(
                    "",
                    ""
                )
            )
            return
        }

        if (state == AdState.LOADING) {

            AdLog.log(
                AdLog.TAG,
                StringDecoder.decode(
                    "",
                    ""
                )
            )

            return
        }


        scheduleStart()
        setState(AdState.LOADING)

        duration = System.currentTimeMillis()

        if ( AdSdkManager.currentActivity.get() != null) {

            MainThread.post { loadRewardedVideo() }
            callback?.onReady()
        } else {
            cancelTimer()
            callback?.onFailed(999999, StringDecoder.decode( "", ""))
        }
    }

    override fun showAd(placement: String) {
        if (isAdReady()) {
            IronSource.showRewardedVideo()
        } else {
            callback?.onFailed(999999, StringDecoder.decode( "", ""))
        }
    }

    override fun reloadAd() {
        requestAd(adId, callback)
    }

    override fun isAdReady(): Boolean {
        val ok = IronSource.isRewardedVideoAvailable()
        if (ok) setState(AdState.READY)
        return ok
    }


    override fun onAdAvailable(cake: AdInfo?) {
        cancelTimer()
        setState(AdState.READY)
        callback?.onLoaded(this, AdTime.toSeconds(System.currentTimeMillis() - duration))
    }

    override fun onAdClicked(placement: Placement?, info: AdInfo?) {
        callback?.onClick(StringDecoder.decode("", ""))
    }

    override fun onAdClosed(info: AdInfo?) {
        cancelTimer()
        if (rewardGranted) {
            callback?.onResult(true, StringDecoder.decode(
                "",
                ""
            ))
        } else {
            Handler(Looper.getMainLooper()).postDelayed({ notifyRewardResult(this) }, 300)
        }
    }

    override fun onAdOpened(info: AdInfo?) {
        rewardGranted = false
        cancelTimer()
        callback?.onShown(StringDecoder.decode(
            "",
            ""
        ))
        duration = System.currentTimeMillis()
    }

    override fun onAdRewarded(placement: Placement?, info: AdInfo?) {
        AdLog.log(AdLog.TAG, StringDecoder.decode(
            "",
            ""
        ))
        rewardGranted = true
        callback?.onReward(StringDecoder.decode(
            "",
            ""
        ))
    }

    override fun onAdShowFailed(error: IronSourceError?, cake: AdInfo?) {
        cancelTimer()
        setState(AdState.IDLE)
        callback?.onFailed(error?.errorCode, error?.errorMessage)
    }

    override fun onAdUnavailable() {
        cancelTimer()
        setState(AdState.IDLE)
        callback?.onFailed(999999, StringDecoder.decode( "", ""),
            AdTime.toSeconds(System.currentTimeMillis() - duration))
    }

    private var rewardGranted = false


    companion object {
        private fun notifyRewardResult(ad: RewardedVideoAd) {
            ad.callback?.onResult(ad.rewardGranted, StringDecoder.decode("", ""))
        }


        private fun loadRewardedVideo() {
            IronSource.loadRewardedVideo()
        }
    }



}
