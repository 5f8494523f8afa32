/*
 * Shares a quote and a URL either through the Facebook share dialog or through an Android send
 * intent, and reports attempts and outcomes to ThinkingTracker using an index derived from the
 * chosen method. share records the method in shared state and then branches. Facebook errors fall
 * back to share with Type_System. The host activity must forward its results to onActivityResult
 * so that both the Facebook CallbackManager and request code 999999 are handled.
 */
package ads.util

import decoder.StringDecoder
import ad.callback.AdSdkManager
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.example.ad_lib.sdk.enums.ShareMethod
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

/**
 * 分享工具
 */

object ShareHelper {

  /**
   * This is the last method passed to share, and callbacks read it later to compute the tracked
   * index, so a newer share call changes what an earlier pending callback reports.
   */
  var shareMethod = ShareMethod.Type_System


  fun getShareMethodIndex(): Int {
    return computeShareMethodIndex()
  }

  /**
   * Messenger maps to 0, WhatsApp to 1, FaceBook to 2 and Twitter to 3, and every other method,
   * Type_System included, maps to 4.
   */
  fun computeShareMethodIndex(): Int {
    return when (shareMethod) {
      ShareMethod.Type_Messenger -> {
        0
      }

      ShareMethod.Type_WhatsApp -> {
        1
      }

      ShareMethod.Type_FaceBook -> {
        2
      }

      ShareMethod.Type_Twitter -> {
        3
      }

      else -> {
        4
      }
    }
  }


  /**
   * This starts as null and is replaced on each Facebook share, so onActivityResult only forwards
   * to the most recent dialog's manager.
   */
  var callbackManager: CallbackManager? = null
  fun share(activity: Activity, quoteString: String, urlTextString: String, shareMethod: ShareMethod) {
    this.shareMethod = shareMethod
    // The attempt is tracked before sharing, so a Facebook failure that falls back to Type_System
    // is tracked again with index 4.
    ThinkingTracker.trackIntProperty(computeShareMethodIndex())
    if (shareMethod == ShareMethod.Type_FaceBook) {
      shareViaFacebook(activity, quoteString, urlTextString)
    } else {
      val intent = Intent()
      intent.action = StringDecoder.decode("", "")
      // For example, the quote "Hi" and the URL "x" give the text "Hi", a newline, then "x".
      val shareText = quoteString + "\n" + urlTextString
      intent.putExtra(StringDecoder.decode("", ""), shareText)
      intent.type = StringDecoder.decode("", "")
      intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
      // Methods without a case here, such as Type_System, get null, which means no target package.
      val packageName = when (shareMethod) {
        ShareMethod.Type_Messenger -> {
          StringDecoder.decode("", "")
        }

        ShareMethod.Type_WhatsApp -> {
          StringDecoder.decode("", "")
        }

        ShareMethod.Type_FaceBook -> {
          StringDecoder.decode("", "")
        }

        ShareMethod.Type_Twitter -> {
          StringDecoder.decode("", "")
        }

        else -> {
          null
        }
      }
      var isAppExist = true
      val pm = activity.packageManager
      // With a null package, isAppExist stays true and the intent is launched with no package
      // restriction.
      if (packageName != null) {
        try {
          pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        } catch (e: PackageManager.NameNotFoundException) {
          isAppExist = false
        }
      }
      if (isAppExist) {
        // If the target app is installed but launching it throws, a chooser over all matching apps
        // is shown instead.
        try {
          intent.setPackage(packageName)
          activity.startActivityForResult(intent, 999999)
        } catch (e: Exception) {
          activity.startActivityForResult(
            Intent.createChooser(
              intent,
              StringDecoder.decode("", "")
            ), 999999
          )
        }
      } else {
        // The target app is not installed, so the user picks from a chooser.
        activity.startActivityForResult(
          Intent.createChooser(
            intent,
            StringDecoder.decode("", "")
          ), 999999
        )
      }
    }
  }

  fun shareViaFacebook(activity: Activity, quoteString: String, urlTextString: String) {
    try {
      if (!FacebookSdk.isInitialized()) {
        FacebookSdk.sdkInitialize(activity)
      }
      // A new manager is made for every dialog and kept in the field so that onActivityResult can
      // route the Facebook result to it.
      callbackManager = CallbackManager.Factory.create()
      val content: ShareLinkContent = ShareLinkContent.Builder()
        .setContentUrl(Uri.parse(urlTextString))
        .setQuote(quoteString)
        .build()
      val dialog = ShareDialog(activity)
      dialog.registerCallback(
        callbackManager!!,
        object : FacebookCallback<Sharer.Result> {
          override fun onSuccess(result: Sharer.Result) {
            DebugLog.log(StringDecoder.decode("", ""))
            val sdkCallBack = AdSdkManager.sdkCallBack
            sdkCallBack?.onShareCallBack(true, null)
            ThinkingTracker.trackIntEvent(ShareHelper.getShareMethodIndex())
          }

          override fun onCancel() {
            DebugLog.logWithTag(
              DebugLog.tag,
              StringDecoder.decode("", "")
            )
            val sdkCallBack = AdSdkManager.sdkCallBack
            sdkCallBack?.onShareCallBack(false, null)
            ThinkingTracker.trackIntAndString(ShareHelper.computeShareMethodIndex(), StringDecoder.decode("", ""))
          }

          override fun onError(error: FacebookException) {
            DebugLog.log(StringDecoder.decode("", "") + error.message)
            // A dialog error retries as a system share, which also overwrites shareMethod and
            // tracks index 4.
            share(activity, quoteString, urlTextString, ShareMethod.Type_System)
          }
        })
      dialog.show(content)
    } catch (e: Exception) {
      e.printStackTrace()
      // An exception while setting up or showing the dialog gets the same fallback to a system
      // share.
      share(activity, quoteString, urlTextString, ShareMethod.Type_System)
    }
  }

  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    callbackManager?.onActivityResult(requestCode, resultCode, data)
    // Any result for the intent share, cancellation included, is reported as success; resultCode
    // is only logged.
    if (requestCode == 999999) {
      DebugLog.log(StringDecoder.decode("", "") + resultCode)
      val sdkCallBack = AdSdkManager.sdkCallBack
      sdkCallBack?.onShareCallBack(true, null)
      /**
       * 上报数据
       */
      ThinkingTracker.trackIntEvent(ShareHelper.computeShareMethodIndex())
    }
  }

}
