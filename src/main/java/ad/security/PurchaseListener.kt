package ad.security

import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

/** What a [PreferenceStore] reports. */
interface PurchaseListener {
    /** Details of the configured products of one Play Billing product type ("inapp" or "subs"). */
    fun onProductsFetched(type: String, durableProducts: List<ProductInfo>)

    /** A non-consumable or subscription purchase, checked and acknowledged. */
    fun onPurchaseHandled(purchaseInfo: PurchaseInfo)

    /** The checked purchases that the user owns. */
    fun onPurchasedProductsFetched(type: ProductType, purchasedProducts: List<PurchaseInfo>)

    /** Owned purchases that were never acknowledged or consumed, taken up again. */
    fun onPurchasesRestored(restoredProducts: MutableList<PurchaseInfo>)

    /** A consumable purchase, checked and consumed. */
    fun onPurchaseConfirmed(purchaseInfo: PurchaseInfo)

    fun onBillingError(store: PreferenceStore, error: BillingResponse)
}
