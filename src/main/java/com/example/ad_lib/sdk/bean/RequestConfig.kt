/*
 * Wraps a single app_name string; its text form is a decoded label, the name, then ')'.
 */
package com.example.ad_lib.sdk.bean

import decoder.StringDecoder

data class RequestConfig(var app_name: String) {
    override fun toString(): String {
        return StringDecoder.decode("", "") +
                app_name + ")"
    }

}
