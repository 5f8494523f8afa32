/*
 * Singleton that coordinates an ad, attribution, analytics and billing stack around one shared
 * configuration and callback. init(app) loads an SDKConfig from an asset, requires one entry of a
 * string list to match FoolTools, then hands third-party setup and counter resets to MainThread.
 * start(activity, callBack) must come after init; it stores the activity and callback, replays a
 * buffered Adjust result and posts AdManager setup. Until start has run, banner calls do nothing
 * and interstitial or reward requests are reported as failures. Adjust attribution reaches the
 * callback from initAdjust, from the attribution listener, or later from start through
 * adjustCallbackPending, and a three-second timer limits how late the listener may still notify.
 */
package ad.callback

import ad.security.BillingManager
import ads.control.AdPlatformRegistry
import ads.interstitial.IronSourceAdapter
import ads.util.AdErrorCode
import ads.util.AdIdHolder
import ads.util.DebugLog
import ads.util.JsonParser
import ads.util.MainThread
import ads.util.PrefCache
import ads.util.ShareHelper
import ads.util.ThinkingTracker
import ads.util.VibrationHelper
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.adconfig.AdConfigLoader
import app.review.ReviewPrompter
import app.social.facebook.FacebookLogin
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.adjust.sdk.OnAttributionChangedListener
import com.applovin.sdk.AppLovinSdk
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.FoolTools
import com.example.ad_lib.sdk.StatisticsUtils
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import com.example.ad_lib.sdk.bean.SDKConfig
import com.example.ad_lib.sdk.enums.ShareMethod
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import com.ironsource.mediationsdk.IronSource
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.SoftReference
import net.ixrino.NetworkMonitor
import org.json.JSONObject
import decoder.StringDecoder
import ui.loading.LoadingDialog

/**
 * All state lives in this object's fields, so every caller shares one configuration, one callback
 * and one set of flags.
 */
object AdSdkManager {
    /**
     * Assigned in init; loadConfig, initAdjust, vibrate and the debugger call read it, and reading
     * it before init throws UninitializedPropertyAccessException.
     */
    lateinit var application: Application
    @JvmField
    var sdkCallBack: WCommercialSDKCallBack? = null
    /**
     * Filled and cached by loadConfig; init, initAdjust and start stop early while it is null.
     */
    private var sdkConfig: SDKConfig? = null
    /**
     * Set before the config is read, so a second init call returns at once even when the first
     * found no config.
     */
    private var isInitialized = false
    /**
     * Gate set once by start; banner, interstitial and reward calls check it before doing any ad
     * work.
     */
    private var hasStarted = false
    var isDebug = false
    /**
     * True only after Adjust.onCreate has been called in initAdjust.
     */
    var isAdjustInitialized = false
        private set

    /**
     * Set when the three-second window ends; after that the attribution listener still records
     * data but no longer notifies the callback.
     */
    private var adjustTimedOut = false  // 定时器超时标记

    /**
     * Time of the last interstitial call that passed the 800 ms debounce.
     */
    private var lastInterstitialTime = 0L
    /**
     * Holds the Intent given to handleLaunchIntent for other code to read.
     */
    var pendingIntent: Intent? = null
        private set

    private var lastRewardTime = 0L
    /**
     * Set when an Adjust result came in before start had stored a callback; start checks it and
     * replays the result.
     */
    private var adjustCallbackPending = false

    /**
     * Created on the first show and then reused.
     */
    private var loadingDialog: LoadingDialog? = null
    private var timeoutTimer: CountDownTimer? = null
    /**
     * Soft reference set by start, so the activity can still be reclaimed; readers must allow
     * get() to return null.
     */
    var currentActivity = SoftReference<Activity>(null)
        private set
    /**
     * Built in loadConfig from seven fixed entries plus the config's own entries.
     */
    var foolList: ArrayList<String>? = null
        private set

