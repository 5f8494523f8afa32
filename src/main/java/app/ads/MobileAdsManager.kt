/*
 * Serves as the ad provider backed by Google Mobile Ads. It initializes the SDK, then releases the
 * loads queued in AdScheduler. It also reports per-impression and cumulative ad revenue to
 * Firebase Analytics. Its request factories return null and its hide, release and pause hooks do
 * nothing, so it hands out no ad requests itself. AppOpenAdLoader's paid-event listener calls
 * trackAdRevenue.
 */
package app.ads

import ad.callback.AdScheduler
import ads.control.AdProvider
import ads.control.AdRequest2
import ads.util.DebugLog
import ads.util.PrefCache
import ads.util.ThinkingTracker
import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import decoder.StringDecoder

object MobileAdsManager :AdProvider() {

    /**
     * Becomes true only inside the SDK completion callback, not when initialize() is called.
     */
    var initialized:Boolean = false

    /**
     * The activity serves as the context; appKey is ignored.
     */
    override fun init(activity: Activity, appKey: String) {
        initialize(activity)
    }


    override fun hide() {

    }

    override fun release() {

    }

    override fun pause() {

    }

    override fun isInitialized(): Boolean {
        return initialized
    }

    override fun prepare(): AdRequest2? {
        return null
    }

    override fun getFallbackRequest(): AdRequest2? {
        return null
    }

    override fun createRequest(): AdRequest2? {
        return null
    }


    fun initialize(context: Context) {
        if (initialized) return
        MobileAds.initialize(
            context
        ) { status: InitializationStatus -> onInitializationComplete(status) }
    }

    fun onInitializationComplete(status: InitializationStatus) {
        // Set before loadPending() so isInitialized() already returns true while the queued loads
        // run.
        initialized = true
        DebugLog.log(StringDecoder.decode("", ""))
        AdScheduler.loadPending()
        ThinkingTracker.trackDuration(StringDecoder.decode("", ""))
    }


    fun trackAdRevenue(paidValue: AdValue) {
        // Converts micros to currency units and logs one event per paid callback, whatever the
        // amount. It then adds the amount to a running total kept in PrefCache.
        val firebaseAnalytics = Firebase.analytics

        // 1. 计算广告收益
        // AdValue 返回的是 micros (百万分之一)，所以除以 1,000,000 转为货币单位
        val adValue = paidValue.valueMicros / 1_000_000.0
        // A fixed currency value is reported here, not paidValue.currencyCode.
        val currency = StringDecoder.decode("", "")

        // 2. 上报单次广告收益
        val bundle = Bundle().apply {
            // The event carries the amount, the currency and a label chosen from precisionType 0
            // to 3, with a separate label for any other value.
            putDouble(StringDecoder.decode("", ""), adValue)
            putString(StringDecoder.decode("", ""), currency)
            // 增加精度信息
            val precision: String = when (paidValue.precisionType) {
                0 -> StringDecoder.decode("", "")
                1 -> StringDecoder.decode("", "")
                2 -> StringDecoder.decode("", "")
                3 -> StringDecoder.decode("", "")
                else -> StringDecoder.decode("", "")
            }
            putString(StringDecoder.decode("", ""), precision)
        }
        // Logged for every paid event, before the cumulative check below.
        firebaseAnalytics.logEvent(StringDecoder.decode("", ""), bundle)

        // 3. 累加并判断
        // 累加本次广告值
        val spent = PrefCache.getInstance()
                .readFloat(StringDecoder.decode("", "")) + adValue.toFloat()

        // 判断是否达到或超过 0.01
        if (spent >= 0.01f) {
            // 上报累计广告收益
            val earnedBundle = Bundle().apply {
                // The total is reported and reset once it reaches 0.01. A stored 0.006 plus 0.005
                // gives 0.011, which is logged and reset to 0. A stored 0.003 plus 0.002 gives
                // 0.005, which is written back instead.
                putDouble(StringDecoder.decode("", ""), spent.toDouble())
                putString(StringDecoder.decode("", ""), currency)
            }
            // After logging, the stored total goes back to zero, so each reported sum counts only
            // impressions since the last report.
            firebaseAnalytics.logEvent(StringDecoder.decode("", ""), earnedBundle)
            // 重置
            PrefCache.getInstance().writeFloat(0f, StringDecoder.decode("", ""))
        } else {
            // Below the threshold the sum is kept so later impressions add to it. It is stored as
            // a float, so very small amounts lose some precision.
            PrefCache.getInstance().writeFloat(spent, StringDecoder.decode("", ""))
        }
    }



}
