/*
 * Generic response wrapper holding a numeric code, an optional message and an optional payload of
 * type T.
 */
package com.example.ad_lib.sdk.bean

import decoder.StringDecoder

class BaseResponseBean<T>() {
    var code: Int = 0
    var message: String? = null
    var data: T? = null

    /**
     * Sets only code and message, so data stays null until it is assigned.
     */
    constructor(code: Int, message: String?) : this() {
        this.code = code
        this.message = message
    }

    override fun toString(): String {
        return StringDecoder.decode("", "") + code +
            StringDecoder.decode("", "") + message +
            StringDecoder.decode("", "") + data +
            ")"
    }
}
