package ad.callback

import ad.security.BillingManager
import ads.control.AdPlatformRegistry
import ads.interstitial.IronSourceAdapter
import ads.util.ThinkingTracker
import cn.thinkingdata.analytics.TDAnalytics
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.bean.AjConfig
import com.example.ad_lib.sdk.bean.GpConfig
import com.example.ad_lib.sdk.bean.RequestConfig
import com.example.ad_lib.sdk.bean.SDKConfig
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
import testing.gameActivity
import testing.idle
import testing.recordingCallBack

@RunWith(RobolectricTestRunner::class)
class SdkStartTest {
    private val thinking = ThinkingConfig("app-id", "https://analytics.invalid")
    private val config = SDKConfig("app-key", RequestConfig("game"), AjConfig("token", emptyList()), thinking,
        GpConfig(false, null, null, null, null, null), null)

    @Test
    fun startRefusedByLicenceCheckThenPiecesBehindItStart() {
        val app = RuntimeEnvironment.getApplication()
        assertThrows(UnsatisfiedLinkError::class.java) { AdSdkManager.init(app) }
        val calls = ArrayList<String>()
        val activity = gameActivity()
        assertThrows(NoClassDefFoundError::class.java) { AdSdkManager.start(activity, recordingCallBack(calls)) }

        AdManager.init(activity, config, AdPlatformRegistry())
        assertSame(IronSourceAdapter, AdManager.adMap[""])
        assertEquals(1, AdManager.configMap.size)

        ThinkingTracker.init(app, thinking)
        assertSame(TDAnalytics.sInstances["app-id"], ThinkingTracker.getSdk())
        assertEquals(listOf(""), ThinkingTracker.sdkInstance!!.events.map { it.name })

        SplashManager.init()
        idle()
        assertTrue(app.packageName, app.packageName.isNotEmpty())
        BillingManager.init(app, config.gpConfig)
        assertThrows(NullPointerException::class.java) { NetworkMonitor.registerNetworkMonitor() }
    }
}
