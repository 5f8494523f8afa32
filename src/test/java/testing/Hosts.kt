package testing

import ad.callback.AdManager
import ad.callback.AdSdkManager
import ads.control.AdPlatformRegistry
import app.adconfig.AdConfigLoader
import com.example.ad_lib.sdk.bean.AjConfig
import com.example.ad_lib.sdk.bean.GpConfig
import com.example.ad_lib.sdk.bean.RequestConfig
import com.example.ad_lib.sdk.bean.SDKConfig
import com.example.ad_lib.sdk.bean.ThinkingConfig
import ads.control.AdCallback
import ads.control.AdRequest2
import android.app.Activity
import android.os.Looper
import androidx.startup.InitializationProvider
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import com.google.firebase.provider.FirebaseInitProvider
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.Assert.assertThrows
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A game's callback that writes down each call as "name[args]". */
fun recordingCallBack(calls: MutableList<String>): WCommercialSDKCallBack =
    Proxy.newProxyInstance(WCommercialSDKCallBack::class.java.classLoader, arrayOf(WCommercialSDKCallBack::class.java)) { _, method, args ->
        calls.add(method.name + (args?.toList() ?: emptyList<Any?>()))
        null
    } as WCommercialSDKCallBack

/** An ad's callback that writes down each event as "name[args]" (an ad itself as "ad"). */
fun recordingAdCallback(events: MutableList<String>): AdCallback =
    Proxy.newProxyInstance(AdCallback::class.java.classLoader, arrayOf(AdCallback::class.java)) { _, method, args ->
        events.add(method.name + (args?.map { if (it is AdRequest2) "ad" else it } ?: emptyList<Any?>()))
        null
    } as AdCallback

fun gameActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/** Runs what the main thread has due, and what falls due within [millis]. */
fun idle(millis: Long = 0) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/** Starts what a device starts with the process: Firebase, WorkManager and the process lifecycle. */
fun startProviders() {
    Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.example.ad_lib.firebaseinitprovider")
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.example.ad_lib.androidx-startup")
}

/**
 * The game's start: init and start both end in the licence check's refusal (FoolTools' native library
 * is not part of the source); what they set before it stays, and the tests go on behind the check.
 */
fun startRefusedByLicence(calls: MutableList<String>): Activity {
    startProviders()
    assertThrows(UnsatisfiedLinkError::class.java) { AdSdkManager.init(RuntimeEnvironment.getApplication()) }
    val activity = gameActivity()
    assertThrows(NoClassDefFoundError::class.java) { AdSdkManager.start(activity, recordingCallBack(calls)) }
    return activity
}

fun sdkConfig(thinking: ThinkingConfig? = null) = SDKConfig("app-key", RequestConfig("game"), AjConfig("token", emptyList()),
    thinking, GpConfig(false, null, null, null, null, null), null)

/** The game started, the ad providers registered and the ad config given: ads can be asked for. */
fun readyToShowAds(calls: MutableList<String>): Activity {
    val activity = startRefusedByLicence(calls)
    AdManager.init(activity, sdkConfig(), AdPlatformRegistry())
    AdConfigLoader.loadSplashIds("""{"": [["1.0", "unit-a"]]}""")
    val ids = """{"": [1, 0, 0, 0]}"""
    AdConfigLoader.parseInterstitialRules(ids)
    AdConfigLoader.parseLocalIds(ids)
    AdConfigLoader.parseAssetIds(ids)
    return activity
}
