/*
 * Runs a Facebook sign-in. logIn starts the SDK, opens the read-permission login and registers
 * handlers for its result. A successful login passes its token to a Graph "me" request. From that
 * reply, name, email and picture are read into a FaceBookInfo. A second Graph request then sends
 * its reply through GraphResponseCallback to FacebookInfoCallback. Cancel and error outcomes go
 * straight to the SDK callback.
 */
package app.social.facebook

import decoder.StringDecoder
import ad.callback.AdSdkManager
import ads.util.DebugLog
import android.app.Activity
import android.os.Bundle
import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import org.json.JSONObject

object FacebookLogin {

    /**
     * Null until the first logIn, and replaced on each call. The login result reaches the
     * registered callback only through this manager.
     */
    var callbackManager: CallbackManager? = null

    fun logIn(activity: Activity) {
        try {
            // Initialization is requested with the application context before the login starts;
            // the completion callback only logs.
            FacebookSdk.sdkInitialize(AdSdkManager.application, ::onSdkInitialized)
            callbackManager = CallbackManager.Factory.create()
            LoginManager.getInstance().logInWithReadPermissions(activity, listOf(StringDecoder.xorDecrypt("", "")))
            // Registered right after the login is launched. The result comes back later through
            // callbackManager, so the handler is in place by then.
            LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onCancel() {
                    DebugLog.logWithTag(DebugLog.tag, StringDecoder.xorDecrypt("", ""))
                    AdSdkManager.sdkCallBack?.onFbCancel()
                }

                override fun onError(exc: FacebookException) {
                    DebugLog.log(StringDecoder.xorDecrypt("", "") + exc.message)
                    // A null exception message is replaced by a decoded fallback text, so
                    // onFbError always receives a non-null string.
                    AdSdkManager.sdkCallBack?.onFbError(exc.message ?: StringDecoder.xorDecrypt("", ""))
                }

                override fun onSuccess(result: LoginResult) {
                    handleAccessToken(result.accessToken)
                }
            })
        } catch (e: Exception) {
            // Any exception during setup is only printed; no SDK callback fires in that case.
            e.printStackTrace()
        }
    }

    private fun onSdkInitialized() {
        DebugLog.logWithTag(DebugLog.tag, StringDecoder.xorDecrypt("", ""))
    }

    /**
     * Receives the outcome of the avatar request; FacebookInfoCallback is the implementation built
     * in requestUserInfo.
     */
    interface ProfileCallback {
        fun onAvatarLoaded(avatarUrl: String?)
        fun onFailure()
    }

    fun handleAccessToken(token: AccessToken) {
        requestUserInfo(token)
    }

    fun requestUserInfo(token: AccessToken) {
        // A null user object ends the flow with no callback at all.
        val request = GraphRequest.newMeRequest(token) { userInfo, _ ->
            if (userInfo != null) {
                DebugLog.log(StringDecoder.xorDecrypt("", "") + userInfo)
                val name = userInfo.optString(StringDecoder.xorDecrypt("", ""))
                val email = userInfo.optString(StringDecoder.xorDecrypt("", ""))
                // The picture value is read two objects deep. A missing inner object or value
                // yields an empty string.
                val picture = (userInfo.optJSONObject(StringDecoder.xorDecrypt("", "")) as JSONObject)
                    .optJSONObject(StringDecoder.xorDecrypt("", ""))
                    ?.optString(StringDecoder.xorDecrypt("", ""))
                    ?: ""

                val faceBookInfo = FaceBookInfo(name, email, picture)

                val callback = FacebookInfoCallback(faceBookInfo)

                // The second request runs only when a name was read, and its path is built from
                // that name. With an empty name, nothing is reported or stored.
                if (!name.isNullOrEmpty()) {
                    val parameters = Bundle()
                    parameters.putBoolean(StringDecoder.xorDecrypt("", ""), false)
                    parameters.putString(StringDecoder.xorDecrypt("", ""), StringDecoder.xorDecrypt("", ""))
                    parameters.putString(StringDecoder.xorDecrypt("", ""), StringDecoder.xorDecrypt("", ""))
                    parameters.putString(StringDecoder.xorDecrypt("", ""), StringDecoder.xorDecrypt("", ""))

                    // Uses the SDK's current access token rather than the token passed into this
                    // method.
                    val imageRequest = GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/" + name + StringDecoder.xorDecrypt("", ""),
                        parameters,
                        HttpMethod.GET,
                        GraphResponseCallback(callback)
                    )
                    DebugLog.log(StringDecoder.xorDecrypt("", "") + imageRequest.version)
                    imageRequest.executeAsync()
                }
            }
        }

        // These parameters are attached after the request is built but before executeAsync, so
        // they are sent with it.
        val parameters = Bundle()
        parameters.putString(StringDecoder.xorDecrypt("", ""), StringDecoder.xorDecrypt("", ""))
        request.parameters = parameters
        request.executeAsync()
    }
}
