/*
 * Follows the Facebook login: the login activity is started for result and a cancel is reported to
 * the game. A profile completed with its avatar URL is reported as a success and stored as JSON in
 * the SDK's preferences.
 */
package app.social.facebook

import ad.callback.AdSdkManager
import ads.util.PrefCache
import android.app.Activity
import com.example.ad_lib.sdk.bean.FaceBookInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.idle
import testing.startRefusedByLicence

@RunWith(RobolectricTestRunner::class)
class FacebookLoginTest {
    private val calls = ArrayList<String>()

    @Test
    fun loginFlowIsCancelledOrItsProfileIsSaved() {
        val activity = startRefusedByLicence(calls)
        FacebookLogin.logIn(activity)
        idle()
        val login = shadowOf(activity).nextStartedActivityForResult
        // The login goes through Facebook's own activity, started for result.
        assertEquals("com.facebook.FacebookActivity", login.intent.component!!.className)
        // A canceled result under the login's own request code becomes onFbCancel.
        AdSdkManager.onActivityResult(login.requestCode, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("onFbCancel[]"), calls)

        // The profile, then its avatar, arrive from the Graph API.
        FacebookInfoCallback(FaceBookInfo("42", "Ann", "")).onAvatarLoaded("https://example.invalid/ann.png")
        val info = FaceBookInfo("42", "Ann", "https://example.invalid/ann.png")
        assertEquals("onFbSuccess[$info]", calls.last())
        assertEquals("""{"id":"42","name":"Ann","avatarUrl":"https://example.invalid/ann.png"}""",
            PrefCache.getInstance().preferences.getString("", null))
    }
}
