/*
 * Drives purchases through AdSdkManager and BillingManager with no store to reach. Before init, a
 * purchase fails as PRODUCT_NOT_EXIST. After init, it fails as CLIENT_NOT_READY and shows a toast.
 * Updates fed to the store listener report a cancel with its message, drop an unknown code and
 * refuse a purchase whose signature cannot be checked. The tests also cover signature input checks
 * and the saved purchased flag.
 */
package ad.security

import ad.callback.AdSdkManager
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.example.ad_lib.sdk.bean.GpConfig
import com.example.ad_lib.sdk.bean.ProduceBean
import android.widget.TextView
import com.example.ad_lib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import testing.idle
import testing.startRefusedByLicence

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    private val calls = ArrayList<String>()
    /**
     * Three single-product lists holding coins, no_ads and vip. The tests launch coins and vip and
     * query no_ads.
     */
    private val config = GpConfig(true, null, listOf(ProduceBean("coins", "0.99")), listOf(ProduceBean("no_ads", "2.99")),
        listOf(ProduceBean("vip", "4.99")), null)

    /**
     * Reads the latest toast's text from the tv_toast view of its custom layout.
     */
    private fun toastText() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_toast)!!.text.toString()

    /** Plays Play Billing answering the store. */
    private fun store() = BillingManager::class.java.getDeclaredField("client").apply { isAccessible = true }.get(BillingManager) as PreferenceStore

    /**
     * Builds the result the store listener receives, with a response code and a debug message.
     */
    private fun result(code: Int, message: String) = BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build()

    @Test
    fun purchasesEndUnpaidWithTheirErrorAndAToast() {
        val activity = startRefusedByLicence(calls)
        // Before BillingManager.init the product is unknown, so the failure carries code 999999
        // and PRODUCT_NOT_EXIST.
        AdSdkManager.launchPurchpopup(activity, "coins")
        assertEquals(listOf("onPurchaseFail[coins, 999999, PRODUCT_NOT_EXIST, ]"), calls)

        BillingManager.init(RuntimeEnvironment.getApplication(), config)
        idle()
        calls.clear()
        // No store to reach: the client is not ready; then the product check refuses.
        assertThrows(NoClassDefFoundError::class.java) { AdSdkManager.launchPurchpopup(activity, "coins") }
        // The not-ready failure is reported and its type name is toasted before the exception
        // escapes.
        assertEquals(listOf("onPurchaseFail[coins, -1, CLIENT_NOT_READY, ]"), calls)
        assertEquals("CLIENT_NOT_READY", toastText())
        assertThrows(NoClassDefFoundError::class.java) { AdSdkManager.purchpopup(activity, "vip") }
        assertEquals("onPurchaseFail[vip, -1, CLIENT_NOT_READY, ]", calls.last())
        // Both queries return false while the client is not ready.
        assertFalse(AdSdkManager.queryProductInfo("vip"))
        assertFalse(AdSdkManager.inAppProductsPurchased("no_ads"))

        // Store answers: a cancel is reported with its message; a billing error is not.
        calls.clear()
        store().onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "cancelled by user"), null)
        // The cancel is reported against vip, the product launched last, with code 1 and the
        // store's debug message. That message is also toasted.
        assertEquals(listOf("onPurchaseFail[vip, 1, USER_CANCELED, cancelled by user]"), calls)
        assertEquals("cancelled by user", toastText())
        // Code 42 is not reported, so the call count stays at 1.
        store().onPurchasesUpdated(result(42, "unknown"), null)
        assertEquals(1, calls.size)

        // A purchase whose signature the licence key cannot check is refused.
        val purchase = Purchase("""{"productId":"no_ads","purchaseToken":"t","purchaseState":0}""", "c2ln")
        store().onPurchasesUpdated(result(BillingResponseCode.OK, ""), mutableListOf(purchase))
        // The refused purchase is reported against vip, the last product launched, not against
        // no_ads. It carries code 6 and ERROR, and no purchased flag is saved.
        assertEquals("onPurchaseFail[vip, 6, ERROR, ]", calls.last())
        assertFalse(AdSdkManager.inAppProductsPurchased("no_ads"))
    }

    @Test
    fun signatureCheck() {
        // Without a licence key nothing passes; with one, the hidden algorithm names are not there.
        assertFalse(SignatureVerifier.verifySignature("", "{}", "c2ln"))
        // With a key but an empty signature, the check fails without throwing.
        assertFalse(SignatureVerifier.verifySignature("a2V5", "{}", ""))
        assertThrows(RuntimeException::class.java) { SignatureVerifier.verifySignature("a2V5", "{}", "c2ln") }
    }

    @Test
    fun purchasedFlagIsSavedAndRead() {
        // Only the application is set here; saving and reading the flag need no billing client.
        AdSdkManager.application = RuntimeEnvironment.getApplication()
        assertFalse(BillingManager.isPurchased("no_ads"))
        BillingManager.savePurchaseFlag("no_ads")
        assertTrue(BillingManager.isPurchased("no_ads"))
    }
}
