package ad.callback

import ads.interstitial.IronSourceAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.idle
import testing.readyToShowAds
import ui.loading.LoadingDialog

/** Interstitial and rewarded video: every placement name is hidden, so both are served by the splash ad. */
@RunWith(RobolectricTestRunner::class)
class InterstitialTest {
    private val calls = ArrayList<String>()
    @Test
    fun interstitialShowsLoadingDialogThenFailsOrReachesTheSplashAd() {
        readyToShowAds(calls)
        AdSdkManager.showInterstitial()
        // IronSource not ready: the show fails, then the licence check refuses; the dialog goes after.
        assertThrows(NoClassDefFoundError::class.java) { idle() }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is LoadingDialog && dialog.isShowing)
        assertEquals(listOf("onInterstitialShowFail[, 2]"), calls)
        idle()
        assertFalse(dialog.isShowing)

        IronSourceAdapter.onSdkReady()
        Thread.sleep(800)
        AdSdkManager.showInterstitial()
        // Ready: the splash ad is asked for, and its skip flag is read under the same hidden key
        // that holds the show count.
        val error = assertThrows(ClassCastException::class.java) { idle() }
        assertEquals("readStoredFlag", error.stackTrace.first { it.className == AdSdkManager::class.java.name }.methodName)
    }
}
