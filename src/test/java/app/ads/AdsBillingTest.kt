/*
 * Robolectric tests for the ad and billing code: purchase restore, the start-up pro check, SKU
 * query failures, consent answers, banner visibility and ad pacing. FakeBillingClient is put into
 * the static BillingManager.billClient so that queries answer at once with set results, and the
 * main looper is idled to run posted work. Statics that outlive a test, such as the SKU list, the
 * pro listener and the interstitial, are cleared after each one so tests do not see each other's
 * state.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import app.filter.ButtonClickListener
import app.storage.adPrefs
import app.storage.interstitialMaxAd
import app.storage.isAdDue
import app.storage.recordAdShown
import app.storage.showConsentSettings
import base.AppActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.applovin.sdk.AppLovinPrivacySettings
import com.qualedex.photo.on.photo.R
import listeners.RemoveAdsClickListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import kotlin.jvm.internal.Ref.BooleanRef

/** A billing client that answers as the test says and records what it is asked to do. */
class FakeBillingClient(
    private val skuResult: Int = 0,
    private val skus: List<SkuDetails>? = emptyList(),
    private val purchases: List<Purchase> = emptyList()
) : BillingClient() {
    /**
     * Tokens of every acknowledge request, in order, so tests can count repeat acknowledgements.
     */
    val acknowledged = mutableListOf<String>()
    /**
     * Counts launchBillingFlow calls; a purchase that reaches the flow makes it 1.
     */
    var launched = 0
    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()
    override fun isReady() = true
    override fun getConnectionState() = 2
    override fun isFeatureSupported(feature: String) = result(0)
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        launched++
        return result(0)
    }
    /**
     * Throws, so any use of the synchronous purchase query fails the test.
     */
    override fun queryPurchases(type: String) = throw UnsupportedOperationException()
    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        acknowledged += params.purchaseToken
    }
    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {}
    override fun endConnection() {}
    override fun launchPriceChangeConfirmationFlow(a: Activity, p: PriceChangeFlowParams, l: PriceChangeConfirmationListener) {}
    override fun queryPurchaseHistoryAsync(type: String, listener: PurchaseHistoryResponseListener) {}
    /**
     * Answers at once on the calling thread with OK and the configured purchases.
     */
    override fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(result(0), purchases)
    /**
     * Answers with the configured code and list; the list may be null to mimic a failed query.
     */
    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) =
        listener.onSkuDetailsResponse(result(skuResult), skus)
    /**
     * Never calls its listener; the fake reports itself ready without connecting.
     */
    override fun startConnection(listener: BillingClientStateListener) {}
}

/**
 * Builds a Purchase from its JSON; the signature is left blank.
 */
fun purchase(json: String) = Purchase(json, "")

@RunWith(RobolectricTestRunner::class)
class AdsBillingTest {
    private val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get().apply {
        // The content is replaced by a RelativeLayout with id ad_view, so code that finds the ad
        // view by id finds this one.
        setContentView(RelativeLayout(this).apply { id = R.id.ad_view })
    }
    private val adView = activity.findViewById<View>(R.id.ad_view)
    private val isPro get() = activity.adPrefs.getBoolean("IS_PRO", false)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // These are statics, so without clearing them a later test would start with this one's SKUs,
    // listener and interstitial.
    @After
    fun reset() {
        (BillingManager.skuDetailsList as ArrayList).clear()
        BillingManager.proStatusListener = null
        interstitialMaxAd = null
    }

    @Test
    fun restoreRules() {
        val fake = FakeBillingClient()
        BillingManager.billClient = fake
        val told = mutableListOf<Boolean>()
        BillingManager.proStatusListener = { told += it }
        val restore = PurchaseRestoreHandler(activity)

        // Neither purchase counts: one has purchaseState 4 and the other lists only "other" in
        // productIds, so the user stays unpaid and the ad view visible.
        restore(listOf(
            purchase("""{"productId":"remove_ads","purchaseState":4,"acknowledged":false,"purchaseToken":"pending"}"""),
            purchase("""{"productIds":["other"],"productId":"remove_ads","purchaseToken":"other"}""")
        ))
        assertFalse(isPro)
        assertEquals(View.VISIBLE, adView.visibility)

        // An unacknowledged remove_ads purchase grants pro, is acknowledged once with its token
        // and hides the ad view.
        restore(listOf(purchase("""{"productId":"remove_ads","acknowledged":false,"purchaseToken":"t"}""")))
        assertTrue(isPro)
        assertEquals(listOf("t"), fake.acknowledged)
        assertEquals(View.GONE, adView.visibility)

        // The same token again leaves the acknowledged list at one entry.
        restore(listOf(purchase("""{"productId":"remove_ads","purchaseToken":"t"}""")))
        assertEquals(listOf("t"), fake.acknowledged)

        // A null list revokes pro and shows the ad view again.
        restore(null)
        assertFalse(isPro)
        assertEquals(View.VISIBLE, adView.visibility)
        // The flag agrees with the view's owner now, so the view is left as it is.
        adView.visibility = View.GONE
        restore(null)
        assertEquals(View.GONE, adView.visibility)
        // One status per restore call: false, then true twice, then false for both null calls.
        assertEquals(listOf(false, true, true, false, false), told)
    }

    @Test
    fun billingAtStartAnswersUnpaid() {
        var restored = false
        // Kind 7 is the listener that takes billing's purchase updates.
        BillingManager.setupWith(activity, RemoveAdsClickListener(activity, 7))
        BillingManager.channelPremium { restored = true }
        idle()
        assertTrue(restored)
        // The key must exist afterwards, so the check writes an explicit false rather than leaving
        // the preference unset.
        assertTrue(activity.adPrefs.contains("IS_PRO"))
        assertFalse(isPro)
    }

