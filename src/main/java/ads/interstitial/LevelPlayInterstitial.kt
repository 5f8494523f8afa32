package ads.interstitial

import ad.callback.AdSdkManager
import ads.control.AdAdapterBase
import ads.control.AdCallback
import ads.control.AdRequest2
import ads.control.AdState
import ads.util.DebugLog
import ads.util.MainThread
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import strings.StringDecoder

class LevelPlayInterstitial : AdAdapterBase(), LevelPlayInterstitialListener {

    companion object {
        fun preloadInterstitial() {
            IronSource.loadInterstitial()
        }
    }

    init {
        IronSource.setLevelPlayInterstitialListener(this)
    }

    override fun loadAd(adId: String?, callback: AdCallback?) {
        this.adId = adId
        this.callback = callback
        if (isReady()) {
            DebugLog.logWithTag(
                DebugLog.getTag(),
                StringDecoder.decode("", "")
            )
        } else if (state == AdState.LOADING) {
            DebugLog.logWithTag(
                DebugLog.getTag(),
                StringDecoder.decode("", "")
            )
        } else {
            startTimer()
            state = AdState.LOADING
            startTime = System.currentTimeMillis()
            if (AdSdkManager.getCurrentActivity().get() != null) {
                MainThread.post(Companion::preloadInterstitial)
                callback?.onLoading()
            } else {
                cancelTimer()
                callback?.onLoadFailed(
                    999999,
                    StringDecoder.decode("", "")
                )
            }
        }
    }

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

    override fun retryLoad() {
        loadAd(adId, callback)
    }

    override fun onAdReady(adInfo: AdInfo?) {
        cancelTimer()
        state = AdState.READY
        callback?.onLoaded(this, AdRequest2.toSeconds(System.currentTimeMillis() - startTime))
    }

    override fun onAdLoadFailed(ironSourceError: IronSourceError?) {
        cancelTimer()
        state = AdState.CLOSED
        callback?.onLoadFailed(
            ironSourceError?.errorCode,
            ironSourceError?.errorMessage,
            AdRequest2.toSeconds(System.currentTimeMillis() - duration)
        )
    }

    override fun onAdOpened(adInfo: AdInfo?) {
        cancelTimer()
    }

    override fun onAdShowSucceeded(adInfo: AdInfo?) {
        cancelTimer()
        callback?.onShown(StringDecoder.decode("", ""))
    }

    override fun onAdShowFailed(ironSourceError: IronSourceError?, adInfo: AdInfo?) {
        cancelTimer()
        state = AdState.CLOSED
        callback?.onLoadFailed(
            ironSourceError?.errorCode,
            ironSourceError?.errorMessage
        )
    }

    override fun onAdClicked(adInfo: AdInfo?) {
        callback?.onClicked(StringDecoder.decode("", ""))
    }

    override fun onAdClosed(adInfo: AdInfo?) {
        cancelTimer()
        state = AdState.CLOSED
        callback?.onClosed(StringDecoder.decode("", ""))
        callback?.onFinished(true, StringDecoder.decode("", ""))
    }
}
