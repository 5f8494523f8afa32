/*
 * Maps an ad unit id to the AdProvider object that serves it, returning null for any unit that
 * matches neither decoded id.
 */
package ads.control

import decoder.StringDecoder
import ads.interstitial.IronSourceAdapter
import app.ads.MobileAdsManager

class AdPlatformRegistry {
    fun findProvider(unitId: String): AdProvider? {
        return when (unitId) {
            StringDecoder.decode("","") -> IronSourceAdapter
            StringDecoder.decode("","") -> MobileAdsManager
            else -> null
        }
    }
}
