package testing

import android.app.Activity
import android.os.Looper
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import java.lang.reflect.Proxy
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A game's callback that writes down each call as "name[args]". */
fun recordingCallBack(calls: MutableList<String>): WCommercialSDKCallBack =
    Proxy.newProxyInstance(WCommercialSDKCallBack::class.java.classLoader, arrayOf(WCommercialSDKCallBack::class.java)) { _, method, args ->
        calls.add(method.name + (args?.toList() ?: emptyList<Any?>()))
        null
    } as WCommercialSDKCallBack

fun gameActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/** Runs what the main thread has due, and what falls due within [millis]. */
fun idle(millis: Long = 0) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/** Starts what a device starts with the process: Firebase, WorkManager and the process lifecycle. */
fun startProviders() {
    Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider::class.java, "com.example.ad_lib.firebaseinitprovider")
    Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java, "com.example.ad_lib.androidx-startup")
}
