/*
 * Checks that a review request made when the activity starts, with no Play Store present, reaches
 * the game's callback once as a review failure with code -1.
 */
package app.review

import ad.callback.AdSdkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.idle
import testing.startRefusedByLicence

@RunWith(RobolectricTestRunner::class)
class ReviewTest {
    private val calls = ArrayList<String>()

    @Test
    fun reviewRequestFailsWithoutThePlayStore() {
        val activity = startRefusedByLicence(calls)
        AdSdkManager.notifyActivityStart(activity)
        // Polls up to 50 times at 100 ms of main-thread time, 5 s in all, and stops at the first
        // recorded callback.
        for (i in 1..50) {
            idle(100)
            if (calls.isNotEmpty()) break
        }
        assertEquals(1, calls.size)
        assertTrue(calls[0], calls[0].startsWith("onReviewTriggerFail[-1: "))
    }
}
