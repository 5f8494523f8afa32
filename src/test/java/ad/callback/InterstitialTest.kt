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
class InterstitialTest {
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

    @Test
    fun interstitialShowsLoadingDialogThenFailsOrReachesTheSplashAd() {
        readyToShow()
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
