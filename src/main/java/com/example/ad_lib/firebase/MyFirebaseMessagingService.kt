/*
 * Receives Firebase Cloud Messaging callbacks. A message with data entries enqueues a one-time
 * MyWorker job through WorkManager. A message with a notification part is posted as a system
 * notification on a channel that is created just before posting. The tap target comes from
 * AdSdkManager.pendingIntent, so the notification has no content intent while that is null. New
 * registration tokens that are not empty go to AdSdkManager.sdkCallBack.
 */
package com.example.ad_lib.firebase

import decoder.StringDecoder
import ad.callback.AdSdkManager
import ads.util.DebugLog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.example.ad_lib.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {
    companion object {
        init {
            StringDecoder.decode("", "")
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Handle FCM messages here.
        DebugLog.log("${StringDecoder.decode("", "")}${remoteMessage.from}")

        // Check if message contains a data payload.
        val data: MutableMap<String, String> = remoteMessage.data
        // The data part and the notification part are checked independently, so one message can
        // both enqueue work and post a notification.
        if (data.isNotEmpty()) {
            DebugLog.log("${StringDecoder.decode("", "")}${remoteMessage.from}")

            // The request carries no input data, so the payload map is not passed to the worker.
            val myWorker = OneTimeWorkRequest.Builder(MyWorker::class.java).build()
            WorkManager.getInstance(this@MyFirebaseMessagingService).beginWith(myWorker).enqueue()
        }

        val config = remoteMessage.notification
        if (config != null) {
            DebugLog.log("${StringDecoder.decode("", "")}${remoteMessage.from}")


            val channelId = getString(R.string.default_notification_channel_id)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(config.title)
                .setContentText(config.body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)

            val intent: Intent? = AdSdkManager.pendingIntent
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target activity to the
            // front and clears the activities above it.
            intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            if (intent != null) {
                // FLAG_IMMUTABLE is mandatory for PendingIntents in apps targeting Android 12 or
                // later.
                notificationBuilder.setContentIntent(
                    PendingIntent.getActivity(
                        this, 0 /* Request code */, intent,
                        PendingIntent.FLAG_IMMUTABLE
                    )
                )
            }
            // The cast throws ClassCastException if the returned service is not a
            // NotificationManager.
            val notificationManager =
                getSystemService(StringDecoder.decode("", "")) as NotificationManager

            // Since android Oreo notification channel is needed.
            val channel =
                NotificationChannel(channelId, StringDecoder.decode("", ""), NotificationManager.IMPORTANCE_DEFAULT)
            // This runs for every notification. Re-creating an existing channel ID does not change
            // its importance, so only the first call sets IMPORTANCE_DEFAULT.
            notificationManager.createNotificationChannel(channel)

            // The fixed ID 0 means each new notification replaces the one still on screen.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())

        }
    }

    override fun onNewToken(token: String) {
        DebugLog.log("${StringDecoder.decode("", "")}$token")
        // Empty tokens are only logged. Nothing is forwarded while sdkCallBack is null.
        if (!TextUtils.isEmpty(token)){
            AdSdkManager.sdkCallBack?.onFCMTokenCallBack(true,token, null)
        }
    }

}
