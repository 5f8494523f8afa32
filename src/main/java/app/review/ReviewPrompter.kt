package app.review

import ad.callback.AdSdkManager
import ads.util.DebugLog
import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import decoder.StringDecoder

/**
 * A utility class responsible for requesting and launching
 * the in-app review dialog using Google Play Core SDK.
 */
object ReviewPrompter {

    /**
     * Requests an in-app review flow.
     * Shows the Play Store dialog where users can rate your app
     * without leaving it. Logs all results for debugging purposes.
     *
     * @param activity The Activity context used to launch the review UI.
     */
    fun requestReview(activity: Activity) {
        // Create an instance of ReviewManager
        val manager: ReviewManager = ReviewManagerFactory.create(activity)

        // Start the flow to request a ReviewInfo object
        val request = manager.requestReviewFlow()

        // Add listener for completion
        request.addOnCompleteListener { task: Task<ReviewInfo> ->
            onReviewRequestComplete(manager, activity, task)
        }

    }

    /**
     * Called when the review flow request completes.
     * Launches the review dialog if successful, or logs the error if it failed.
     *
     * @param manager  The ReviewManager instance.
     * @param activity The Activity context used for launching the review UI.
     * @param reviewTask The Task containing either ReviewInfo or an Exception.
     */
    private fun onReviewRequestComplete(
        manager: ReviewManager,
        activity: Activity,
        reviewTask: Task<ReviewInfo>
    ) {
        if (reviewTask.isSuccessful) {
            // Successfully received ReviewInfo; can launch the flow
            val reviewInfo = reviewTask.result
            val flow: Task<Void> = manager.launchReviewFlow(activity, reviewInfo)
            flow.addOnCompleteListener { launchTask: Task<Void> ->
                onReviewLaunchComplete(reviewTask, launchTask)
            }
        } else {
            // Failed to get ReviewInfo - log for debugging
            DebugLog.log(StringDecoder.decode("", "") + reviewTask.exception?.localizedMessage)
            reviewTask.exception?.printStackTrace()
            AdSdkManager.sdkCallBack?.onReviewTriggerFail(
                reviewTask.exception?.localizedMessage ?: StringDecoder.decode("", "")
            )
            }
    }

    /**
     * Called when the review flow finishes attempting to display the dialog.
     *
     * @param reviewTask  The original ReviewInfo task.
     * @param launchTask  The task indicating whether the review flow launched successfully.
     */
    private fun onReviewLaunchComplete(
        reviewTask: Task<ReviewInfo>,
        launchTask: Task<Void>
    ) {
        if (launchTask.isSuccessful) {
            // Review flow completed successfully (user saw and engaged or dismissed it)
            DebugLog.log(StringDecoder.decode("", ""))
        } else {
            // Failed to launch or display the review dialog
            DebugLog.log(StringDecoder.decode("", "") + launchTask.exception?.localizedMessage)
            AdSdkManager.sdkCallBack?.onReviewTriggerFail(
                launchTask.exception?.localizedMessage ?: StringDecoder.decode("", "")
            )
            }
    }
}
