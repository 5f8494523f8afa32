/*
 * Holds the purchase settings: a flag for whether purchase is needed, a key string, three nullable
 * ProduceBean lists split by product kind, and an event key, with a hand-built text form.
 */
package com.example.ad_lib.sdk.bean

import decoder.StringDecoder

data class GpConfig(
    /**
     * 是否需要内购
     */
    var isNeedPurchase: Boolean,

    /**
     * gp key
     */
    var license_key: String?,

    /**
     * 消耗类商品
     */
    var consumableIds: List<ProduceBean>?,

    /**
     * 不消耗类商品
     */
    var nonConsumableIds: List<ProduceBean>?,

    /**
     * 订阅类商品
     */
    var subscribeIds: List<ProduceBean>?,

    /**
     * adjust事件key
     */
    var adjust_event_key: String?
) {

    /**
     * Joins StringDecoder.decode output with each property in declaration order; null values print
     * as "null", and list items use ProduceBean's own toString.
     */
    override fun toString(): String {
        return StringDecoder.decode("", "") +
                isNeedPurchase + StringDecoder.decode("", "") + license_key +
                StringDecoder.decode("", "") + consumableIds +
                StringDecoder.decode("", "") + nonConsumableIds +
                StringDecoder.decode("", "") + subscribeIds +
                StringDecoder.decode("", "") + adjust_event_key +
                ")"
    }

}
