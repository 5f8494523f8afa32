/*
 * Shows the order in which a host drives the SDK. It starts the SDK from an Activity that is also
 * the SDK's callback, then asks for an interstitial, a rewarded video and a banner. Every callback
 * the SDK makes is printed with its arguments, so the log shows which results came back. The show
 * requests run even when start throws, because the try covers only start.
 */
package example

import ad.callback.AdSdkManager
import android.app.Activity
import android.os.Bundle
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

/**
 * The example host's Activity, as a game plays its part: it starts the SDK with itself as the
 * callback, asks for an interstitial, a rewarded video and a banner, and prints each call it gets.
 */
class ExampleActivity : Activity(), WCommercialSDKCallBack {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Catching Throwable keeps onCreate going when start is refused. The show calls below then
        // run on an SDK whose start did not finish.
        try {
            AdSdkManager.start(this, this)
        } catch (e: Throwable) {
            println("example: AdSdkManager.start refused by the licence check: $e")
        }
        // These calls only ask for ads. Each outcome comes back through the matching show or
        // show-fail callback below.
        AdSdkManager.showInterstitial()
        AdSdkManager.showRewardVideo()
        AdSdkManager.showBanner(0)
    }

    /**
     * As a member, this takes precedence over kotlin.io.print inside the class. So every override
     * below logs with the same prefix.
     */
    private fun print(call: String) = println("example: callback $call")

    override fun onInterstitialClose(actualAdType: Int) = print("onInterstitialClose($actualAdType)")
    override fun onInterstitialShowFail(msg: String, actualAdType: Int) = print("onInterstitialShowFail($msg, $actualAdType)")
    override fun onInterstitialShow(actualAdType: Int) = print("onInterstitialShow($actualAdType)")
    override fun onRewardVideoClose(actualAdType: Int) = print("onRewardVideoClose($actualAdType)")
    override fun onRewardVideoShowFail(msg: String, actualAdType: Int) = print("onRewardVideoShowFail($msg, $actualAdType)")
    override fun onRewardVideoFinish(actualAdType: Int) = print("onRewardVideoFinish($actualAdType)")
    override fun onRewardVideoShow(actualAdType: Int) = print("onRewardVideoShow($actualAdType)")
    override fun onBannerRemoved() = print("onBannerRemoved()")
    override fun onBannerShow() = print("onBannerShow()")
    override fun onBannerShowFail(msg: String) = print("onBannerShowFail($msg)")
    override fun onCardAdShow() = print("onCardAdShow()")
    override fun onCardAdShowFail(msg: String) = print("onCardAdShowFail($msg)")
    override fun onCardAdRemoved() = print("onCardAdRemoved()")
    /**
     * Only the number of products is printed, not the products themselves.
     */
    override fun onProductsFetched(productList: List<ProductInfo>) = print("onProductsFetched(${productList.size})")
    /**
     * Logs the product kind and the number of purchases, not the purchases.
     */
    override fun onPurchasedProductsFetched(productType: ProductType, purchases: List<PurchaseInfo>) =
        print("onPurchasedProductsFetched($productType, ${purchases.size})")
    /**
     * The parameter holds a single purchase, and only its product id is logged.
     */
    override fun onPurchaseSuccess(purchases: PurchaseInfo) = print("onPurchaseSuccess(${purchases.product})")
    /**
     * All four failure details are logged as the SDK passes them, including the error type name as
     * a string.
     */
    override fun onPurchaseFail(productId: String, errorCode: Int, errorTypeName: String, errorMsg: String) =
        print("onPurchaseFail($productId, $errorCode, $errorTypeName, $errorMsg)")
    /**
     * The Facebook result is printed through its own toString.
     */
    override fun onFbSuccess(msg: FaceBookInfo) = print("onFbSuccess($msg)")
    override fun onFbCancel() = print("onFbCancel()")
    override fun onFbError(msg: String) = print("onFbError($msg)")
    override fun onShareCallBack(isSuccess: Boolean, errorMsg: String?) = print("onShareCallBack($isSuccess, $errorMsg)")
    /**
     * Token and error message may each be null, and they print as "null".
     */
    override fun onFCMTokenCallBack(isSuccess: Boolean, token: String?, errorMsg: String?) =
        print("onFCMTokenCallBack($isSuccess, $token, $errorMsg)")
    override fun onAdjustCallBack(isSuccess: Boolean) = print("onAdjustCallBack($isSuccess)")
    override fun onReviewTriggerFail(errorMsg: String) = print("onReviewTriggerFail($errorMsg)")
}
