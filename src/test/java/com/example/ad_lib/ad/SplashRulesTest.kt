package com.example.ad_lib.ad

import ads.util.PrefCache
import app.adconfig.AdConfigLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.startRefusedByLicence

@RunWith(RobolectricTestRunner::class)
class SplashRulesTest {
    private val calls = ArrayList<String>()

    @Test
    fun splashRules() {
        startRefusedByLicence(calls)
        AdConfigLoader.loadSplashIds("""{"": [["1.0", "low"], ["3.0", "high"], ["2.0", "mid"]]}""")
        fun requestWith(rules: String?) {
            PrefCache.getInstance().preferences.edit().clear().commit()
            SplashManager.releaseAd()
            AdConfigLoader.parseRemoteIds(rules)
            SplashManager.requestSplash()
        }
        // No list yet: the request waits for the remote config.
        requestWith(null)
        assertTrue(SplashManager.awaitingList)
        // Disabled.
        requestWith("""{"": [0, 0, 0, 0]}""")
        assertNull(SplashManager.splashAd)
        // First shows skipped: the ad is only loaded ahead, the highest floor price first.
        requestWith("""{"": [1, 2, 0, 0]}""")
        assertEquals("high", SplashManager.splashAd!!.adId)
        assertFalse(SplashManager.loading)
        // Not on the interval: loaded ahead, not shown.
        requestWith("""{"": [1, 0, 2, 0]}""")
        assertEquals("high", SplashManager.splashAd!!.adId)
        assertFalse(SplashManager.loading)
        // Every show, up to the daily limit: loaded to be shown.
        requestWith("""{"": [1, 0, 1, 1]}""")
        assertTrue(SplashManager.loading)
        // Attribution mode without an attribution yet: waits for it.
        requestWith("""{"": [1, 0, 0, 0, 1]}""")
        assertNull(SplashManager.splashAd)
        assertTrue(SplashManager.isAttributionPending())
    }
}
