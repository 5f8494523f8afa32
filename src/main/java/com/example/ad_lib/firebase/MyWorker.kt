/*
 * Background job that MyFirebaseMessagingService enqueues for each data message. It only writes
 * one log line under TAG and reports success, so WorkManager never retries it.
 */
package com.example.ad_lib.firebase

import decoder.StringDecoder
import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters

class MyWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    companion object {
        @JvmField
        val TAG: String = StringDecoder.decode("", "")
    }
    override fun doWork(): Result {
        Log.d(TAG, StringDecoder.decode("", ""))
        return Result.success()
    }
}
