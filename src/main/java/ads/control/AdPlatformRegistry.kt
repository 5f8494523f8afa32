package ads.control

import ads.strings.StringDecoder
import ads.interstitial.IronSourceAdapter
import app.ads.MobileAdsManager

class AdPlatformRegistry {
    fun findProvider(unitId: String): AdProvider? {
        return when (unitId) {
            StringDecoder.decode("","") -> IronSourceAdapter.instance
            StringDecoder.decode("","") -> MobileAdsManager
            else -> null
        }
    }
}
