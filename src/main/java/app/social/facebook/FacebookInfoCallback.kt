/*
 * Receives the result of the avatar lookup for one signed-in user. In both outcomes it passes the
 * profile to the SDK callback's onFbSuccess and stores the profile as JSON under a decoded key in
 * the preference cache.
 */
package app.social.facebook

import decoder.StringDecoder
import ad.callback.AdSdkManager
import ads.util.JsonParser
import ads.util.PrefCache
import com.example.ad_lib.sdk.bean.FaceBookInfo

class FacebookInfoCallback constructor(private val info: FaceBookInfo) :
    FacebookLogin.ProfileCallback {

        override fun onAvatarLoaded(avatarUrl: String?) {
            // A null URL is stored as an empty string, so the JSON always has a string there.
            info.avatarUrl = avatarUrl ?: ""

            AdSdkManager.sdkCallBack?.onFbSuccess(info)

            val userJson = JsonParser.toJson(info)
            PrefCache.getInstance().writeString(StringDecoder.xorDecrypt("", ""), userJson)
        }

        /**
         * On failure, the profile is still reported as a success and stored, with whatever avatar
         * value it was built with.
         */
        override fun onFailure() {
            AdSdkManager.sdkCallBack?.onFbSuccess(info)

            val userJson = JsonParser.toJson(info)
            PrefCache.getInstance().writeString(StringDecoder.xorDecrypt("", ""), userJson)
        }
    }
