/*
 * Holds one product's id and price string; GpConfig's product lists are built from it.
 */
package com.example.ad_lib.sdk.bean

import decoder.StringDecoder

data class ProduceBean(
    /**
     * 商品id
     */
    var productId: String,

    /**
     * 当前商品价格
     */
    var dollar_price: String
) {

    /**
     * Joins decoded labels with both fields, closed by ')'.
     */
    override fun toString(): String {
        return StringDecoder.decode("", "") + productId +
                StringDecoder.decode("", "") + dollar_price + ")"
    }
}
