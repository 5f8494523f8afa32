package com.example.ad_lib.sdk.bean

/** JSON lists of `[weight, id]` pairs, as the remote ad config sends them. */
class SplashIdList : ArrayList<List<String>>()

class NativeIdList : ArrayList<List<String>>()

class PromotionWeightList : ArrayList<List<String>>()
