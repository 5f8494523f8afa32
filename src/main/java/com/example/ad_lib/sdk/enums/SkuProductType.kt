/*
 * How a product is bought. ProductInfo and PurchaseInfo carry it, and in both it may be null.
 */
package com.example.ad_lib.sdk.enums

enum class SkuProductType {
    CONSUMABLE,
    NON_CONSUMABLE,
    SUBSCRIPTION
}
