package ad.callback

import ads.control.AdPlatformRegistry
import ads.util.PrefCache
import app.adconfig.AdConfigLoader
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.bean.AjConfig
import com.example.ad_lib.sdk.bean.GpConfig
import com.example.ad_lib.sdk.bean.RequestConfig
import com.example.ad_lib.sdk.bean.SDKConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.idle
import testing.startRefusedByLicence
import ui.loading.LoadingDialog

/** Interstitial and rewarded video: every placement name is hidden, so both are served by the splash ad. */
@RunWith(RobolectricTestRunner::class)
class InterstitialRulesTest {
    private val calls = ArrayList<String>()
    private val config = SDKConfig("app-key", RequestConfig("game"), AjConfig("token", emptyList()), null,
        GpConfig(false, null, null, null, null, null), null)

    private fun readyToShow() {
        val activity = startRefusedByLicence(calls)
        AdManager.init(activity, config, AdPlatformRegistry())
        AdConfigLoader.loadSplashIds("""{"": [["1.0", "unit-a"]]}""")
        val ids = """{"": [1, 0, 0, 0]}"""
        AdConfigLoader.parseBlockedIds(ids)
        AdConfigLoader.parseLocalIds(ids)
        AdConfigLoader.parseAssetIds(ids)
    }

    /** Plays the user closing the ad on screen. */
    private fun closeAd() {
        SplashManager.splashAd!!.appOpenAd!!.fullScreenContentCallback!!.onAdDismissedFullScreenContent()
    }

    @Test
    fun interstitialFrequencyRules() {
        readyToShow()
        fun showWith(rules: String, times: Int): List<Boolean> {
            PrefCache.getInstance().preferences.edit().clear().commit()
            AdConfigLoader.parseBlockedIds(rules)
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
