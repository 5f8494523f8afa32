/*
 * Wraps a PreferenceStore billing client in one process-wide object. init reads product ids and
 * dollar prices from GpConfig, builds and connects the store, and registers one listener that
 * turns store events into cached state and calls on AdSdkManager.sdkCallBack. Owned purchases are
 * kept by type in two in-memory lists, and bought ids are also written as boolean flags to
 * PrefCache, so isPurchased reads the stored flag while isSubscriptionPurchased reads the list.
 * init must run before launchPurchase or launchSubscription, which otherwise report failure at
 * once, and each handled or confirmed purchase also reports revenue to ThinkingTracker and Adjust.
 */
package ad.security

import ad.callback.AdSdkManager
import ads.util.DebugLog
import ads.util.PrefCache
import ads.util.ThinkingTracker
import ads.util.ToastHelper
import decoder.StringDecoder

import android.app.Activity
import android.app.Application
import android.text.TextUtils

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.example.ad_lib.sdk.FoolTools
import com.example.ad_lib.sdk.bean.GpConfig
import com.example.ad_lib.sdk.enums.ErrorType
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.enums.SkuProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

object BillingManager {

    /**
     * 待绑定的商店
     */
    private lateinit var client: PreferenceStore

    /**
     * 初始化标记
     */
    private var initialized = false

    /**
     * 待购买商品id
     */
    private var pendingProduct: String? = null

    // 非消耗商品实例
    private val nonConsumablePurchases = ArrayList<PurchaseInfo>()

    // 自动续订商品实例
    private val subscriptionPurchases = ArrayList<PurchaseInfo>()

    // 所有商品信息
    private val productInfos = ArrayList<ProductInfo>()

    /**
     * 各商品对应价格
     */
    private val prices = HashMap<String, String>()

    /**
     * 定价内容是否拉取成功标记，内购和订阅都成功才会回调
     */
    private val fetchStatus = HashMap<String, Boolean>()

    // 校验当前应用是否匹配列表中的任一项，不匹配则抛出异常
    private fun validateProductIds() {
        // The check runs only when AdSdkManager supplies a list. A null list skips it entirely,
        // while an empty list makes anyMatch false and throws.
        val foolList = AdSdkManager.foolList
        foolList?.let {
            // Each entry is trimmed before FoolTools.isYou compares it with the running
            // application, and one match is enough to pass.
            val isPresent = foolList.stream().anyMatch { o ->
                FoolTools.isYou(
                    AdSdkManager.application,
                    o.trim())
            }
            if (!isPresent) {
                throw IllegalArgumentException(StringDecoder.decode("", ""))
            }
            DebugLog.log(StringDecoder.decode("", ""))
        }
    }

    /**
     * 获取各商品对应价格
     */
    fun getPrices(): HashMap<String, String> {
        // Returns the live map itself, so callers see later updates and any change they make
        // reaches this object.
        return prices
    }

    /**
     * 已初始化时释放商店
     */
    fun destroy() {
        // client is lateinit and is assigned only in init, so this guard keeps release from
        // touching an unassigned property; initialized is not reset here.
        if (initialized) {
            client.release()
        }
    }

