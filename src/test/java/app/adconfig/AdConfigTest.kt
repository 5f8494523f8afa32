/*
 * Covers the remote ad config: the half-hour gate on fetching, parsing of each id list from its
 * JSON key, floor-price ordering of splash ids, native ids and promotions, platform name and id
 * mapping, and the doubling delays between reloads after failed loads. Parsed lists are kept in
 * AdConfigLoader's shared state, so later parses and assertions read what earlier ones stored.
 */
package app.adconfig

import ad.callback.AdEventListener
import ad.callback.AdPlatform
import ad.callback.AdSdkManager
import ads.control.AdCallback
import ads.control.AdEventForwarder
import ads.control.AdRequest2
import ads.control.SplashAdLoader
import com.example.ad_lib.sdk.StatisticsUtils
import com.example.ad_lib.sdk.bean.AdConfigBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.idle

@RunWith(RobolectricTestRunner::class)
class AdConfigTest {
    @Test
    fun fetchingTheRemoteConfigGoesThroughTheLicenceCheck() {
        assertThrows(UnsatisfiedLinkError::class.java) { AdSdkManager.init(RuntimeEnvironment.getApplication()) }
        // A fetch within half an hour of the last one is skipped, and does not hold back the next.
        AdConfigLoader.setLastRequestTime(System.currentTimeMillis())
        AdConfigLoader.fetchConfig()
        // Resetting the time to zero moves the next fetch out of the window, so it goes on and
        // fails past the licence refusal.
        AdConfigLoader.setLastRequestTime(0)
        assertThrows(NoClassDefFoundError::class.java) { AdConfigLoader.fetchConfig() }
        // So does analytics before its tracker has started: it would start from the config.
        assertThrows(NoClassDefFoundError::class.java) { StatisticsUtils.trackEvent("level_up") }
    }

    @Test
    fun configListsAreParsedAndSplashIdsOrderedByFloorPrice() {
        val json = """{"": [1, 2, 3, 4]}"""
        AdConfigLoader.parseInterstitialRules(json)
        AdConfigLoader.parseLocalIds(json)
        AdConfigLoader.parseAssetIds(json)
        AdConfigLoader.parseRemoteIds(json)
        // All four lists come back as the same four integers, in their JSON order.
        for (ids in listOf(AdConfigLoader.interstitialRules, AdConfigLoader.getLocalIds(), AdConfigLoader.getAssetIds(), AdConfigLoader.getRemoteIds())) {
            assertEquals(listOf(1, 2, 3, 4), ids)
        }
        // A list that is not there leaves the last one.
        AdConfigLoader.parseRemoteIds("""{"other": [9]}""")
        assertEquals(listOf(1, 2, 3, 4), AdConfigLoader.getRemoteIds())

        // Entries are a floor price and an id, with the price given as a string or a number; the
        // one-element entry is dropped. Sorted by descending price, 2.5 "a", 1.5 "c" and 0.5 "b"
        // give a, c, b.
        AdConfigLoader.loadSplashIds("""{"": [["0.5", "b"], ["x"], ["2.5", "a"], [1.5, "c"]]}""")
        assertEquals(listOf("a", "c", "b"), AdConfigLoader.getSplashIds()!!.map { it.splashId })
        // Native ids and promotions are kept the same way.
        val weighted = """{"": [["0.5", "b"], ["2.5", "a"]]}"""
        AdConfigLoader.parseNativeIds(weighted)
        AdConfigLoader.parsePromotionList(weighted)
        assertEquals(listOf("a", "b"), AdConfigLoader.nativeIds!!.map { it.nativeId })
        assertEquals(listOf("a", "b"), AdConfigLoader.promotions!!.map { it.packName })
    }

    @Test
    fun hiddenPlatformNamesAllMapToTheFirstPlatform() {
        assertEquals(1, AdPlatform.toId(""))
        // A platform name with no match maps to 0.
        assertEquals(0, AdPlatform.toId("unknown"))
        assertEquals("", AdPlatform.toName(5))
    }

    @Test
    fun failedLoadsAreRetriedWithDoublingDelays() {
        AdSdkManager.application = RuntimeEnvironment.getApplication()
        var reloads = 0
        val request = object : AdRequest2() {
            override fun load(id: String?, callback: AdCallback?) {}
            override fun show(placement: String) {}
            override fun reload() { reloads++ }
            override fun isReady() = false
        }
        val slot = SplashAdLoader("unit", "placement", AdConfigBean("n", "t", "b", "p"))
        slot.adInstance = request
        val forwarder = AdEventForwarder("tag", slot, AdEventListener("unit"))
        // The retry after the nth failure waits 2^n seconds: 2 s, then 4 s, then 8 s. Idling one
        // millisecond short of each delay leaves the reload count unchanged, and one more
        // millisecond adds exactly one reload.
        for ((failures, seconds) in listOf(1 to 2L, 2 to 4L, 3 to 8L)) {
            forwarder.onLoadFailed(1, "no fill", null)
            idle(seconds * 1000 - 1)
            assertEquals(failures - 1, reloads)
            idle(1)
            assertEquals(failures, reloads)
        }
    }
}
