/*
 * Checks the push path. A launch intent is kept as the pending intent. A new FCM token is reported
 * to the game's callback. A data message is handed to WorkManager as one job tagged with the
 * worker's class name, and a notification message reaches the notification service and fails there
 * with a NullPointerException.
 */
package com.example.ad_lib.firebase

import ad.callback.AdSdkManager
import android.content.Intent
import android.os.Bundle
import androidx.work.WorkManager
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.idle
import testing.startRefusedByLicence

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val calls = ArrayList<String>()

    @Test
    fun launchIntentTokenAndMessages() {
        val activity = startRefusedByLicence(calls)
        val launch = Intent("open.game")
        AdSdkManager.handleLaunchIntent(activity, launch)
        // The SDK keeps the very intent instance it was given.
        assertSame(launch, AdSdkManager.pendingIntent)
        // After 1.8 s the token is fetched and the notification permission asked for: its name is hidden.
        assertThrows(IllegalArgumentException::class.java) { idle(1800) }

        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onNewToken("token-1")
        // The token goes to the game with a success flag and no error.
        assertEquals(listOf("onFCMTokenCallBack[true, token-1, null]"), calls)

        // A data message hands its work to WorkManager.
        service.onMessageReceived(RemoteMessage.Builder("sender").addData("level", "3").build())
        // Work is looked up by the worker class name, which serves as its tag; exactly one job was
        // enqueued for the single data message.
        val work = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag(MyWorker::class.java.name).get()
        assertEquals(1, work.size)

        // A notification stops at the hidden notification service name.
        val notification = Bundle().apply {
            // In FCM's message bundle, gcm.n.e set to "1" marks the message as a notification, so
            // gcm.n.title and gcm.n.body become its title and body.
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Daily reward")
            putString("gcm.n.body", "Come back")
        }
        assertThrows(NullPointerException::class.java) { service.onMessageReceived(RemoteMessage(notification)) }
    }
}
