package ad.callback

import app.adconfig.AdConfigLoader
import com.example.ad_lib.ad.SplashManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ads.interstitial.IronSourceAdapter
import ads.interstitial.RewardedVideoAd
import testing.idle
import testing.recordingAdCallback
import testing.readyToShowAds

/** Interstitial and rewarded video: every placement name is hidden, so both are served by the splash ad. */
@RunWith(RobolectricTestRunner::class)
class RewardedVideoTest {
    private val calls = ArrayList<String>()

    @Test
    fun rewardedVideoFailsWithoutIdsAndShowsTheSplashAdWithThem() {
        readyToShowAds(calls)
        AdConfigLoader.parseAssetIds("""{"": []}""")
        AdSdkManager.showRewardVideo()
        assertThrows(NoClassDefFoundError::class.java) { idle() }
        assertEquals(listOf("onRewardVideoShowFail[, 1]"), calls)

        AdConfigLoader.parseAssetIds("""{"": [2]}""")
        IronSourceAdapter.onSdkReady()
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

    @Test
    fun rewardIsGrantedOnlyWhenEarnedBeforeTheClose() {
        val events = ArrayList<String>()
        val ad = RewardedVideoAd()
        ad.callback = recordingAdCallback(events)
        ad.onAdOpened(null)
        ad.onAdRewarded(null, null)
        ad.onAdClosed(null)
        assertEquals(listOf("onAdShown[]", "onAdDismissed[]", "onAdFinished[true, ]"), events)
        events.clear()
        ad.onAdOpened(null)
        ad.onAdClosed(null)
        assertEquals(listOf("onAdShown[]"), events)
        idle(300)
        assertEquals("onAdFinished[false, ]", events.last())
    }
}