    /**
     * 初始化谷歌商店
     */
    fun init(application: Application, config: GpConfig?) {

        // 如果配置为空直接返回
        if (config == null) {
            // Returns before initialized is set, so a later call with a real config can still
            // initialize.
            DebugLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            return
        }

        // 已经初始化过了就不再初始化
        if (initialized){
            // Prevents a second client and listener from being built; configs passed after the
            // first success are ignored.
            return
        }

        // 如果配置不需要购买，直接返回
        if (!config.isNeedPurchase) {
            // As in the null case, initialized stays false, so both launch methods report failure.
            DebugLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            return
        }

        // 消耗商品种类
        val consumables: MutableList<String> = java.util.ArrayList()
        // prices is keyed by the untrimmed productId while the id lists get trimmed ids: an id "
        // gold " is stored in prices under " gold " but passed to the store as "gold".
        config.consumableIds?.let {
            it.forEach{
                prices[it.productId] = it.dollar_price.trim()
                consumables.add(it.productId.trim())
            }
        }

        // 非消耗商品种类
        val nonConsumables: MutableList<String> = java.util.ArrayList()
        config.nonConsumableIds?.let {
            it.forEach{
                prices[it.productId] = it.dollar_price.trim()
                nonConsumables.add(it.productId.trim())
            }
        }

        // 订阅商品种类
        val subscriptions: MutableList<String> = java.util.ArrayList()
        config.subscribeIds?.let {
            it.forEach{
                prices[it.productId] = it.dollar_price.trim()
                subscriptions.add(it.productId.trim())
            }
        }

        // 创建商店
        client = PreferenceStore(application,config.license_key?.trim())
            .setConsumables(consumables)
            .setNonConsumables(nonConsumables)
            .setSubscriptions(subscriptions)
            .enableAutoRecovery()
            .startConnection()
            .enableLogs()
            .build()

        // 绑定监听
        client.setListener(object : PurchaseListener{
            // Called per product type, with results from both types collected in productInfos.
            override fun onProductsFetched(type: String, durableProducts: List<ProductInfo>) {
                if (type == StringDecoder.decode("", "")) {
                    fetchStatus[StringDecoder.decode("", "")] = true
                } else if (type == StringDecoder.decode("", "")) {
                    fetchStatus[StringDecoder.decode("", "")] = true
                } else {
                    // Any type other than the two decoded ones throws from inside the listener.
                    throw IllegalStateException(StringDecoder.decode("", ""))
                }
                // Appends without de-duplication; productInfos is not cleared anywhere in this
                // object, so a repeated fetch adds its products again.
                for (info in durableProducts) {
                    productInfos.add(info)
                }
                // 获取成功才会跳转结果
                if (fetchStatus[StringDecoder.decode("", "")] == true && fetchStatus[StringDecoder.decode("", "")] == true) {
                    for (info in productInfos) {
                        DebugLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + info.product + StringDecoder.decode("", "") + info.skuProductType)
                    }
                    AdSdkManager.sdkCallBack?.onProductsFetched(productInfos)
                }
            }

            override fun onPurchaseHandled(purchaseInfo: PurchaseInfo) {
                DebugLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchaseInfo.product)
                var purchaseFlag = false
                // Identity comparison of enum constants, same as == here. A product already in the
                // list is not added twice, but its stored flag is still rewritten.
                if (purchaseInfo.skuProductType === SkuProductType.NON_CONSUMABLE) {
                    for (info in nonConsumablePurchases) {
                        if (info.product == purchaseInfo.product) {
                            purchaseFlag = true
                            break
                        }
                    }
                    if (!purchaseFlag) {
                        nonConsumablePurchases.add(purchaseInfo)
                    }
                    savePurchaseFlag(purchaseInfo.product)
                } else if (purchaseInfo.skuProductType === SkuProductType.SUBSCRIPTION) {
                    for (info in subscriptionPurchases) {
                        if (info.product == purchaseInfo.product) {
                            purchaseFlag = true
                            break
                        }
                    }
                    if (!purchaseFlag) {
                        subscriptionPurchases.add(purchaseInfo)
                    }
                }
                AdSdkManager.sdkCallBack?.onPurchaseSuccess(purchaseInfo)
                ThinkingTracker.trackStringEvent(purchaseInfo.product)

                //上报谷歌内购收入
                reportPurchaseRevenue(purchaseInfo)
            }

            // Rebuilds the cached list for the given type from the store's current purchases.
            override fun onPurchasedProductsFetched(
                type: ProductType,
                purchasedProducts: List<PurchaseInfo>
            ) {
                when (type) {
                    ProductType.INAPP -> {
                        // Clearing first drops products that no longer appear, but flags written
                        // to PrefCache earlier stay true.
                        nonConsumablePurchases.clear()
                        DebugLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchasedProducts.size)
                        for (info in purchasedProducts) {
                            DebugLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + info.originalJson)
                            // Unacknowledged purchases are logged but neither cached nor flagged;
                            // the full unfiltered list still reaches the SDK callback below.
                            if (info.isAcknowledged) {
                                savePurchaseFlag(info.product)
                                nonConsumablePurchases.add(info)
                            }
                        }
                     }
                    ProductType.SUBS -> {
                        subscriptionPurchases.clear()
                        DebugLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchasedProducts.size)
                        for (info in purchasedProducts) {
                            DebugLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + info.originalJson)
                            if (info.isAcknowledged) {
                                subscriptionPurchases.add(info)
                            }
                        }
                    }
                    // COMBINED only logs its count and leaves both lists unchanged.
                    ProductType.COMBINED -> DebugLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchasedProducts.size)
                    else -> {
                    }
                }
                AdSdkManager.sdkCallBack?.onPurchasedProductsFetched(type, purchasedProducts)
            }

            // Restored purchases are only logged; lists, flags and the SDK purchase callbacks are
            // untouched, and the loading dialog is dismissed.
            override fun onPurchasesRestored(restoredProducts: MutableList<PurchaseInfo>) {
                DebugLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + restoredProducts.size)
                for (info in restoredProducts) {
                    DebugLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + info.product + StringDecoder.decode("", "") + info.quantity)
                }
                AdSdkManager.scheduleLoadingDialogDismiss()
            }

            // Flags, notifies and reports revenue like onPurchaseHandled, but adds nothing to
            // either in-memory list.
            override fun onPurchaseConfirmed(purchaseInfo: PurchaseInfo) {
                DebugLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchaseInfo.product)
                savePurchaseFlag(purchaseInfo.product)
                AdSdkManager.sdkCallBack?.onPurchaseSuccess(purchaseInfo)
                ThinkingTracker.trackStringEvent(purchaseInfo.product)

                //上报谷歌内购收入
                reportPurchaseRevenue(purchaseInfo)
            }

            // Every listed type has an empty branch, so only types not listed reach the extra log;
            // all errors then go through the shared handling below.
            override fun onBillingError(store: PreferenceStore, error: BillingResponse) {
                when (error.errorType) {
                    ErrorType.CLIENT_NOT_READY -> {
                    }
                    ErrorType.CLIENT_DISCONNECTED -> {
                    }
                    ErrorType.PRODUCT_NOT_EXIST -> {
                    }
                    ErrorType.CONSUME_ERROR -> {
                    }
                    ErrorType.CONSUME_WARNING -> {
                    }
                    ErrorType.ACKNOWLEDGE_ERROR -> {
                    }
                    ErrorType.ACKNOWLEDGE_WARNING -> {
                    }
                    ErrorType.FETCH_PURCHASED_PRODUCTS_ERROR -> {
                    }
                    ErrorType.BILLING_ERROR -> {
                    }
                    ErrorType.USER_CANCELED -> {
                    }
                    ErrorType.SERVICE_UNAVAILABLE -> {
                    }
                    ErrorType.BILLING_UNAVAILABLE -> {
                    }
                    ErrorType.ITEM_UNAVAILABLE -> {
                    }
                    ErrorType.DEVELOPER_ERROR -> {
                    }
                    ErrorType.ERROR -> {
                    }
                    ErrorType.ITEM_ALREADY_OWNED -> {
                    }
                    ErrorType.ITEM_NOT_OWNED -> {
                    }
                    else -> {
                        DebugLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    }
                }


                // 打印错误日志
                DebugLog.logWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + error.errorType + StringDecoder.decode("", "") + error.responseCode + StringDecoder.decode("", "") + error.debugMessage)

                //如果是计费错误，忽略购买错误提示
                if (error.errorType == ErrorType.BILLING_ERROR) {
                    // BILLING_ERROR stops here, so it is logged but gets no tracking, toast,
                    // failure callback or dialog dismissal.
                    return
                }

                // 上报购买失败
                pendingProduct?.let { product ->
                    val errorType = error.errorType.toString()
                    val debugMessage = error.debugMessage
                    ThinkingTracker.trackTripleEvent(product,errorType,debugMessage)
                }

                // 弹出错误提示
                if (TextUtils.isEmpty(error.debugMessage)) {
                    // With no debug message the toast falls back to the error type name.
                    ToastHelper.showToast(error.errorType.toString())
                } else {
                    ToastHelper.showToast(error.debugMessage)
                }

                // 回调购买失败
                AdSdkManager.sdkCallBack?.onPurchaseFail(
                    pendingProduct
                        ?: "", error.responseCode, error.errorType.toString(), error.debugMessage
                )
                // Dismisses the dialog after every error except BILLING_ERROR.
                AdSdkManager.scheduleLoadingDialogDismiss()
            }

        })

        // 初始化成功
        initialized = true
    }

    /**
     * 发起内购
     */
    fun launchPurchase(activity: Activity, productId: String) {
        if (initialized) { // 已经初始化了，直接发起购买
            // Stored before starting the flow so listener errors can name the product.
            pendingProduct = productId
            client.launchPurchaseFlow(activity, productId)
            // The app check runs after the flow is launched and throws from this call when no list
            // entry matches.
            validateProductIds()
        } else { // 未初始化就发起购买
            // Every cause of being uninitialized, such as a null config or isNeedPurchase being
            // false, is reported the same way: code 999999 with PRODUCT_NOT_EXIST.
            AdSdkManager.scheduleLoadingDialogDismiss()
            AdSdkManager.sdkCallBack?.onPurchaseFail(
                productId,
                999999,
                ErrorType.PRODUCT_NOT_EXIST.toString(),
                StringDecoder.decode("", "")
            )
        }
    }

    /**
     * 判断是否订阅过商品
     */
    fun isSubscriptionPurchased(productId: String): Boolean {
        if (subscriptionPurchases.isEmpty()) {
            return false
        }
        // Reads only the in-memory list, so it is false until the store reports acknowledged
        // subscriptions or one is handled in this process.
        for (info in subscriptionPurchases) {
            if (productId == info.product) {
                return true
            }
        }
        return false
    }

    fun isPurchased(productId: String): Boolean {
        // Builds the same key savePurchaseFlag writes, a decoded prefix plus the id; the listener
        // writes it for handled non-consumables, acknowledged in-app purchases and every confirmed
        // purchase.
        val key = StringDecoder.decode("", "") + productId
        return PrefCache.getInstance().readBoolean(key)
    }

    /**
     * 发起订阅类商品
     */
    fun launchSubscription(activity: Activity, productId: String) {
        if (initialized) {
            pendingProduct = productId
            // Same flow as launchPurchase, but through the store's subscription launch.
            client.launchSubscriptionFlow(activity, productId)
            validateProductIds()
        } else {
            AdSdkManager.scheduleLoadingDialogDismiss()
            AdSdkManager.sdkCallBack?.onPurchaseFail(
                productId, 999999,
                ErrorType.PRODUCT_NOT_EXIST.toString(), StringDecoder.decode("", "")
            )
        }
    }

    fun savePurchaseFlag(key: String) {
        // Only ever writes true; nothing in this object clears the flag.
        PrefCache.getInstance().writeBoolean(true, StringDecoder.decode("", "") + key)
    }

    /**
     * 上报谷歌内购收入
     * @param purchaseInfo
     */
    fun reportPurchaseRevenue(purchaseInfo: PurchaseInfo) {
        // Price comes from the first offer's first pricing phase. A null at any step yields null,
        // while an empty list would throw from get(0).
        if (purchaseInfo.skuProductType === SkuProductType.SUBSCRIPTION) {
            //订阅类型
            val priceMicros =
                purchaseInfo.productInfo?.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(
                    0
                )?.priceAmountMicros
            val priceCurrencyCode =
                purchaseInfo.productInfo?.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(
                    0
                )?.priceCurrencyCode
            // Tracks price in thousandths of a unit: 4,990,000 micros becomes 4.99 and then
            // 4990.0, and a missing price becomes 0.0. The second argument is 3 for subscriptions,
            // 1 for consumables and 2 for other types.
            ThinkingTracker.trackNumericEvent(
                (priceMicros?.toDouble()?.div(1e6) ?: 0.0) * 1000,
                3, purchaseInfo.product, priceCurrencyCode ?: StringDecoder.decode("", "")
            )

            //上报Adjust
            val adjustEventKey = AdSdkManager.loadConfig()?.gpConfig?.adjust_event_key?.trim()
            // Adjust is called only when a trimmed, non-empty event key is configured, and it
            // receives the unscaled amount, 4.99 in the example above.
            if (!TextUtils.isEmpty(adjustEventKey)) {
                val event = AdjustEvent(adjustEventKey)
                event.setRevenue(priceMicros?.toDouble()?.div(1e6) ?: 0.0, priceCurrencyCode ?: StringDecoder.decode("", ""))
                Adjust.trackEvent(event)
            }
        } else {
            //非订阅类型
            val priceMicros = purchaseInfo.productInfo?.oneTimePurchaseOfferDetails?.priceAmountMicros
            val priceCurrencyCode =
                purchaseInfo.productInfo?.oneTimePurchaseOfferDetails?.priceCurrencyCode
            ThinkingTracker.trackNumericEvent(
                (priceMicros?.toDouble()?.div(1e6) ?: 0.0) * 1000,
                if (purchaseInfo.skuProductType === SkuProductType.CONSUMABLE) 1 else 2,
                purchaseInfo.product, priceCurrencyCode ?: StringDecoder.decode("", "")
            )

            //上报Adjust
            val adjustEventKey = AdSdkManager.loadConfig()?.gpConfig?.adjust_event_key?.trim()
            // Same Adjust rule as the subscription branch, with the same unscaled amount.
            if (!TextUtils.isEmpty(adjustEventKey)) {
                val event = AdjustEvent(adjustEventKey)
                event.setRevenue(priceMicros?.toDouble()?.div(1e6) ?: 0.0, priceCurrencyCode ?: StringDecoder.decode("", ""))
                Adjust.trackEvent(event)
            }
        }
    }
}
