package com.example.ad_lib.ad

import ad.callback.AdSdkManager
import ads.util.PrefCache
import app.adconfig.AdConfigLoader
import app.ads.AppOpenAdLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.idle
import testing.recordingAdCallback
import testing.startRefusedByLicence

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val calls = ArrayList<String>()

    @Test
    fun foregroundAsksForTheSplashAdWhichLoadsShowsEarnsAndCloses() {
        startRefusedByLicence(calls)
        AdConfigLoader.parseRemoteIds("""{"": [1, 0, 0, 0]}""")
        SplashManager.init()
        idle(300)
        // The process is in the foreground: the show count is kept, then the skip flag is read
        // under the same hidden key.
        assertEquals(1, PrefCache.getInstance().readInt(""))
        val error = assertThrows(ClassCastException::class.java) { SplashManager.requestSplash() }
        assertEquals("readStoredFlag", error.stackTrace.first { it.className == AdSdkManager::class.java.name }.methodName)

        // The splash ad itself (its revenue sums under the same hidden key: a fresh store).
        PrefCache.getInstance().preferences.edit().clear().commit()
        val events = ArrayList<String>()
        val ad = AppOpenAdLoader()
        ad.load("unit-a", recordingAdCallback(events))
        idle()
        assertTrue(ad.isReady())
        ad.show("placement")
        idle()
        // The bid carries the load's duration in seconds, which the clock decides.
        assertTrue(events.removeAt(1).startsWith("onAdLoaded[ad, "))
        assertEquals(listOf("onLoadRequested[]", "onAdShown[placement]", "onAdDismissed[placement]"), events)
        ad.appOpenAd!!.fullScreenContentCallback!!.onAdDismissedFullScreenContent()
        assertEquals("onAdFinished[true, placement]", events.last())
        assertFalse(ad.isReady())

        events.clear()
        AppOpenAdLoader().load("", recordingAdCallback(events))
        assertEquals(listOf("onLoadFailed[null, , null]"), events)
    }
}
