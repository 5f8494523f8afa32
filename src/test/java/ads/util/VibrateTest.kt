/*
 * Checks that vibrate does nothing before init, and that once init has been refused by the licence
 * check, vibrate fails with a NullPointerException on its way to the vibrator service.
 */
package ads.util

import ad.callback.AdSdkManager
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VibrateTest {
    @Test
    fun vibrateStopsAtTheHiddenVibratorServiceName() {
        // Before init nothing happens.
        AdSdkManager.vibrate(longArrayOf(0, 100), -1)
        assertThrows(UnsatisfiedLinkError::class.java) { AdSdkManager.init(RuntimeEnvironment.getApplication()) }
        assertThrows(NullPointerException::class.java) { AdSdkManager.vibrate(longArrayOf(0, 100), -1) }
    }
}