    // Adjust 归因超时计时器
    private class AdTimeoutTimer : CountDownTimer(3000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            // Closes the window in which a late attribution may still notify the callback.
            adjustTimedOut = true
        }
    }

    // 加载弹窗
    private fun showLoadingDialog() {
        // Any exception from creating or showing the dialog is printed and swallowed, so the ad
        // call that follows still runs.
        try {
            val activity = currentActivity.get()
            if (activity != null) {
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog(activity)
                }
                // The null-safe comparison skips both a missing dialog and one that is already
                // visible, so repeated ad requests do not stack shows.
                if (loadingDialog?.isShowing == false) {
                    loadingDialog?.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun scheduleLoadingDialogDismiss() {
        // Routes the dismissal through MainThread, so it can be requested from any caller.
        MainThread.post { dismissLoadingDialog() }
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    private fun removeBannerAd() {
        AdManager.removeBanner()
    }

    // 展示插屏广告（主线程）
    private fun showInterstitialAd() {
        AdManager.showInterstitial()
    }

    // 展示激励视频（主线程）
    private fun showRewardVideoAd() {
        AdManager.showRewardVideo()
    }

    // Adjust 归因变化回调
    private val adjustAttributionCallback = OnAttributionChangedListener { attribution ->
        timeoutTimer?.cancel()
        // Notifies only inside the window. For example, an attribution at 2 s calls
        // onAdjustCallBack and releases a waiting splash; one at 4 s only records campaign,
        // creative and adid.
        if (!adjustTimedOut) {
            // If start has not stored a callback yet, the result is buffered so start can replay
            // it.
            if (sdkCallBack == null) adjustCallbackPending = true
            sdkCallBack?.onAdjustCallBack(true)
            // A splash request that was held back for attribution is cleared and issued now.
            if (SplashManager.isAttributionPending()) {
                SplashManager.clearAttributionPending()
                SplashManager.requestSplash()
            }
        }
        // Campaign and creative are recorded on every attribution change, whether or not the
        // window has closed.
        val campaign = getAdjustCampaign()
        val creative = getAdjustCreative()
        ThinkingTracker.setUserOnceValue(campaign)
        ThinkingTracker.setUserOnce(creative)
        DebugLog.log("${StringDecoder.decode("", "")}$attribution")
        // The Adjust device id is sent as a user property under a decoded key.
        val props = JSONObject()
        props.put(StringDecoder.decode("", ""), attribution?.adid)
        StatisticsUtils.trackUserProperty(props)
    }

    // 初始化核心逻辑
    fun init(app: Application) {
        // Makes init idempotent; only the first call does any work.
        if (isInitialized) return
        ThinkingTracker.setStartTime(System.currentTimeMillis())
        isInitialized = true
        application = app
        // Ad id fetching starts before the config is read, so it runs even when the config turns
        // out to be missing.
        AdIdHolder.fetchAdId(application)
        // loadConfig may throw IllegalArgumentException, which leaves init with isInitialized
        // already true.
        loadConfig()

        // With no config, network monitoring, third-party setup and finishStartup are all skipped,
        // but start will still try loadConfig again.
        if (sdkConfig == null) {
            DebugLog.log(StringDecoder.decode("", ""))
            return
        }

        NetworkMonitor.registerNetworkMonitor()
        MainThread.post { initThirdParty(app) }
        MainThread.runOnMain { finishStartup() }
    }

    /**
     * Lets outside code close the attribution window early, with the same effect as the timer
     * finishing.
     */
    fun markAdjustTimedOut() {
        adjustTimedOut = true
    }

    /**
     * Records the same user properties as the attribution listener, without notifying anyone and
     * without the adid.
     */
    fun trackAttribution() {
        val campaign = getAdjustCampaign()
        val creative = getAdjustCreative()
        ThinkingTracker.setUserOnceValue(campaign)
        ThinkingTracker.setUserOnce(creative)
    }

    // 读取assets初始化配置
    fun loadConfig(): SDKConfig? {
        if (sdkConfig == null) {
            val configJson = StringBuilder()
            try {
                val input = application.resources.assets.open(StringDecoder.decode("", ""))
                val reader = InputStreamReader(input)
                val buffer = BufferedReader(reader)
                var line: String?
                while (buffer.readLine().also { line = it } != null) {
                    configJson.append(line)
                }
                // The streams are closed only on the success path; an IOException skips straight
                // to parsing whatever was read.
                buffer.close()
                reader.close()
                input.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            sdkConfig = JsonParser.fromJson(configJson.toString(), SDKConfig::class.java)
            // A new list replaces any older one each time this block runs.
            foolList = ArrayList()
            foolList?.add(StringDecoder.decode("", ""))
            foolList?.add(StringDecoder.decode("", ""))
            foolList?.add(StringDecoder.decode("", ""))
            foolList?.add(StringDecoder.decode("", ""))
            foolList?.add(StringDecoder.decode("", ""))
            foolList?.add(StringDecoder.decode("", ""))
            foolList?.add(StringDecoder.decode("", ""))
            // Config entries are trimmed, blank ones are skipped and duplicates are not added
            // again. For example, [" a ", "a", ""] adds "a" once.
            val appItems = sdkConfig?.fool
            if (!appItems.isNullOrEmpty()) {
                for (item in appItems) {
                    if (!TextUtils.isEmpty(item)) {
                        if (foolList?.contains(item.trim()) == false) {
                            foolList?.add(item.trim())
                        }
                    }
                }
            }
            val list = foolList
            if (list != null) {
                // 列表中没有任何一项被 FoolTools 命中时抛出异常
                val hasFool = list.any { FoolTools.isFool(application, it.trim()) }
                if (!hasFool) {
                    throw IllegalArgumentException(StringDecoder.decode("", ""))
                }
                DebugLog.log(StringDecoder.decode("", ""))
            }
        }
        return sdkConfig
    }

    /**
     * Three cases: no attribution yet logs and returns a decoded fallback, an empty campaign
     * returns a second fallback, and anything else returns the campaign as is.
     */
    fun getAdjustCampaign(): String {
        val attribution = Adjust.getAttribution()
        return when {
            attribution == null -> {
                DebugLog.log(StringDecoder.decode("", ""))
                StringDecoder.decode("", "")
            }

            TextUtils.isEmpty(attribution.campaign) -> StringDecoder.decode("", "")
            else -> attribution.campaign
        }
    }

    fun getAdjustCreative(): String {
        val attribution = Adjust.getAttribution()
        return when {
            attribution == null -> {
                DebugLog.log(StringDecoder.decode("", ""))
                StringDecoder.decode("", "")
            }

            TextUtils.isEmpty(attribution.creative) -> StringDecoder.decode("", "")

            else -> {
                // substringAfterLast keeps the text after the last delimiter and returns the whole
                // string when the delimiter is absent. A creative that ends with the delimiter
                // yields an empty suffix, which falls back to the decoded default.
                val suffix = attribution.creative.substringAfterLast(StringDecoder.decode("", ""))
                if (TextUtils.isEmpty(suffix)) StringDecoder.decode("", "") else suffix
            }
        }
    }

    /**
     * Always logs; the banner is removed only after start has run.
     */
    fun removeBanner() {
        val msg = StringDecoder.decode("", "")
        DebugLog.logWithTag(DebugLog.tag, msg)
        if (hasStarted) {
            MainThread.post { removeBannerAd() }
        }
    }

    // Adjust 初始化
    fun initAdjust() {
        // Without a config nothing happens: no Adjust start and no lifecycle forwarding.
        val config = sdkConfig
        if (config != null) {
            val ajConfig = config.ajConfig
            val adjustConfig = AdjustConfig(
                application,
                ajConfig.token.trim(),
                StringDecoder.decode("", "")
            )
            // The app secret is set only when exactly five key parts are configured; any other
            // count leaves it unset.
            if (ajConfig.key.size == 5) {
                adjustConfig.setAppSecret(
                    ajConfig.key[0],
                    ajConfig.key[1],
                    ajConfig.key[2],
                    ajConfig.key[3],
                    ajConfig.key[4]
                )
            }
            adjustConfig.setLogLevel(if (isDebug) LogLevel.DEBUG else LogLevel.SUPRESS)
            // The listener is attached before onCreate so that the first attribution reaches it.
            adjustConfig.onAttributionChangedListener = adjustAttributionCallback
            Adjust.onCreate(adjustConfig)
            // Reads any attribution Adjust already holds. A non-null value is delivered at once or
            // buffered; a null one starts the timed wait.
            val attribution = Adjust.getAttribution()
            DebugLog.log(StringDecoder.decode("", "") + attribution)
            isAdjustInitialized = true
            if (attribution != null) {
                val callBack = sdkCallBack
                if (callBack != null) {
                    adjustCallbackPending = false
                    callBack.onAdjustCallBack(true)
                    val campaign = getAdjustCampaign()
                    val creative = getAdjustCreative()
                    ThinkingTracker.setUserOnceValue(campaign)
                    ThinkingTracker.setUserOnce(creative)
                } else {
                    adjustCallbackPending = true
                }
            } else {
                // With no attribution yet, the three-second window starts, and the listener must
                // arrive before it ends to notify the callback.
                scheduleTimeoutTimer()
            }
            ThinkingTracker.trackDuration(StringDecoder.decode("", ""))
            // Forwards activity resume and pause to Adjust from now on.
            application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
        }
    }

    // 收尾逻辑
    private fun finishStartup() {
        // Writes 0 under a decoded key and under the daily interstitial key, so both counts start
        // over at every successful init.
        PrefCache.getInstance().writeInt(0, StringDecoder.decode("", ""))
        PrefCache.getInstance().writeInt(0, PrefCache.KEY_DAILY_INTERSTITIAL_SHOWS)
        val msg = StringDecoder.decode("", "")
        DebugLog.logWithTag(DebugLog.tag, msg)
        // Starts loading the remote config that interstitialRules may come from.
        AdConfigLoader.fetchConfig()
    }

    // 展示插屏广告
    fun showInterstitial() {
        // Debounce: calls at t=0 and t=500 ms leave the second one ignored; the stored time moves
        // only when a call gets through.
        if (System.currentTimeMillis() - lastInterstitialTime < 800) {
            val msg = StringDecoder.decode("", "")
            DebugLog.logWithTag(DebugLog.tag, msg)
            return
        }
        lastInterstitialTime = System.currentTimeMillis()
        val msg = StringDecoder.decode("", "")
        DebugLog.logWithTag(DebugLog.tag, msg)

        // The request is counted before any gate, so refused calls still appear as requests.
        ThinkingTracker.trackEventWithExtraValue(
            AdErrorCode.REQUEST, 0f, 0, StringDecoder.decode("", ""), 2
        )

        // The persisted counter is increased before the start and rule checks, so refused calls
        // advance it too.
        val currentSplashShowCount =
            PrefCache.getInstance().preferences.getInt(StringDecoder.decode("", ""), 0)
        val newSplashShowCount = currentSplashShowCount + 1
        PrefCache.getInstance().writeInt(
            newSplashShowCount,
            StringDecoder.decode("", "")
        )

        if (!hasStarted) {
            val errMsg = StringDecoder.decode("", "")
            sdkCallBack?.onInterstitialShowFail(errMsg)
            ThinkingTracker.trackEventWithExtraValue(AdErrorCode.FAILURE, 0f, 999999, errMsg, 2)
            DebugLog.logWithTag(DebugLog.tag, errMsg)
            return
        }

        // 频率控制
        if (AdConfigLoader.interstitialRules == null) {
            AdConfigLoader.parseInterstitialRules(AdConfigLoader.readAssetContent())
        }
        val freqArray = AdConfigLoader.interstitialRules
        // A missing array or one with fewer than four values refuses the show.
        if (freqArray == null || freqArray.size < 4) {
            val errMsg = StringDecoder.decode("", "")
            sdkCallBack?.onInterstitialShowFail(errMsg)
            ThinkingTracker.trackEventWithExtraValue(AdErrorCode.FAILURE, 0f, 999999, errMsg, 2)
            DebugLog.logWithTag(DebugLog.tag, errMsg)
            return
        }

        // Positions are fixed: enable flag, initial shows, interval, daily maximum. A value that
        // is not an Int throws ClassCastException here.
        val isEnable = freqArray[0] as Int
        val initialShows = freqArray[1] as Int
        val interval = freqArray[2] as Int
        val maxTotal = freqArray[3] as Int

        if (isEnable == 0) {
            val errMsg = StringDecoder.decode("", "")
            sdkCallBack?.onInterstitialShowFail(errMsg)
            ThinkingTracker.trackEventWithExtraValue(
                AdErrorCode.FAILURE, 0f, 999999, StringDecoder.decode("", ""), 2
            )
            DebugLog.logWithTag(DebugLog.tag, errMsg)
            return
        }

        // Skips early calls. With initialShows=3, counts 1 and 2 are refused and count 3 passes; a
        // value of 0 turns this check off.
        if (initialShows != 0 && newSplashShowCount < initialShows) {
            val errMsg =
                StringDecoder.decode("", "") + newSplashShowCount + StringDecoder.decode("", "") + initialShows
            sdkCallBack?.onInterstitialShowFail(errMsg)
            ThinkingTracker.trackEventWithExtraValue(
                AdErrorCode.FAILURE, 0f, 999999, StringDecoder.decode("", ""), 2
            )
            DebugLog.logWithTag(DebugLog.tag, errMsg)
            return
        }

        // Spaces out shows after the initial ones. With initialShows=3 and interval=2, count 3
        // passes (remainder 0), 4 is refused (remainder 1) and 5 passes.
        if (interval != 0 && (newSplashShowCount - initialShows) % interval != 0) {
            val remainder = (newSplashShowCount - initialShows) % interval
            val errMsg =
                StringDecoder.decode("", "") + remainder + StringDecoder.decode("", "") + interval
            sdkCallBack?.onInterstitialShowFail(errMsg)
            ThinkingTracker.trackEventWithExtraValue(
                AdErrorCode.FAILURE, 0f, 999999, StringDecoder.decode("", ""), 2
            )
            DebugLog.logWithTag(DebugLog.tag, errMsg)
            return
        }

        // The daily cap compares the stored show count with maxTotal; this method reads that key
        // but does not increase it.
        if (maxTotal != 0 && PrefCache.getInstance().preferences.getInt(
                PrefCache.KEY_DAILY_INTERSTITIAL_SHOWS,
                0
            ) >= maxTotal
        ) {
            val errMsg =
                StringDecoder.decode("", "")
            sdkCallBack?.onInterstitialShowFail(errMsg)
            ThinkingTracker.trackEventWithExtraValue(
                AdErrorCode.FAILURE, 0f, 999999, StringDecoder.decode("", ""), 2
            )
            DebugLog.logWithTag(DebugLog.tag, errMsg)
            return
        }

        // The loading dialog is queued before the show, so it is meant to be visible while the ad
        // opens.
        scheduleLoadingDialogShow()
        MainThread.post { showInterstitialAd() }
    }

    fun readStoredFlag(): Boolean {
        // Returns false when the key has never been written.
        return PrefCache.getInstance().preferences.getBoolean(StringDecoder.decode("", ""), false)
    }

    // 展示激励视频
    fun showRewardVideo() {
        // Uses its own timestamp, so a reward video can follow an interstitial at once; unlike
        // interstitials, it has no frequency rules.
        if (System.currentTimeMillis() - lastRewardTime < 800) {
            val msg = StringDecoder.decode("", "")
            DebugLog.logWithTag(DebugLog.tag, msg)
            return
        }
        lastRewardTime = System.currentTimeMillis()
        val msg = StringDecoder.decode("", "")
        DebugLog.logWithTag(DebugLog.tag, msg)

        ThinkingTracker.trackEventWithIntValue(AdErrorCode.REQUEST, 0f, 0, StringDecoder.decode("", ""), 1)

        if (!hasStarted) {
            val errMsg = StringDecoder.decode("", "")
            sdkCallBack?.onRewardVideoShowFail(errMsg)
            ThinkingTracker.trackEventWithIntValue(AdErrorCode.FAILURE, 0f, 999999, errMsg, 1)
            DebugLog.logWithTag(DebugLog.tag, errMsg)
            return
        }

        scheduleLoadingDialogShow()
        MainThread.post { showRewardVideoAd() }
    }

    // 显示 AppLovin(MAX) 调试面板
    fun showMediationDebugger2() {
        // Uses the application context, so it does not need an activity from start.
        AppLovinSdk.getInstance(application).showMediationDebugger()
    }

    // 定时器启动
    private fun startTimeoutTimer() {
        // Cancelling the old timer first means only one window runs at a time.
        timeoutTimer?.cancel()
        timeoutTimer = AdTimeoutTimer()
        timeoutTimer?.start()
        // Clearing the flag reopens the window, so the listener can notify again during the new
        // countdown.
        adjustTimedOut = false
    }

    // 调度定时器启动
    fun scheduleTimeoutTimer() {
        MainThread.post { startTimeoutTimer() }
    }

    // 调度加载弹窗显示
    fun scheduleLoadingDialogShow() {
        MainThread.post { showLoadingDialog() }
    }

    // 三方 SDK 初始化
    private fun initThirdParty(app: Application) {
        // Analytics is set up only with a config, but splash and billing setup always run, and
        // billing may receive a null gpConfig.
        if (sdkConfig != null) {
            ThinkingTracker.init(application, sdkConfig!!.thConfig)
            ThinkingTracker.enableAutoTrack()
        }
        SplashManager.init()
        BillingManager.init(app, sdkConfig?.gpConfig)
    }

    // 初始化广告
    fun showSplashActivity(activity: Activity) {
        // The non-null assertion throws if no config is loaded; start returns before posting this
        // call when that is the case.
        AdManager.init(activity, sdkConfig!!, AdPlatformRegistry())
    }

    // 显示横幅广告
    fun showBanner(retryCount: Int) {
        val msg = StringDecoder.decode("", "")
        DebugLog.logWithTag(DebugLog.tag, msg)
        if (hasStarted) {
            // Ignored before start; afterwards the actual work is handed to MainThread.
            MainThread.post { showBannerAd(retryCount) }
        }
    }

    private fun showBannerAd(retryCount: Int) {
        // Stores the retry count and busy flag on AdManager before choosing a branch.
        AdManager.retryCount = retryCount
        AdManager.busy = true

        // A ready ad is shown at once; otherwise an ad is requested if IronSource is initialized,
        // or the failure goes to the callback and is tracked.
        if (AdScheduler.isReady(StringDecoder.decode("", ""))) {
            val msg = StringDecoder.decode("", "")
            DebugLog.logWithTag(DebugLog.tag, msg)
            AdScheduler.showReadyAd(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        } else if (IronSourceAdapter.sdkInitialized) {
            val msg = StringDecoder.decode("", "")
            DebugLog.logWithTag(DebugLog.tag, msg)
            AdScheduler.requestAd(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        } else {
            val msg = StringDecoder.decode("", "")
            DebugLog.logWithTag(DebugLog.tag, msg)
            sdkCallBack?.onBannerShowFail(msg)
            ThinkingTracker.trackEventByType(AdErrorCode.FAILURE)
        }
        // DONE is tracked on all three branches, including the failure one.
        ThinkingTracker.trackEventByType(AdErrorCode.DONE)
    }

    // 计费
    fun launchPurchpopup(activity: Activity, type: String) {
        BillingManager.launchPurchase(activity, type)
    }

    fun purchpopup(activity: Activity, productId: String) {
        // The loading dialog is queued before the subscription flow opens.
        scheduleLoadingDialogShow()
        BillingManager.launchSubscription(activity, productId)
    }

    fun queryProductInfo(productId: String): Boolean {
        return BillingManager.isSubscriptionPurchased(productId)
    }

    fun inAppProductsPurchased(productId: String): Boolean {
        return BillingManager.isPurchased(productId)
    }

    // Adjust 生命周期回调
    class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
        /**
         * Only resume and pause are forwarded; the other lifecycle events are empty.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }
        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }
        override fun onActivityDestroyed(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
    }

    // Activity 生命周期转发
    fun notifyActivityStart(activity: Activity) {
        ReviewPrompter.requestReview(activity)
    }

    /** IronSource SDK onResume 通知 */
    fun resumeIronSource(activity: Activity) {
        IronSource.onResume(activity)
    }

    /** IronSource SDK onPause 通知 */
    fun pauseIronSource(activity: Activity) {
        IronSource.onPause(activity)
    }

    // 启动 SDK：记录当前 Activity 与回调，并在主线程初始化广告
    fun start(activity: Activity, callBack: WCommercialSDKCallBack) {
        // start needs a prior init; without it the call only logs.
        if (!isInitialized) {
            DebugLog.log(StringDecoder.decode("", ""))
            return
        }
        // One-shot: later calls, even with a different activity or callback, are ignored.
        if (hasStarted) return
        hasStarted = true
        currentActivity = SoftReference(activity)
        sdkCallBack = callBack
        // Replays an Adjust result that arrived before any callback existed, then records campaign
        // and creative.
        if (adjustCallbackPending) {
            callBack.onAdjustCallBack(true)
            val campaign = getAdjustCampaign()
            val creative = getAdjustCreative()
            ThinkingTracker.setUserOnceValue(campaign)
            ThinkingTracker.setUserOnce(creative)
        }
        // Retries the config when init found none. This can throw just as it can in init.
        if (sdkConfig == null) {
            loadConfig()
        }
        if (sdkConfig == null) {
            DebugLog.log(StringDecoder.decode("", ""))
            return
        }
        // AdManager setup runs only after the config check passes.
        MainThread.post { showSplashActivity(activity) }
    }

    fun cancelTimeoutTimer() {
        timeoutTimer?.cancel()
    }

    fun share(type: String, textValue: String, sharingMethod: ShareMethod) {
        if (!isInitialized) {
            DebugLog.log(StringDecoder.decode("", ""))
            return
        }
        // Sharing needs the activity stored by start; if it is unset or reclaimed, the call does
        // nothing.
        val activity = currentActivity.get()
        if (activity != null) {
            ShareHelper.share(activity, type, textValue, sharingMethod)
        }
    }

    fun vibrate(timing: LongArray, repeat: Int) {
        if (!isInitialized) {
            DebugLog.log(StringDecoder.decode("", ""))
            return
        }
        VibrationHelper.vibratePattern(application, timing, repeat)
    }

    // 保存启动 Intent，延迟后获取推送 token 并申请通知权限
    fun handleLaunchIntent(activity: Activity, intent: Intent) {
        pendingIntent = intent
        // The permission step waits 1800 ms, and it is skipped if the activity has been destroyed
        // by then.
        MainThread.handler.postDelayed({ requestNotificationPermission(activity) }, 1800L)
    }

    private fun requestNotificationPermission(activity: Activity) {
        if (activity.isDestroyed) return
        // The token is fetched without notifying the callback.
        fetchFcmToken(false)
        // The runtime notification permission check applies only on Android 13 (TIRAMISU) and
        // newer; request code 999 matches onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(
                activity,
                StringDecoder.decode("", "")
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(StringDecoder.decode("", "")),
                999
            )
        }
    }

    fun fetchFcmToken(notify: Boolean) {
        // The result arrives asynchronously; notify decides whether sdkCallBack hears about it.
        Firebase.messaging.token.addOnCompleteListener { task -> onFcmTokenComplete(notify, task) }
    }

    private fun onFcmTokenComplete(notify: Boolean, task: Task<String>) {
        // On failure, the error message is passed on only when notify is true; the failure is
        // logged either way.
        if (!task.isSuccessful) {
            DebugLog.log(StringDecoder.decode("", "") + task.exception)
            if (notify) {
                sdkCallBack?.onFCMTokenCallBack(false, null, task.exception?.message)
            }
            return
        }
        val result = task.result
        if (notify) {
            sdkCallBack?.onFCMTokenCallBack(true, result, null)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (999 == requestCode) {
            // An empty grantResults array, as happens when the request is interrupted, takes the
            // denied branch.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DebugLog.log(StringDecoder.decode("", ""))
            } else {
                DebugLog.log(StringDecoder.decode("", ""))
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results go to the Facebook callback manager, if it exists, and to ShareHelper.
        FacebookLogin.callbackManager?.onActivityResult(requestCode, resultCode, data)
        ShareHelper.onActivityResult(requestCode, resultCode, data)
    }
}
