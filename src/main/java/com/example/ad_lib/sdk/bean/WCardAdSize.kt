/*
 * Describes an ad size as a width, a height and a name, with two preset instances in the companion
 * object.
 */
package com.example.ad_lib.sdk.bean

import decoder.StringDecoder

class WCardAdSize {
    var width: Int
    var height: Int
    var sizeName: String

    constructor(width: Int, height: Int, sizeName: String) {
        this.width = width
        this.height = height
        this.sizeName = sizeName
    }

    companion object {
        /**
         * Each preset is one shared instance whose var fields any caller can reassign.
         */
        val SIZE640X360: WCardAdSize = WCardAdSize(640, 360, StringDecoder.decode("", ""))
        val SIZE300X250: WCardAdSize = WCardAdSize(
            300,
            250,
            StringDecoder.decode("", "")
        )
    }
}
