package ad.callback

import ads.control.AdPlatformRegistry
import ads.interstitial.IronSourceAdapter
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
class RewardedVideoTest {
    private val calls = ArrayList<String>()
    private val config = SDKConfig("app-key", RequestConfig("game"), AjConfig("token", emptyList()), null,
        GpConfig(false, null, null, null, null, null), null)

    private fun readyToShow() {
        val activity = startRefusedByLicence(calls)
        AdManager.init(activity, config, AdPlatformRegistry())
        IronSourceAdapter.onSdkReady()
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
    fun rewardedVideoFailsWithoutIdsAndShowsTheSplashAdWithThem() {
        readyToShow()
        AdConfigLoader.parseAssetIds("""{"": []}""")
        AdSdkManager.showRewardVideo()
        assertThrows(NoClassDefFoundError::class.java) { idle() }
        assertEquals(listOf("onRewardVideoShowFail[, 1]"), calls)

        AdConfigLoader.parseAssetIds("""{"": [2]}""")
        Thread.sleep(800)
        AdSdkManager.showRewardVideo()
        // The splash ad is asked for, then the licence check refuses.
        assertThrows(NoClassDefFoundError::class.java) { idle() }
        assertEquals("unit-a", SplashManager.splashAd!!.adId)
        // The ad loads; to show it the skip flag is read under the hidden key where the splash
        // rotation has just stored its counter.
        val error = assertThrows(ClassCastException::class.java) { idle() }
        assertEquals("readStoredFlag", error.stackTrace.first { it.className == AdSdkManager::class.java.name }.methodName)
        assertTrue(SplashManager.splashAd!!.isReady())
    }
}
