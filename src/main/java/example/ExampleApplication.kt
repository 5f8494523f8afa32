package example

import ad.callback.AdSdkManager
import android.app.Application

/** The example host's Application: a game hands the SDK its Application first. */
class ExampleApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        try {
            AdSdkManager.init(this)
        } catch (e: Throwable) {
            println("example: AdSdkManager.init refused by the licence check: $e")
        }
    }
}
