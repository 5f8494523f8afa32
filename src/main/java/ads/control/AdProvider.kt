/*
 * Base class for ad network providers, in which resolveRequest sends a placement string to one of
 * the abstract operations. Three placement names return a request from createRequest,
 * getFallbackRequest or prepare. Three others run hide, pause or release and return null, as does
 * any placement that matches none of them. Subclasses also supply init and isInitialized, which
 * resolveRequest does not check.
 */
package ads.control

import decoder.StringDecoder
import android.app.Activity

abstract class AdProvider {
    abstract fun init(activity: Activity, appId: String)

    /**
     * A null result cannot tell a lifecycle command apart from an unknown placement.
     */
    fun resolveRequest(placement: String): AdRequest2? {
        return when (placement) {
            StringDecoder.decode("","") -> createRequest()
            StringDecoder.decode("","") -> getFallbackRequest()
            StringDecoder.decode("","") -> prepare()
            StringDecoder.decode("","") -> {
                hide()
                null
            }
            StringDecoder.decode("","") -> {
                pause()
                null
            }
            StringDecoder.decode("","") -> {
                release()
                null
            }
            else -> null
        }
    }

    abstract fun createRequest(): AdRequest2?
    abstract fun getFallbackRequest(): AdRequest2?
    abstract fun prepare(): AdRequest2?
    abstract fun hide()
    abstract fun pause()
    abstract fun release()

    abstract fun isInitialized(): Boolean
}