    private fun removeAds() {
        // Opens the dialog that ButtonClickListener kind 0 shows, presses its positive button and
        // idles so the query's answer is handled.
        ButtonClickListener(activity, 0).onClick(View(activity))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun skuQueryFailuresAndPurchase() {
        // A non-OK code with a null list gives the generic error toast.
        BillingManager.billClient = FakeBillingClient(skuResult = 6, skus = null)
        removeAds()
        assertEquals("An error occurred. Please try again later.", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        // The same failing query, run with false as first argument, shows no toast at all.
        BillingManager.execute(SkuDetailsQueryTask(false, activity, NoOpListener))
        assertNull(ShadowToast.getTextOfLatestToast())

        // An OK answer with no SKUs shows try_again instead.
        BillingManager.billClient = FakeBillingClient()
        removeAds()
        assertEquals(activity.getString(R.string.try_again), ShadowToast.getTextOfLatestToast())

        val sku = SkuDetails("""{"productId":"remove_ads","type":"inapp","price":"$1","price_amount_micros":1000000,"price_currency_code":"USD","title":"t","description":"d"}""")
        // With the remove_ads SKU present, the billing flow is launched once.
        val fake = FakeBillingClient(skus = listOf(sku))
        BillingManager.billClient = fake
        removeAds()
        assertEquals(1, fake.launched)
    }

    @Test
    fun consentTimeoutAndLookupActOnce() {
        val answers = mutableListOf<String>()
        val flag = BooleanRef()
        // The failure answers first and sets the shared flag, so the timeout on the same flag adds
        // nothing.
        ConsentUpdateListener(flag, activity) { answers += it }.onFailedToUpdateConsentInfo("offline")
        ConsentTimeoutTask(flag, { answers += it }, 3).run()
        val late = BooleanRef()
        // In the other order the timeout answers and the later failure is ignored; each flag
        // yields exactly one answer.
        ConsentTimeoutTask(late, { answers += it }, 3).run()
        ConsentUpdateListener(late, activity) { answers += it }.onFailedToUpdateConsentInfo("offline")
        assertEquals(listOf("NON_PERSONALIZED", "NON_PERSONALIZED"), answers)
    }

    @Test
    fun consentDecidesTheAds() {
        // An unknown status asks the consent service; with the location unknown, the form opens.
        val unknown = BannerAdManager(activity, "", "banner", true, true)
        idle()
        // The unknown location is stored as IS_EEA true, and item 0 of the form stores
        // PERSONALIZED.
        assertTrue(activity.adPrefs.getBoolean("IS_EEA", false))
        val first = ShadowDialog.getLatestDialog() as AlertDialog
        first.listView.performItemClick(null, 0, 0)
        idle()
        assertEquals("PERSONALIZED", app.storage.getConsentStatus(activity))

        // The SDK, once it reports ready, gets the consent with the ads.
        AppLovinInitListener(activity, unknown, true).onSdkInitialized(null)
        // The stored PERSONALIZED status reaches AppLovin as user consent, the banner shows and
        // the interstitial is created.
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity))
        assertEquals(View.VISIBLE, unknown.adView.visibility)
        assertNotNull(interstitialMaxAd)

        // The ad-free choice of the consent form starts the purchase.
        showConsentSettings(activity)
        val form = ShadowDialog.getLatestDialog() as AlertDialog
        form.listView.performItemClick(null, 2, 2)
        idle()
        // This is the toast a failed SKU query gives, so item 2 reached the purchase path.
        assertEquals("An error occurred. Please try again later.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bannerFollowsPremiumAndNetwork() {
        val manager = BannerAdManager(activity, "", "banner", true, true)
        BannerAdManager.loadBanner(manager, activity)
        assertEquals(View.VISIBLE, manager.adView.visibility)
        // loadBanner shows the banner; updateAutoRefresh keeps it shown on true and hides it on
        // false.
        manager.updateAutoRefresh(true)
        assertEquals(View.VISIBLE, manager.adView.visibility)
        manager.updateAutoRefresh(false)
        assertEquals(View.GONE, manager.adView.visibility)

        val offline = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, refreshing a new banner leaves it hidden.
        shadowOf(offline).setActiveNetworkInfo(null)
        val second = BannerAdManager(activity, "", "banner", true, true)
        second.updateAutoRefresh(true)
        assertEquals(View.GONE, second.adView.visibility)

        // apply updates the in-memory preferences at once, so the next manager already sees pro
        // and keeps its banner hidden.
        activity.adPrefs.edit().putBoolean("IS_PRO", true).apply()
        val premium = BannerAdManager(activity, "", "banner", true, true)
        BannerAdManager.loadBanner(premium, activity)
        assertEquals(View.GONE, premium.adView.visibility)
    }

    @Test
    fun adsComeEveryFifteenMinutes() {
        val now = System.currentTimeMillis()
        // No recorded ad means one is due; 14 minutes ago, 14 * 60000 ms, is too recent, and 15
        // minutes ago is due again.
        assertTrue(isAdDue(activity.adPrefs, 15))
        recordAdShown(activity, now - 14 * 60_000)
        assertFalse(isAdDue(activity.adPrefs, 15))
        recordAdShown(activity, now - 15 * 60_000)
        assertTrue(isAdDue(activity.adPrefs, 15))
    }
}
