package ad.callback

import ads.util.PrefCache
import app.adconfig.AdConfigLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.idle
import testing.readyToShowAds

/** Interstitial and rewarded video: every placement name is hidden, so both are served by the splash ad. */
@RunWith(RobolectricTestRunner::class)
class InterstitialRulesTest {
    private val calls = ArrayList<String>()

    @Test
    fun interstitialFrequencyRules() {
        readyToShowAds(calls)
        fun showWith(rules: String, times: Int): List<Boolean> {
            PrefCache.getInstance().preferences.edit().clear().commit()
            AdConfigLoader.parseInterstitialRules(rules)
            return (1..times).map {
                Thread.sleep(800)
                calls.clear()
                AdSdkManager.showInterstitial()
                val passed = calls.isEmpty()
                // Past the rules, IronSource is not ready: the show fails, then the licence check refuses.
                if (passed) assertThrows(NoClassDefFoundError::class.java) { idle() }
                passed
            }
        }
        assertEquals(listOf(false), showWith("""{"": [0, 0, 0, 0]}""", 1))
        assertEquals(listOf(false, false, true), showWith("""{"": [1, 3, 0, 0]}""", 3))
        assertEquals(listOf(false, true, false, true), showWith("""{"": [1, 0, 2, 0]}""", 4))
        // The daily cap counts under the same hidden key as the shows.
        assertEquals(listOf(true, false), showWith("""{"": [1, 0, 0, 2]}""", 2))
        // Within 800 ms of the last request nothing happens at all.
        calls.clear()
        AdSdkManager.showInterstitial()
        assertEquals(emptyList<String>(), calls)
    }
}
