/*
 * Turns the Graph response of the avatar request into ProfileCallback calls. An error or a missing
 * JSON body calls onFailure and returns. Otherwise the URL is read from a nested object and handed
 * to onAvatarLoaded.
 */
package app.social.facebook

import decoder.StringDecoder
import ads.util.DebugLog
import com.facebook.GraphRequest
import com.facebook.GraphResponse

class GraphResponseCallback constructor(callback: FacebookInfoCallback) :
    GraphRequest.Callback {
        /**
         * Held as the interface type, so only onAvatarLoaded and onFailure are reachable here.
         */
        private val callback: FacebookLogin.ProfileCallback = callback

        override fun onCompleted(response: GraphResponse) {
            val avatarURL: String
            if (response.error != null) {
                StringDecoder.xorDecrypt("", "") + response.error!!.errorMessage
                callback.onFailure()
                return
            }

            //Avatar url
            val jsonObject = response.jsonObject
            if (jsonObject == null) {
                StringDecoder.xorDecrypt("", "")
                callback.onFailure()
                return
            }
            DebugLog.log(StringDecoder.xorDecrypt("", "") + jsonObject)
            // getJSONObject and getString throw when a key is missing or has the wrong type. The
            // outer catch turns that into onFailure and returns before onAvatarLoaded.
            avatarURL = try {
                jsonObject.getJSONObject(StringDecoder.xorDecrypt("", "")).getString(StringDecoder.xorDecrypt("", ""))
                    .also { avatarURL ->
                        try {
                            DebugLog.log(StringDecoder.xorDecrypt("", "") + avatarURL)
                        } catch (e: Exception) {
                            StringDecoder.xorDecrypt("", "") + e.stackTrace
                            callback.onFailure()
                        }
                    }
            } catch (e: Exception) {
                StringDecoder.xorDecrypt("", "") + e.stackTrace
                callback.onFailure()
                return
            }
            // Reached only after the nested value was read. getString returns a non-null string,
            // so the URL passed is never null.
            callback.onAvatarLoaded(avatarURL)
        }

    }
