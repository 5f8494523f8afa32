package scratch

import ad.callback.AdSdkManager
import app.social.facebook.FacebookLogin
import android.app.Application
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.gameActivity
import testing.idle

@RunWith(RobolectricTestRunner::class)
class ProbeTest {
    private fun probe(name: String, block: () -> Unit) {
        try { block(); idle(5000); println("PROBE $name ok") } catch (t: Throwable) { println("PROBE $name FAILED $t"); t.printStackTrace(System.out) }
    }

    @Test
    fun probes() {
        val app: Application = RuntimeEnvironment.getApplication()
        AdSdkManager.application = app
        testing.startProviders()
        val activity = gameActivity()
        probe("analytics") { com.google.firebase.ktx.Firebase.let { com.google.firebase.analytics.FirebaseAnalytics.getInstance(app).logEvent("x", null) } }
        probe("messaging") { com.google.firebase.messaging.FirebaseMessaging.getInstance().token.addOnCompleteListener { println("PROBE token " + it.isSuccessful + " " + it.exception) } }
        probe("banner") { val l = com.ironsource.mediationsdk.IronSource.createBanner(activity, com.ironsource.mediationsdk.ISBannerSize.BANNER); println("PROBE layout $l ${l?.levelPlayBannerListener}") }
        probe("review") { com.google.android.play.core.review.ReviewManagerFactory.create(activity).requestReviewFlow().addOnCompleteListener { println("PROBE review " + it.isSuccessful + " " + it.exception) } }
        probe("applovin") { com.applovin.sdk.AppLovinSdk.getInstance(app).showMediationDebugger() }
        probe("work") { androidx.work.WorkManager.getInstance(app) }
        probe("facebook") { FacebookLogin.logIn(activity) }
        probe("adid") { com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(app) }
        probe("adjust") { com.adjust.sdk.Adjust.onCreate(com.adjust.sdk.AdjustConfig(app, "abcdefghijkl", "sandbox")); println("PROBE attr " + com.adjust.sdk.Adjust.getAttribution()) }
    }
}
