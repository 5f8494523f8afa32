/*
 * Wraps one BillingClient whose purchase updates come back to this object, so purchases from
 * launched flows and purchases found at connect time both end in settle. A caller sets the three
 * product id lists and the listener, then calls startConnection. Once setup succeeds, it queries
 * product details and owned purchases for both product types. The details fill the products map,
 * which launchFlow and purchaseInfo read, and the id lists decide through skuType whether a
 * purchase is consumed or acknowledged. Every result and error goes to the single listener and is
 * dropped when none is set.
 */
package ad.security

import ads.util.DebugLog
import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.example.ad_lib.sdk.enums.ErrorType
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.enums.SkuProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

/**
 * The store over Play Billing: connects, fetches the configured products and the owned purchases,
 * launches purchase flows, checks each purchase's signature with the licence key, acknowledges or
 * consumes it, and reports every failure as a [BillingResponse].
 */
class PreferenceStore(context: Context, private val licenseKey: String?) : PurchasesUpdatedListener {

    /**
     * Purchase results come back to onPurchasesUpdated on this object. Pending purchases are
     * enabled for one-time products, so a purchase can arrive in a state other than PURCHASED, and
     * isPaid filters those out.
     */
    private val client: BillingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()
    /**
     * The three id lists are read when details are queried and again by skuType. An id placed in
     * two lists takes the first match in the order consumables, nonConsumables, subscriptions.
     */
    private var consumables: List<String> = emptyList()
    private var nonConsumables: List<String> = emptyList()
    private var subscriptions: List<String> = emptyList()
    private var autoRecovery = false
    private var logs = false
    private var listener: PurchaseListener? = null
    /**
     * Product details keyed by product, filled only by successful fetchProducts callbacks and
     * never cleared. launchFlow refuses any id missing here, so a flow started before the fetch
     * returns reports PRODUCT_NOT_EXIST.
     */
    private val products = HashMap<String, ProductInfo>()

    fun setConsumables(ids: List<String>) = apply { consumables = ids }

    fun setNonConsumables(ids: List<String>) = apply { nonConsumables = ids }

    fun setSubscriptions(ids: List<String>) = apply { subscriptions = ids }

    /** Connects again whenever the billing service drops the connection. */
    fun enableAutoRecovery() = apply { autoRecovery = true }

    fun enableLogs() = apply { logs = true }

    /**
     * Returns the same instance; the setters above have already stored their values.
     */
    fun build() = this

    /**
     * Until a listener is set, every callback and every error report is dropped, because they all
     * go through listener?.
     */
    fun setListener(listener: PurchaseListener) {
        this.listener = listener
    }

    fun startConnection(): PreferenceStore = apply {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // Only a successful setup starts the queries. A failed setup is reported as
                // BILLING_ERROR, and nothing is fetched until startConnection runs again.
                if (result.responseCode != BillingResponseCode.OK) {
                    report(ErrorType.BILLING_ERROR, result)
                    return
                }
                // Consumables and non-consumables share one INAPP details query. The four requests
                // are asynchronous, so their listener callbacks may interleave.
                fetchProducts(BillingClient.ProductType.INAPP, consumables + nonConsumables)
                fetchProducts(BillingClient.ProductType.SUBS, subscriptions)
                fetchPurchases(BillingClient.ProductType.INAPP, ProductType.INAPP)
                fetchPurchases(BillingClient.ProductType.SUBS, ProductType.SUBS)
            }

