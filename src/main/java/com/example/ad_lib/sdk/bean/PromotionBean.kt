/*
 * Pairs a Double weight with a package name string.
 */
package com.example.ad_lib.sdk.bean

import decoder.StringDecoder

data class PromotionBean(
    var weight: Double,
    var packName: String
) {

    /**
     * Joins decoded labels with weight and packName, ending in ')'.
     */
    override fun toString(): String {
        return StringDecoder.decode("", "") + weight +
                StringDecoder.decode("", "") + packName + ")"
    }
}
