/*
 * Pairs a privacy string with a nullable, mutable list of custom ad entries.
 */
package com.example.ad_lib.sdk.bean

/**
 * A null adCustomList is a different value from an empty list.
 */
data class CustomConfig(
    var adPrivacy: String,
    var adCustomList: MutableList<CustomAdConfig>?
)
