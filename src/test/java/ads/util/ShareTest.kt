/*
 * Exercises the SDK's share entry with the game started behind the licence check's refusal,
 * reading each started activity from the activity's Robolectric shadow. The system share and the
 * Facebook fallback both start for result with request code 999999 and carry the text and link
 * joined by a newline. A share app that is not installed brings up the chooser instead. A result
 * for 999999 reaches the game's callback as a share success.
 */
package ads.util

import ad.callback.AdSdkManager
import android.app.Activity
import android.content.Intent
import com.example.ad_lib.sdk.enums.ShareMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.idle
import testing.startRefusedByLicence

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val calls = ArrayList<String>()

    @Test
    fun shareOpensTheSystemShareAndReportsItsResult() {
        val activity = startRefusedByLicence(calls)
        AdSdkManager.share("Join me", "https://example.invalid/game", ShareMethod.Type_System)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(999999, started.requestCode)
        // With no package set, any app that takes the share can answer it.
        assertNull(started.intent.`package`)
        assertEquals("Join me\nhttps://example.invalid/game", started.intent.getStringExtra(""))

        // An app that is not installed: the chooser.
        AdSdkManager.share("Join me", "https://example.invalid/game", ShareMethod.Type_WhatsApp)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivityForResult.intent.action)

        // Robolectric does not send activity results back on its own, so the result for request
        // code 999999 is handed to the SDK here.
        AdSdkManager.onActivityResult(999999, Activity.RESULT_OK, null)
        assertEquals(listOf("onShareCallBack[true, null]"), calls)

        // Facebook's share dialog cannot open without the Facebook app: the system share instead.
        AdSdkManager.share("Join me", "https://example.invalid/game", ShareMethod.Type_FaceBook)
        // The fallback start is read only after the main thread's due work has run.
        idle()
        val fallback = shadowOf(activity).nextStartedActivityForResult
        assertEquals(999999, fallback.requestCode)
        assertEquals("Join me\nhttps://example.invalid/game", fallback.intent.getStringExtra(""))
    }
}
