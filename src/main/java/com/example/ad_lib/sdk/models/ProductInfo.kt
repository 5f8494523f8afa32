/*
 * Wraps one Play Billing ProductDetails with the kind of product it is. Each property is a getter
 * that reads the wrapped details on every access, so nothing is copied at construction.
 */
package com.example.ad_lib.sdk.models

import com.android.billingclient.api.ProductDetails
import com.example.ad_lib.sdk.enums.SkuProductType

/** A product of the store, with its Play Billing details. */
class ProductInfo(val skuProductType: SkuProductType?, val productDetails: ProductDetails) {
    val product: String
        get() = productDetails.productId

    val subscriptionOfferDetails: List<ProductDetails.SubscriptionOfferDetails>?
        get() = productDetails.subscriptionOfferDetails

    val oneTimePurchaseOfferDetails: ProductDetails.OneTimePurchaseOfferDetails?
        get() = productDetails.oneTimePurchaseOfferDetails
}
