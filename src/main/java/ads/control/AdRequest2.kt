/*
 * Base for a single ad that can be loaded and shown, holding its listener, load state, id and a
 * one-minute load timeout. scheduleStart posts to the main thread to start a fresh TimeoutTimer,
 * cancelling the previous one. If the request is still LOADING when the timer finishes, its state
 * goes back to IDLE. toSeconds turns milliseconds into seconds rounded to two decimals.
 */
package ads.control

import decoder.StringDecoder
import ads.util.DebugLog
import ads.util.MainThread
import android.os.CountDownTimer
import kotlin.math.roundToInt

abstract class AdRequest2 {

    var callback: AdCallback? = null
    var timer: TimeoutTimer? = null
    var duration: Long = 0
    var state: AdState = AdState.IDLE
    var adId: String? = null

    abstract fun load(id: String?, callback: AdCallback?)
    abstract fun show(placement: String)
    abstract fun reload()
    abstract fun isReady(): Boolean
    fun scheduleStart() {
        // Posting means the CountDownTimer is built on the main thread and runs on that thread's
        // looper.
        MainThread.post { startTimer(this) }
    }

    fun cancelTimer() {
        timer?.cancel()
    }

    /**
     * Runs for 60 seconds with one-second ticks; onTick does nothing, so only onFinish has an
     * effect.
     */
    class TimeoutTimer(private val request: AdRequest2) : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            if (request.state == AdState.LOADING) {
                DebugLog.logWithTag(DebugLog.tag,StringDecoder.decode("","") )
                request.state = AdState.IDLE
            }
        }
    }

    companion object {

        private fun startTimer(request: AdRequest2) {
            // Cancelling first means repeated scheduleStart calls restart the minute instead of
            // stacking timers.
            request.timer?.cancel()
            request.timer = TimeoutTimer(request)
            request.timer?.start()
        }

        fun toSeconds(ms: Long): Float {
            // For example, 1234 ms becomes 123.4, which rounds to 123 and gives 1.23; a negative
            // value is clamped to 0.
            return ((if (ms < 0) 0L else ms) / 1000f * 100).roundToInt() / 100f
        }
    }
}
