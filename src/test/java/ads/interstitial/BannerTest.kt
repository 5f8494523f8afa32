/*
 * Follows a banner from an early request to its removal. Before IronSource reports ready,
 * showBanner fails. After onSdkReady, AdScheduler holds a loaded BannerAd. A second showBanner,
 * followed by the listener's onAdLoaded, puts the IronSource layout into the Activity's content
 * view at the top. removeBanner then detaches it and reports onBannerRemoved.
 */
package ads.interstitial

import ad.callback.AdManager
import ad.callback.AdScheduler
import ad.callback.AdSdkManager
import ads.control.AdPlatformRegistry
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ironsource.mediationsdk.IronSourceBannerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.idle
import testing.sdkConfig
import testing.startRefusedByLicence

@RunWith(RobolectricTestRunner::class)
class BannerTest {
    private val calls = ArrayList<String>()
    private val config = sdkConfig()

    @Test
    fun bannerFailsBeforeIronSourceIsReadyThenGoesOnScreenAndIsRemoved() {
        val activity = startRefusedByLicence(calls)
        AdManager.init(activity, config, AdPlatformRegistry())
        AdSdkManager.showBanner(1)
        idle()
        assertEquals(listOf("onBannerShowFail[]"), calls)

        // IronSource reports ready: the pending banner is requested.
        IronSourceAdapter.onSdkReady()
        idle()
        // The loaded instance is read from AdScheduler under its config key and cast to BannerAd.
        val banner = AdScheduler.loadedAds[""]!!.adInstance as BannerAd
        // Reflection reaches the private layout, so the test can fire its listener as IronSource
        // would.
        val layout = BannerAd::class.java.getDeclaredField("bannerLayout").apply { isAccessible = true }.get(banner) as IronSourceBannerLayout
        AdSdkManager.showBanner(1)
        idle()
        layout.levelPlayBannerListener.onAdLoaded(null)
        idle()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        assertSame(content, layout.parent)
        // showBanner(1) places the layout with top gravity.
        assertEquals(Gravity.TOP, (layout.layoutParams as FrameLayout.LayoutParams).gravity)

        AdSdkManager.removeBanner()
        idle()
        assertEquals("onBannerRemoved[]", calls.last())
        // Removal detaches the layout from the content view.
        assertNull(layout.parent)
    }
}
