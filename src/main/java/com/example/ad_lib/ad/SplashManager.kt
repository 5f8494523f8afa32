/*
 * Decides when to show an app-open splash ad as the process comes to the foreground, and loads,
 * shows and reloads that ad. onMoveToForeground bumps a stored counter and calls requestSplash,
 * which checks local flags and a remote list of numbers, then either preloads with
 * loadSplashAd(false) or hands a source to setSource. setSource shows a ready ad or calls
 * loadSplashAd(true), and onAdLoaded then comes back through loadWithSource to show it. The
 * singleton keeps shared mutable state (splashAd, loading, blocked, currentSource) and persists
 * counters in PrefCache, and init must run first so the lifecycle observer is registered.
 */
package com.example.ad_lib.ad

import decoder.StringDecoder
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.adconfig.AdConfigLoader
import app.ads.AppOpenAdLoader
import app.ads.MobileAdsManager
import ad.callback.AdPlatform
import ad.callback.AdScheduler
import ad.callback.AdSdkManager
import ads.control.AdCallback
import ads.control.AdRequest2
import ads.util.AdErrorCode
import ads.util.DebugLog
import ads.util.PrefCache
import ads.util.ThinkingTracker
import com.adjust.sdk.Adjust
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object SplashManager : LifecycleObserver {
    /**
     * Holds the current loader; releaseAd nulls it after a show ends or fails, so isAdReady turns
     * false and loadSplashAd may build a new one.
     */
    var splashAd: AppOpenAdLoader? = null
    /**
     * True when the pending load should be shown as soon as it finishes; onAdLoaded reads it, and
     * onLoadFailed or a non-forced load clears it.
     */
    var loading = false
    /**
     * Set while an ad is on screen (onAdShown) and cleared on finish or show failure, so
     * requestSplash does nothing in between.
     */
    private var blocked = false
    private var pendingRequest = false
    /**
     * Set when the attribution check mode is on but Adjust has no attribution yet; nothing here
     * retries, so other code can poll isAttributionPending.
     */
    var attributionPending = false
    /**
     * True when the last requestSplash found no usable remote list, with lastRequestTime recording
     * when that happened.
     */
    var awaitingList = false
    var lastRequestTime = 0L
    private var currentSource = StringDecoder.decode("", "")

    fun getCurrentSource(): String = currentSource

    fun releaseAd() {
        splashAd = null
    }

    fun setBlocked(value: Boolean) {
        blocked = value
    }

    fun setPendingRequest(value: Boolean) {
        pendingRequest = value
    }

    fun isAdReady(): Boolean = splashAd?.isReady() == true

    fun isAttributionPending(): Boolean = attributionPending

    fun clearAttributionPending() {
        attributionPending = false
    }

    /**
     * Requires AdSdkManager.application to be set; registering with ProcessLifecycleOwner is what
     * makes onMoveToForeground fire.
     */
    fun init() {
        val app = AdSdkManager.application
        MobileAdsManager.initialize(app)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * Runs on each process ON_START; after a 300 ms delay on the main thread it increments a
     * stored counter and then runs requestSplash.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        ThinkingTracker.trackSplashEvent(AdErrorCode.FOREGROUND)
        CoroutineScope(Dispatchers.Main).launch(Dispatchers.Main) {
            delay(300)
            var showCount = PrefCache.getInstance().readInt(StringDecoder.decode("", ""))
            showCount += 1
            DebugLog.log(StringDecoder.decode("", "") + showCount)
            PrefCache.getInstance().writeInt(showCount, StringDecoder.decode("", ""))
            requestSplash()
        }
    }

    fun retryLoad() {
        loadSplashAd(false)
    }

    fun loadWithSource(source: String) {
        setSource(false, source)
    }

    /**
     * Loads one ad unit chosen in rotation; force=true means show it on load. loading is assigned
     * before the guards, so it keeps the force value even when a guard returns early.
     */
    fun loadSplashAd(force: Boolean) {
        loading = force
        if (AdSdkManager.readStoredFlag()) {
            DebugLog.log(StringDecoder.decode("", ""))
            ThinkingTracker.trackSplashEvent(AdErrorCode.SKIPPED, eventType = 999999, adId = StringDecoder.decode("", ""))
            return
        }
        // An already loaded ad is kept rather than replaced.
        if (splashAd?.isReady() == true) {
            DebugLog.log(StringDecoder.decode("", ""))
            ThinkingTracker.trackSplashEvent(AdErrorCode.SKIPPED, eventType = 999999, adId = StringDecoder.decode("", ""))
            return
        }
        val splashIds = AdConfigLoader.getSplashIds()
        if (splashIds == null || splashIds.isEmpty()) {
            DebugLog.log(StringDecoder.decode("", ""))
            ThinkingTracker.trackSplashEvent(AdErrorCode.SKIPPED, eventType = 999999, adId = StringDecoder.decode("", ""))
            return
        }
        // Rotate through the configured splash ids by a stored request counter
        val requestCount = PrefCache.getInstance().readInt(StringDecoder.decode("", ""))
        // The index cycles through the ids: with a stored count of 5 and two ids, index 1 is used
        // and 6 is written back. The count still advances when the chosen id turns out empty.
        val nextIndex = requestCount % splashIds.size
        PrefCache.getInstance().writeInt(requestCount + 1, StringDecoder.decode("", ""))
        val adUnitId = splashIds[nextIndex].splashId
        if (TextUtils.isEmpty(adUnitId)) {
            DebugLog.log(StringDecoder.decode("", ""))
            ThinkingTracker.trackSplashEvent(AdErrorCode.SKIPPED, eventType = 999999, adId = StringDecoder.decode("", ""))
            return
        }
        DebugLog.log(StringDecoder.decode("", "") + adUnitId)
        // A new loader replaces any previous one that is not ready, including one that may still
        // be loading.
        splashAd = AppOpenAdLoader()
        splashAd!!.load(adUnitId.trim(), object : AdCallback {
            // A failed load clears loading, so a later onAdLoaded from this request cannot trigger
            // a show; the status, message and load time are tracked.
            override fun onLoadFailed(status: Int?, message: String, loadSeconds: Float?) {
                loading = false
                DebugLog.logWithTag(DebugLog.tag, StringDecoder.decode("", "") + status + StringDecoder.decode("", "") + message)
                ThinkingTracker.trackSplashEvent(AdErrorCode.SKIPPED, eventType = status, adId = message)
                ThinkingTracker.trackSplashEvent(AdErrorCode.LOAD_SUCCESS, value = loadSeconds)
            }

            override fun onAdDismissed(adUnit: String) {
                DebugLog.logWithTag(DebugLog.tag, StringDecoder.decode("", ""))
                ThinkingTracker.trackSplashEvent(AdErrorCode.AD_START)
            }

            override fun onAdLoaded(adRequest: AdRequest2, loadSeconds: Float?) {
                DebugLog.logWithTag(DebugLog.tag, StringDecoder.decode("", "") + loadSeconds + StringDecoder.decode("", ""))
                ThinkingTracker.trackSplashEvent(AdErrorCode.AD_REVENUE, value = loadSeconds)
                // Completes the load-then-show path started by setSource through
                // loadSplashAd(true).
                if (loading) {
                    loadWithSource(getCurrentSource())
                }
            }

            // Drops the ad, unblocks requests and starts a non-forced reload before forwarding the
            // failure; SDK callbacks fire only for the two matched adType values.
            override fun onShowFailed(code: Int?, message: String, adType: String) {
                DebugLog.log(StringDecoder.decode("", "") + code + StringDecoder.decode("", "") + message)
                releaseAd()
                ThinkingTracker.trackSplashEvent(AdErrorCode.SHOW_FAILED, eventType = code, adId = message)
                setBlocked(false)
                retryLoad()
                if (adType == StringDecoder.decode("", "")) {
                    AdSdkManager.sdkCallBack?.onRewardVideoShowFail(message, AdPlatform.toId(adType))
                    AdSdkManager.scheduleLoadingDialogDismiss()
                } else if (adType == StringDecoder.decode("", "")) {
                    AdSdkManager.sdkCallBack?.onInterstitialShowFail(message, AdPlatform.toId(adType))
                    AdSdkManager.scheduleLoadingDialogDismiss()
                }
            }

            override fun onAdClicked(adUnit: String) {
                DebugLog.logWithTag(DebugLog.tag, StringDecoder.decode("", ""))
                ThinkingTracker.trackSplashEvent(AdErrorCode.CLICK)
            }

            // Counts each shown ad under KEY_DAILY_SPLASH_SHOWS, the value requestSplash compares
            // with the remote limit.
            override fun onAdShown(adType: String) {
                setBlocked(true)
                val showCount = PrefCache.getInstance().readInt(PrefCache.KEY_DAILY_SPLASH_SHOWS) + 1
                PrefCache.getInstance().writeInt(showCount, PrefCache.KEY_DAILY_SPLASH_SHOWS)
                DebugLog.log(StringDecoder.decode("", "") + showCount)
                ThinkingTracker.trackSplashEvent(AdErrorCode.SHOW, adType = AdPlatform.toId(getCurrentSource()))
                if (adType == StringDecoder.decode("", "")) {
                    AdSdkManager.sdkCallBack?.onRewardVideoShow(AdPlatform.toId(adType))
                    AdSdkManager.scheduleLoadingDialogDismiss()
                } else if (adType == StringDecoder.decode("", "")) {
                    AdSdkManager.sdkCallBack?.onInterstitialShow(AdPlatform.toId(adType))
                    AdSdkManager.scheduleLoadingDialogDismiss()
                }
            }

            override fun onLoadRequested() {
                DebugLog.logWithTag(DebugLog.tag, StringDecoder.decode("", ""))
                ThinkingTracker.trackSplashEvent(AdErrorCode.DISMISS)
            }

            // Same cleanup as a show failure; for the first adType, completed chooses between the
            // finish and close callbacks.
            override fun onAdFinished(completed: Boolean, adType: String) {
                DebugLog.log(StringDecoder.decode("", ""))
                releaseAd()
                setBlocked(false)
                ThinkingTracker.trackSplashEvent(AdErrorCode.CLOSE)
                retryLoad()
                if (adType == StringDecoder.decode("", "")) {
                    if (completed) {
                        AdSdkManager.sdkCallBack?.onRewardVideoFinish(AdPlatform.toId(adType))
                    } else {
                        AdSdkManager.sdkCallBack?.onRewardVideoClose(AdPlatform.toId(adType))
                    }
                    AdSdkManager.scheduleLoadingDialogDismiss()
                } else if (adType == StringDecoder.decode("", "")) {
                    AdSdkManager.sdkCallBack?.onInterstitialClose(AdPlatform.toId(adType))
                    AdSdkManager.scheduleLoadingDialogDismiss()
                }
            }
        })
    }

    /**
     * Gate for a foreground show: the stored flag, blocked and pendingRequest each stop it with
     * only a tracking event and no preload.
     */
    fun requestSplash() {
        if (AdSdkManager.readStoredFlag()) {
            DebugLog.log(StringDecoder.decode("", ""))
            ThinkingTracker.trackSplashEvent(AdErrorCode.SKIPPED, eventType = 999999, adId = StringDecoder.decode("", ""))
            return
        }
        if (blocked) {
            DebugLog.log(StringDecoder.decode("", ""))
            ThinkingTracker.trackSplashEvent(AdErrorCode.SKIPPED, eventType = 999999, adId = StringDecoder.decode("", ""))
            return
        }
        if (pendingRequest) {
            DebugLog.log(StringDecoder.decode("", ""))
            ThinkingTracker.trackSplashEvent(AdErrorCode.SKIPPED, eventType = 999999, adId = StringDecoder.decode("", ""))
            return
        }
        // showCount is a stored counter compared with firstSkip and interval below.
        val showCount = PrefCache.getInstance().readInt(StringDecoder.decode("", ""))
        val adList = AdConfigLoader.getRemoteIds()
        // Cleared on every call, so it reflects only the latest request.
        awaitingList = false
        // Remote config: enabled, first skip, interval, limit and an optional attribution check mode
        if (adList != null && adList.size >= 4) {
            DebugLog.log(StringDecoder.decode("", "") + adList)
            // Each entry must be a Number; any other type throws ClassCastException here.
            val enabled = (adList[0] as Number).toInt()
            val firstSkip = (adList[1] as Number).toInt()
            val interval = (adList[2] as Number).toInt()
            val limit = (adList[3] as Number).toInt()
            val showCheckMode = if (adList.size >= 5) (adList[4] as Number).toInt() else 0
            if (enabled == 0) {
                DebugLog.log(StringDecoder.decode("", ""))
                ThinkingTracker.trackSplashEvent(AdErrorCode.SKIPPED, eventType = 999999, adId = StringDecoder.decode("", ""))
                return
            }
            // With firstSkip=2, counts 1 and 2 only preload a non-forced ad and count 3 is the
            // first eligible one.
            if (firstSkip != 0 && showCount < firstSkip + 1) {
                DebugLog.log(StringDecoder.decode("", "") + firstSkip + StringDecoder.decode("", "") + showCount)
                loadSplashAd(false)
                return
            }
            // Counts from the first eligible one: firstSkip=2 and interval=3 make 3, 6 and 9
            // eligible while 4, 5, 7 and 8 only preload. With firstSkip=0 and interval=2, counts
            // 1, 3 and 5 pass.
            if (interval != 0 && showCount != firstSkip + 1 && (showCount - firstSkip - 1) % interval != 0) {
                DebugLog.log(StringDecoder.decode("", "") + interval + StringDecoder.decode("", "") + (showCount - firstSkip - 1) % interval)
                loadSplashAd(false)
                return
            }
            // The daily limit is enforced only when interval is non-zero, and hitting it returns
            // without preloading; limit 0 then blocks every show.
            if (interval != 0) {
                val daily = PrefCache.getInstance().readInt(PrefCache.KEY_DAILY_SPLASH_SHOWS)
                if (daily >= limit) {
                    DebugLog.log(StringDecoder.decode("", "") + limit + StringDecoder.decode("", "") + daily)
                    return
                }
            }
            DebugLog.log(StringDecoder.decode("", ""))
            // Mode 0 skips attribution and shows or loads straight away.
            if (showCheckMode == 0) {
                DebugLog.log(StringDecoder.decode("", ""))
                setSource(false, StringDecoder.decode("", ""))
            } else {
                // Without attribution nothing is shown or loaded; only attributionPending is set.
                if (Adjust.getAttribution() == null) {
                    attributionPending = true
                    DebugLog.log(StringDecoder.decode("", ""))
                } else {
                    attributionPending = false
                    val campaign = AdSdkManager.getAdjustCampaign()
                    // A campaign matching the decoded value goes through this splash loader, while
                    // any other campaign is handed to AdScheduler, showing its ready ad or
                    // requesting one.
                    if (StringDecoder.decode("", "") == campaign) {
                        DebugLog.log(StringDecoder.decode("", ""))
                        setSource(false, StringDecoder.decode("", ""))
                    } else {
                        DebugLog.log(StringDecoder.decode("", "") + campaign + StringDecoder.decode("", ""))
                        if (AdScheduler.isReady(StringDecoder.decode("", ""))) {
                            DebugLog.log(StringDecoder.decode("", ""))
                            AdScheduler.showReadyAd(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                        } else {
                            DebugLog.log(StringDecoder.decode("", ""))
                            AdScheduler.requestAd(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                        }
                    }
                }
            }
        } else {
            // A missing list or one with fewer than four entries defers the decision; no ad is
            // loaded.
            awaitingList = true
            lastRequestTime = System.currentTimeMillis()
            DebugLog.log(StringDecoder.decode("", ""))
        }
    }

    /**
     * Stores the source before any check, so onAdLoaded and onAdShown later read it through
     * getCurrentSource; show only adds a log line.
     */
    fun setSource(show: Boolean, source: String) {
        currentSource = source
        if (show) {
            DebugLog.log(StringDecoder.decode("", ""))
        }
        // For one source value the stored flag cancels the show and reports it as a show failure.
        if (StringDecoder.decode("", "") == currentSource && AdSdkManager.readStoredFlag()) {
            DebugLog.log(StringDecoder.decode("", ""))
            ThinkingTracker.trackSplashEvent(AdErrorCode.SHOW_FAILED, eventType = 999999, adId = StringDecoder.decode("", ""))
            return
        }
        if (isAdReady()) {
            splashAd?.show(source)
        } else {
            // Not ready yet, so load with force=true and let onAdLoaded call back here to show it.
            loadSplashAd(true)
        }
    }
}
