/*
 * Tests SDK services that need only an Application: analytics forwarding, ad revenue summing,
 * attribution without Adjust, the mediation debugger, advertising id storage and tracker event
 * routing. Before each test, setUp starts providers, sets AdSdkManager.application and clears
 * PrefCache. As a result, stored sums and ids never carry over from one test to the next.
 */
package ad.callback

import ads.interstitial.IronSourceAdapter
import ads.util.AdErrorCode
import ads.util.AdIdHolder
import ads.util.PrefCache
import ads.util.ThinkingTracker
import app.ads.MobileAdsManager
import com.adjust.sdk.AdjustEvent
import com.example.ad_lib.sdk.AdjustTrackUtils
import com.example.ad_lib.sdk.StatisticsUtils
import com.example.ad_lib.sdk.bean.ThinkingConfig
import com.google.android.gms.ads.AdValue
import com.ironsource.mediationsdk.impressionData.ImpressionData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.idle
import testing.startProviders

/** The jobs that run without a game callback: the SDK's application is all they need. */
@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        startProviders()
        AdSdkManager.application = app
        // commit, not apply, so the clear is written before the test body reads preferences.
        PrefCache.getInstance().preferences.edit().clear().commit()
    }

    @Test
    fun analyticsEventsReachTheAnalyticsSdkOnceItStarted() {
        ThinkingTracker.init(app, ThinkingConfig("app-id", "https://analytics.invalid"))
        // Properties arrive as a JSON string and reach the analytics event as a parsed object, so
        // lv reads back as the int 3.
        StatisticsUtils.trackEvent("level_up", """{"lv": 3}""")
        StatisticsUtils.trackLevelWin(5)
        StatisticsUtils.trackUserProperty(JSONObject("""{"vip": true}"""))
        val sdk = ThinkingTracker.sdkInstance!!
        val levelUp = sdk.events.first { it.name == "level_up" }
        assertEquals(3, levelUp.properties.getInt("lv"))
        // trackLevelWin(5) records 100005, so the level is stored offset by 100000.
        assertEquals(100005, sdk.events.last().properties.getInt(""))
        assertEquals(true, sdk.userProperties.getBoolean("vip"))
        AdjustTrackUtils.trackEvent(AdjustEvent("abc123"))
    }

    @Test
    fun smallAdRevenueIsSummedUntilACent() {
        val prefs = PrefCache.getInstance()
        MobileAdsManager.trackAdRevenue(AdValue(0, "USD", 4000))
        assertEquals(0.004f, prefs.readFloat(""), 1e-6f)
        MobileAdsManager.trackAdRevenue(AdValue(0, "USD", 4000))
        assertEquals(0.008f, prefs.readFloat(""), 1e-6f)
        MobileAdsManager.trackAdRevenue(AdValue(0, "USD", 4000))
        assertEquals(0f, prefs.readFloat(""), 0f)

        // IronSource impression revenue is already in dollars. A first 0.006 is stored; a second
        // brings the total to 0.012, past a cent, and clears it.
        IronSourceAdapter.onImpressionData(ImpressionData(JSONObject("""{"adUnit": "rewarded_video", "revenue": 0.006}""")))
        assertEquals(0.006f, prefs.readFloat(""), 1e-6f)
        IronSourceAdapter.onImpressionData(ImpressionData(JSONObject("""{"adUnit": "rewarded_video", "revenue": 0.006}""")))
        assertEquals(0f, prefs.readFloat(""), 0f)
    }

    @Test
    fun attributionNeedsAdjustWhichOnlyStartsFromTheConfig() {
        // Without a config nothing starts Adjust. So initAdjust leaves it off, and campaign and
        // creative come back empty.
        AdSdkManager.initAdjust()
        assertFalse(AdSdkManager.isAdjustInitialized)
        assertEquals("", AdSdkManager.getAdjustCampaign())
        assertEquals("", AdSdkManager.getAdjustCreative())
    }

    @Test
    fun mediationDebuggerOpens() {
        // idle runs the posted start, after which the next started Activity is the MAX debugger.
        AdSdkManager.showMediationDebugger2()
        idle()
        assertEquals("com.applovin.mediation.MaxDebuggerActivity", shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun advertisingIdIsReadBackAndLogsTheUserIn() {
        // The id is stored in PrefCache first. loadAdId returns it after fetchAdId, and a tracker
        // initialised afterwards logs in with it as the account id.
        PrefCache.getInstance().writeString("", "ad-id-1")
        AdIdHolder.fetchAdId(app)
        assertEquals("ad-id-1", AdIdHolder.loadAdId())
        ThinkingTracker.init(app, ThinkingConfig("app-id", "https://analytics.invalid"))
        assertEquals("ad-id-1", ThinkingTracker.sdkInstance!!.accountId)
    }

    @Test
    fun adEventsReachTheTrackerBranchThatFitsThem() {
        ThinkingTracker.init(app, ThinkingConfig("app-id", "https://analytics.invalid"))
        val events = ThinkingTracker.sdkInstance!!.events
        val before = events.size
        // Of these two event types, exactly one records an event, so the count grows by one.
        ThinkingTracker.trackEventByType(AdErrorCode.FAILURE)
        ThinkingTracker.trackEventByType(AdErrorCode.CLICK)
        assertEquals(before + 1, events.size)
        // EVENT_LOADED records the float value 1.5, while EVENT_CLICK records the int 3 instead.
        ThinkingTracker.trackEventWithIntValue(AdErrorCode.EVENT_LOADED, 1.5f, 0, "", 3)
        assertEquals(1.5, events.last().properties.getDouble(""), 0.0)
        ThinkingTracker.trackEventWithIntValue(AdErrorCode.EVENT_CLICK, 1.5f, 0, "", 3)
        assertEquals(3, events.last().properties.getInt(""))
    }
}