            override fun onBillingServiceDisconnected() {
                // The disconnect is reported first. With auto recovery the same client is then
                // started again, which repeats the whole fetch sequence on success.
                report(BillingResponse(ErrorType.CLIENT_DISCONNECTED, "", BillingResponseCode.SERVICE_DISCONNECTED))
                if (autoRecovery) startConnection()
            }
        })
    }

    /**
     * Both public launchers share launchFlow. Whether an offer token is set depends on the fetched
     * details, not on which launcher was called.
     */
    fun launchPurchaseFlow(activity: Activity, productId: String) {
        launchFlow(activity, productId)
    }

    fun launchSubscriptionFlow(activity: Activity, productId: String) {
        launchFlow(activity, productId)
    }

    fun release() {
        client.endConnection()
    }

    /**
     * A non-OK result, for example USER_CANCELED when the user backs out, is mapped through
     * errorType and reported. An OK result with a null list does nothing.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        if (result.responseCode != BillingResponseCode.OK) {
            report(errorType(result.responseCode), result)
            return
        }
        purchases?.forEach { handlePurchase(it) }
    }

    private fun launchFlow(activity: Activity, productId: String) {
        // This check runs before the lookup, so a client that is not ready reports
        // CLIENT_NOT_READY even for an unknown id.
        if (!client.isReady) {
            report(BillingResponse(ErrorType.CLIENT_NOT_READY, "", BillingResponseCode.SERVICE_DISCONNECTED))
            return
        }
        val info = products[productId]
        if (info == null) {
            report(BillingResponse(ErrorType.PRODUCT_NOT_EXIST, "", BillingResponseCode.ITEM_UNAVAILABLE))
            return
        }
        val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(info.productDetails)
        // When the details carry subscription offers, only the first offer's token is used;
        // without offers no token is set.
        info.subscriptionOfferDetails?.firstOrNull()?.let { params.setOfferToken(it.offerToken) }
        val flow = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params.build())).build()
        val result = client.launchBillingFlow(activity, flow)
        // The result here only says whether the flow opened. The purchase outcome arrives later
        // through onPurchasesUpdated.
        if (result.responseCode != BillingResponseCode.OK) report(errorType(result.responseCode), result)
    }

    private fun fetchProducts(type: String, ids: List<String>) {
        // An empty id list skips the query but still calls the listener with an empty list, so the
        // listener hears once per type either way.
        if (ids.isEmpty()) {
            listener?.onProductsFetched(type, emptyList())
            return
        }
        val productList = ids.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(type).build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
        client.queryProductDetailsAsync(params) { result, details ->
            if (result.responseCode != BillingResponseCode.OK) {
                report(ErrorType.BILLING_ERROR, result)
                return@queryProductDetailsAsync
            }
            val infos = details.map { ProductInfo(skuType(it.productId), it) }
            // Entries are added or replaced but never removed, so a repeat fetch keeps ids that
            // are absent from the newer answer.
            infos.forEach { products[it.product] = it }
            listener?.onProductsFetched(type, infos)
        }
    }

    private fun fetchPurchases(type: String, productType: ProductType) {
        val params = QueryPurchasesParams.newBuilder().setProductType(type).build()
        client.queryPurchasesAsync(params) { result, purchases ->
            if (result.responseCode != BillingResponseCode.OK) {
                report(ErrorType.FETCH_PURCHASED_PRODUCTS_ERROR, result)
                return@queryPurchasesAsync
            }
            // Only PURCHASED purchases whose signature checks out count as owned. Pending
            // purchases and failed checks are left out here without any report.
            val owned = purchases.filter { isPaid(it) && isGenuine(it) }
            listener?.onPurchasedProductsFetched(productType, owned.map { purchaseInfo(it) })
            // Of the owned purchases, only those not yet acknowledged are reported as restored and
            // then settled. For example, three owned purchases with one unacknowledged give three
            // entries in onPurchasedProductsFetched and one in onPurchasesRestored.
            val unhandled = owned.filter { !it.isAcknowledged }
            if (unhandled.isNotEmpty()) {
                listener?.onPurchasesRestored(unhandled.map { purchaseInfo(it) }.toMutableList())
                unhandled.forEach { settle(it) }
            }
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Pending purchases and other states that are not PURCHASED return without a report.
        if (!isPaid(purchase)) return
        if (!isGenuine(purchase)) {
            // A failed signature check is reported as a generic ERROR, and the purchase is neither
            // consumed nor acknowledged.
            report(BillingResponse(ErrorType.ERROR, "", BillingResponseCode.ERROR))
            return
        }
        settle(purchase)
    }

    /** Consumes a consumable; acknowledges anything else that is not acknowledged yet. */
    private fun settle(purchase: Purchase) {
        val info = purchaseInfo(purchase)
        // Only ids listed as consumables are consumed. Subscriptions, non-consumables and ids
        // found in no list all take the acknowledge branches.
        if (info.skuProductType == SkuProductType.CONSUMABLE) {
            val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            client.consumeAsync(params) { result, _ ->
                if (result.responseCode == BillingResponseCode.OK) listener?.onPurchaseConfirmed(info)
                else report(ErrorType.CONSUME_ERROR, result)
            }
        } else if (purchase.isAcknowledged) {
            // The purchase is already acknowledged, so the listener hears at once and the client
            // is not called.
            listener?.onPurchaseHandled(info)
        } else {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            client.acknowledgePurchase(params) { result ->
                if (result.responseCode == BillingResponseCode.OK) listener?.onPurchaseHandled(info)
                else report(ErrorType.ACKNOWLEDGE_ERROR, result)
            }
        }
    }

    private fun isPaid(purchase: Purchase) = purchase.purchaseState == Purchase.PurchaseState.PURCHASED

    /** The purchase check: Play's signature over the purchase, against the configured licence key. */
    private fun isGenuine(purchase: Purchase): Boolean {
        // With logs on, the raw purchase JSON is written out before the check.
        if (logs) DebugLog.log(purchase.originalJson)
        return SignatureVerifier.verifySignature(licenseKey, purchase.originalJson, purchase.signature)
    }

    private fun purchaseInfo(purchase: Purchase): PurchaseInfo {
        // Only the first product id of the purchase sets its type and details. The details are
        // null when that id was never fetched.
        val product = purchase.products.first()
        return PurchaseInfo(product, skuType(product), products[product], purchase)
    }

    /**
     * The cases are checked in order, so an id listed in both consumables and subscriptions, for
     * example, is CONSUMABLE.
     */
    private fun skuType(productId: String): SkuProductType? = when (productId) {
        in consumables -> SkuProductType.CONSUMABLE
        in nonConsumables -> SkuProductType.NON_CONSUMABLE
        in subscriptions -> SkuProductType.SUBSCRIPTION
        else -> null
    }

    /**
     * Codes without their own case, such as NETWORK_ERROR or FEATURE_NOT_SUPPORTED, fall through
     * to BILLING_ERROR.
     */
    private fun errorType(responseCode: Int): ErrorType = when (responseCode) {
        BillingResponseCode.SERVICE_DISCONNECTED -> ErrorType.CLIENT_DISCONNECTED
        BillingResponseCode.USER_CANCELED -> ErrorType.USER_CANCELED
        BillingResponseCode.SERVICE_UNAVAILABLE -> ErrorType.SERVICE_UNAVAILABLE
        BillingResponseCode.BILLING_UNAVAILABLE -> ErrorType.BILLING_UNAVAILABLE
        BillingResponseCode.ITEM_UNAVAILABLE -> ErrorType.ITEM_UNAVAILABLE
        BillingResponseCode.DEVELOPER_ERROR -> ErrorType.DEVELOPER_ERROR
        BillingResponseCode.ITEM_ALREADY_OWNED -> ErrorType.ITEM_ALREADY_OWNED
        BillingResponseCode.ITEM_NOT_OWNED -> ErrorType.ITEM_NOT_OWNED
        BillingResponseCode.ERROR -> ErrorType.ERROR
        else -> ErrorType.BILLING_ERROR
    }

    private fun report(type: ErrorType, result: BillingResult) {
        report(BillingResponse(type, result))
    }

    /**
     * All errors pass through here: they are logged when logs are on, then passed to the listener
     * together with this store.
     */
    private fun report(error: BillingResponse) {
        if (logs) DebugLog.log(error.toString())
        listener?.onBillingError(this, error)
    }
}
