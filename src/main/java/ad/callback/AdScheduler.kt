/*
 * Keeps one SplashAdLoader per ad id and routes show, readiness and load requests either to
 * SplashManager, for one decoded id, or to those loaders. First access starts a 45-second loop on
 * MainThread.handler that calls loadPending to preload configured ids whose business is
 * initialized. createLoader fills loadedAds, which showReadyAd, isReady and requestAd read;
 * dispatchOption forwards events to ThinkingTracker by type.
 */
package ad.callback

import decoder.StringDecoder
import ads.control.SplashAdLoader
import ads.util.AdErrorCode
import ads.util.DebugLog
import ads.util.MainThread
import ads.util.ThinkingTracker
import com.example.ad_lib.ad.SplashManager

object AdScheduler {

    /**
     * Filled only by createLoader and not cleared in this object, so an id that already has a
     * loader is skipped by loadPending and shown directly by requestAd.
     */
    val loadedAds = mutableMapOf<String, SplashAdLoader>()
    /**
     * Each tick schedules the next one, so this single call keeps the loop running.
     */
    init {
        scheduleNext()
    }

    // Preloads configured ads that are not loaded yet while their business is initialized.
    fun loadPending() {
        val configMap = AdManager.configMap
        // Each of the five blocks checks one decoded id: it needs a config, no loader yet, and a
        // business entry in AdManager.adMap whose isInitialized is true; only then is a loader
        // created with autoShow false.
        if (configMap.containsKey(StringDecoder.decode("", "")) && !loadedAds.containsKey(StringDecoder.decode("", ""))) {
            val config = configMap[StringDecoder.decode("", "")]
            if (AdManager.adMap.containsKey(config?.business) && AdManager.adMap[config?.business]?.isInitialized() == true) {
                createLoader(false, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
        }
        if (configMap.containsKey(StringDecoder.decode("", "")) && !loadedAds.containsKey(StringDecoder.decode("", ""))) {
            val config = configMap[StringDecoder.decode("", "")]
            if (AdManager.adMap.containsKey(config?.business) && AdManager.adMap[config?.business]?.isInitialized() == true) {
                createLoader(false, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
        }
        if (configMap.containsKey(StringDecoder.decode("", "")) && !loadedAds.containsKey(StringDecoder.decode("", ""))) {
            val config = configMap[StringDecoder.decode("", "")]
            if (AdManager.adMap.containsKey(config?.business) && AdManager.adMap[config?.business]?.isInitialized() == true) {
                createLoader(false, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
        }
        if (configMap.containsKey(StringDecoder.decode("", "")) && !loadedAds.containsKey(StringDecoder.decode("", ""))) {
            val config = configMap[StringDecoder.decode("", "")]
            if (AdManager.adMap.containsKey(config?.business) && AdManager.adMap[config?.business]?.isInitialized() == true) {
                createLoader(false, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
        }
        if (configMap.containsKey(StringDecoder.decode("", "")) && !loadedAds.containsKey(StringDecoder.decode("", ""))) {
            val config = configMap[StringDecoder.decode("", "")]
            if (AdManager.adMap.containsKey(config?.business) && AdManager.adMap[config?.business]?.isInitialized() == true) {
                createLoader(false, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
        }
    }

    // Re-runs the pending load check every 45 seconds.
    private fun scheduleNext() {
        MainThread.handler.postDelayed(::onScheduledTick, 45000)
    }

    /**
     * loadPending runs before scheduleNext, so if it throws, no further tick is queued.
     */
    private fun onScheduledTick() {
        DebugLog.logWithTag(DebugLog.tag, StringDecoder.decode("", ""))
        loadPending()
        scheduleNext()
    }

    /**
     * Ids without a loader are ignored here, whereas requestAd would create one.
     */
    fun showReadyAd(id: String, category: String) {
        when (id) {
            StringDecoder.decode("", "") -> SplashManager.loadWithSource(category)
            else -> loadedAds[id]?.showAd(category)
        }
    }

    /**
     * Only a loader whose isAdReady returns true counts; ids with no loader give false.
     */
    fun isReady(id: String): Boolean {
        return when {
            id == StringDecoder.decode("", "") -> SplashManager.isAdReady()
            loadedAds.containsKey(id) -> loadedAds[id]?.isAdReady() == true
            else -> false
        }
    }

    /**
     * A missing config only logs and stores nothing; otherwise the loader, tied to an
     * AdEventListener for the same id, is stored after loadAd is called.
     */
    private fun createLoader(autoShow: Boolean, id: String, category: String) {
        val callback = AdEventListener(id)
        val cfg = AdManager.configMap[id]
        if (cfg != null) {
            val loader = SplashAdLoader(id, category, cfg)
            loader.loadAd(callback, autoShow)
            loadedAds[id] = loader
        } else {
            DebugLog.logWithTag(DebugLog.tag, StringDecoder.decode("", ""))
        }
    }

    /**
     * Ids with no loader get a new one with autoShow true.
     */
    fun requestAd(id: String, category: String) {
        when {
            id == StringDecoder.decode("", "") -> SplashManager.loadWithSource(category)
            loadedAds.containsKey(id) -> loadedAds[id]?.showAd(category)
            else -> createLoader(true, id, category)
        }
    }

    /**
     * The first matching type wins; the first branch passes only errorCode, the others add value,
     * currency, label and AdPlatform.toId(id), which is 0 for an unknown id. A null or unmatched
     * type tracks nothing.
     */
    @JvmStatic
    @JvmOverloads
    fun dispatchOption(
        type: String?,
        id: String,
        errorCode: AdErrorCode,
        value: Float? = 0f,
        currency: Int? = 0,
        label: String? = StringDecoder.decode("", "")
    ) {
        when (type) {
            StringDecoder.decode("", "") -> ThinkingTracker.trackEventByType(errorCode)
            StringDecoder.decode("", "") -> ThinkingTracker.trackEventWithValue(
                errorCode,
                value,
                currency,
                label,
                AdPlatform.toId(id)
            )

            StringDecoder.decode("", "") -> ThinkingTracker.trackEventWithIntValue(
                errorCode,
                value,
                currency,
                label,
                AdPlatform.toId(id)
            )

            StringDecoder.decode("", "") -> ThinkingTracker.trackEventWithExtraValue(
                errorCode,
                value,
                currency,
                label,
                AdPlatform.toId(id)
            )

            StringDecoder.decode("", "") -> ThinkingTracker.trackEventFiltered(
                errorCode,
                value,
                currency,
                label,
                AdPlatform.toId(id)
            )
        }
    }
}
