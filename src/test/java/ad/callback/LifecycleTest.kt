/*
 * Checks that AdSdkManager passes Activity results and lifecycle calls on after a start the
 * licence check refused. Request code 7 goes to the Facebook callback manager. Code 999999
 * produces a successful share callback. Permission results and IronSource resume and pause run
 * without throwing.
 */
package ad.callback

import ads.util.ShareHelper
import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.startRefusedByLicence

@RunWith(RobolectricTestRunner::class)
class LifecycleTest {
    private val calls = ArrayList<String>()

    @Test
    fun activityEventsAreHandedOn() {
        val activity = startRefusedByLicence(calls)
        var facebookResults = 0
        // A stub manager counts its calls, so the test can see code 7 reach it without a callback
        // to the game.
        ShareHelper.callbackManager = object : com.facebook.CallbackManager {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?): Boolean {
                facebookResults++
                return true
            }
        }
        AdSdkManager.onActivityResult(7, Activity.RESULT_OK, null)
        assertEquals(1, facebookResults)
        assertEquals(emptyList<String>(), calls)
        AdSdkManager.onActivityResult(999999, Activity.RESULT_OK, null)
        assertEquals(listOf("onShareCallBack[true, null]"), calls)

        AdSdkManager.onRequestPermissionsResult(999, arrayOf(""), intArrayOf(0))
        AdSdkManager.resumeIronSource(activity)
        AdSdkManager.pauseIronSource(activity)
    }
}
