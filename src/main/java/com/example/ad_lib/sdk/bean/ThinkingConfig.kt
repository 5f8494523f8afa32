/*
 * Holds an app id and a server URL, and defines equality, hashing and text form from those two
 * fields alone.
 */
package com.example.ad_lib.sdk.bean

import decoder.StringDecoder

data class ThinkingConfig(
    var app_id: String,
    var server_url: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ThinkingConfig) return false

        // Fields are compared in order, and the first mismatch returns false.
        if (app_id != other.app_id) return false
        if (server_url != other.server_url) return false

        return true
    }

    override fun hashCode(): Int {
        var result: Int = app_id.hashCode()
        // Multiplying by 31 before adding makes field order affect the hash.
        result = 31 * result + server_url.hashCode()
        return result
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append(StringDecoder.decode("", "")).append(app_id)
        sb.append(StringDecoder.decode("", "")).append(server_url)
        sb.append(")")
        return sb.toString()
    }
}
