/*
 * Mutable holder pairing a splashId string with a Float floorPrice.
 */
package com.example.ad_lib.sdk.bean

class SplashIdBean(var floorPrice: Float, var splashId: String) {
}
