/*
 * Starts the SDK with an Activity whose start the licence check refuses. It then runs each piece's
 * init by hand to show it works on its own. AdManager registers IronSource under its config key.
 * The tracker binds to the analytics instance for the app id and logs one event. SplashManager
 * adds one process lifecycle observer and starts mobile ads. Billing initialises, while the
 * network monitor throws.
 */
package ad.callback

import ad.security.BillingManager
import ads.control.AdPlatformRegistry
import ads.interstitial.IronSourceAdapter
import ads.util.ThinkingTracker
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.ads.MobileAdsManager
import cn.thinkingdata.analytics.TDAnalytics
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.bean.ThinkingConfig
import net.ixrino.NetworkMonitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.idle
import testing.sdkConfig
import testing.startRefusedByLicence

@RunWith(RobolectricTestRunner::class)
class SdkStartTest {
    /**
     * The same analytics settings feed sdkConfig and ThinkingTracker.init, so the tracker binds to
     * the instance kept for app-id.
     */
    private val thinking = ThinkingConfig("app-id", "https://analytics.invalid")
    private val config = sdkConfig(thinking)

    @Test
    fun startIsRefusedByLicenceCheckAndThePiecesBehindItStart() {
        val activity = startRefusedByLicence(ArrayList())
        val app = RuntimeEnvironment.getApplication()

        AdManager.init(activity, config, AdPlatformRegistry())
        assertSame(IronSourceAdapter, AdManager.adMap[""])
        assertEquals(setOf(""), AdManager.configMap.keys)

        ThinkingTracker.init(app, thinking)
        assertSame(TDAnalytics.sInstances["app-id"], ThinkingTracker.getSdk())
        assertEquals(listOf(""), ThinkingTracker.sdkInstance!!.events.map { it.name })

        val lifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // The observer count is taken before init, so the test checks that exactly one observer is
        // added rather than an absolute number.
        val observers = lifecycle.observerCount
        SplashManager.init()
        // MobileAdsManager.initialized is checked only after idle has let posted work run.
        idle()
        assertEquals(observers + 1, lifecycle.observerCount)
        assertTrue(MobileAdsManager.initialized)

        BillingManager.init(app, config.gpConfig)
        // The connectivity service's name is hidden: the monitor stops at getSystemService.
        assertThrows(NullPointerException::class.java) { NetworkMonitor.registerNetworkMonitor() }
    }
}
