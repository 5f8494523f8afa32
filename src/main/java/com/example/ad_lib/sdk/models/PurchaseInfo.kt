/*
 * Holds one product's purchase with its kind and store details. originalJson, the acknowledged
 * flag and quantity are read from the Purchase once, when the object is constructed.
 */
package com.example.ad_lib.sdk.models

import com.android.billingclient.api.Purchase
import com.example.ad_lib.sdk.enums.SkuProductType

/** A checked purchase of one product. */
class PurchaseInfo(
    val product: String,
    val skuProductType: SkuProductType?,
    val productInfo: ProductInfo?,
    purchase: Purchase
) {
    val originalJson: String = purchase.originalJson
    val isAcknowledged: Boolean = purchase.isAcknowledged
    val quantity: Int = purchase.quantity
}
