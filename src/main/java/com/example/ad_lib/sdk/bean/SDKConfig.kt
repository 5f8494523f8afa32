/*
 * Gathers the SDK setup into one object: an app key string, request, Aj, Thinking and GpConfig
 * sections, and an optional string list.
 */
package com.example.ad_lib.sdk.bean

import decoder.StringDecoder

data class SDKConfig(
    var isAppKey: String,
    var requestConfig: RequestConfig,
    var ajConfig: AjConfig,
    var thConfig: ThinkingConfig?,
    var gpConfig: GpConfig,
    var fool: List<String>?
) {

    /**
     * Nested sections print through their own toString; a null thConfig or fool prints as "null"
     * through string concatenation.
     */
    override fun toString(): String {
        return StringDecoder.decode("", "") +
                isAppKey + StringDecoder.decode("", "") +
                requestConfig + StringDecoder.decode("", "") + ajConfig +
                StringDecoder.decode("", "") + thConfig +
                StringDecoder.decode("", "") + gpConfig +
                StringDecoder.decode("", "") + fool + ")"
    }


}
