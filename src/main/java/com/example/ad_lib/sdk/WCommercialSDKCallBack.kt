package com.example.ad_lib.sdk

import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

interface WCommercialSDKCallBack {

    /*
     * Ad event callbacks, supporting Full-screen interstitial, native interstitial, banner ad, rewarded ad
     */
    /**
     * Interstitial ad closed
     * Note: When the ad type in the configuration is a redirect ad, the advertising type in the callback is the redirect ad type
     *@param actualAdType The specific type of ad that is actually closed
     */
    fun onInterstitialClose(actualAdType: Int = 2)

    /**
     * Interstitial failed to show
     * Note: When the ad type in the configuration is redirect ad, the advertising type in the callback is the redirect ad type
     * @param actualAdType The specific type of ad load that actually failed to show
     * @param msg Error message
     */
    fun onInterstitialShowFail(msg: String, actualAdType: Int = 2)


    /**
     * Interstitial successfully shown
     *  * Note: When the ad type in the configuration is redirect ad, the advertising type in the callback is the redirect ad type
     */
    fun onInterstitialShow(actualAdType: Int = 2)

    /**
     * Reward video closed
     * * @param actualAdType The specific type of ad that is actually closed
     * */
    fun onRewardVideoClose(actualAdType: Int = 1)

    /**
     * Reward video failed to show
     * @param msg
     *  @param actualAdType The specific type of ad load that failed to show
     */
    fun onRewardVideoShowFail(msg: String, actualAdType: Int = 1)
    /**
     * Reward video playback completed - successfully rewarded, indicating completion of the ad playback task
     * @param actualAdType The specific type of ad that finished playing
     */
    fun onRewardVideoFinish(actualAdType: Int = 1)

    /**
     * Reward video successfully shown
     * @param actualAdType The specific type of ad that is shown
     */
    fun onRewardVideoShow(actualAdType: Int = 1)


    /**
     * Banner ad closed
     */
    fun onBannerRemoved()


    /**
     * Banner ad successfully shown
     */
    fun onBannerShow()

    /**
     * Failed to show banner ad
     */
    fun onBannerShowFail(msg: String)

    /**
     * Card(Native) Ad
     * Called when the ad is shown
     */
    fun onCardAdShow()

    /**
     * Reason for failure to show
     */
    fun onCardAdShowFail(msg: String)

    /**
     * Called when the ad is removed
     */
    fun onCardAdRemoved()
    /**
     * Product data fetch callback, returns list of product information
     * @param productList List of product details
     */
    fun onProductsFetched(productList: List<ProductInfo>)

    /**
     * Purchased product query callback, returns list of purchase records
     * @param productType Product type
     * @param purchases List of purchase records
     */
    fun onPurchasedProductsFetched(productType: ProductType, purchases: List<PurchaseInfo>)

    /**
     * Purchase success callback
     * @param purchases Purchase information
     */
    fun onPurchaseSuccess(purchases: PurchaseInfo)

    /**
     * Purchase failure callback
     * @param productId Product ID
     * @param errorCode Error code
     * @param errorMsg Error message
     * @param errorTypeName Error type name
     */
    fun onPurchaseFail(productId: String, errorCode: Int, errorTypeName: String, errorMsg: String)
    /**
     * FacebookSDK 分享
     *
     */


    fun onFbSuccess(msg: FaceBookInfo)


    fun onFbCancel()

    fun onFbError(msg: String)

    fun onShareCallBack(isSuccess: Boolean, errorMsg: String?)
    /**
     * FCM_Token返回
     */
    fun onFCMTokenCallBack(isSuccess: Boolean, token: String?, errorMsg: String?)
    /**
     * adjust返回
     */
    fun onAdjustCallBack(isSuccess: Boolean) {

    }
    /**
     * 触发好评回调失败
     */
    fun onReviewTriggerFail(errorMsg: String)
}
