package ads.util

import android.os.Handler
import android.os.Looper

/** Runs work on the main thread. */
object MainThread {
    @JvmField
    val handler = Handler(Looper.getMainLooper())

    /** Posts [block] to the main thread's queue. */
    fun post(block: () -> Unit) {
        handler.post(block)
    }

    /** Runs [block] now when on the main thread, else posts it there. */
    fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else post(block)
    }
}
