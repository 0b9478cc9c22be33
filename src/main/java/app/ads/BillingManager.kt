/*
 * Keeps one process-wide billing client and runs billing work as Runnables through execute, which
 * connects first when needed. setupWith must come first: it stores the activity, builds the client
 * with the caller's purchase listener, and queues a SKU query. channelPremium then queries past
 * purchases, restores them and calls back. endConnection releases the client, and it also works on
 * a manager that was never set up.
 */
package app.ads

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails

/**
 * Holds the billing client and the remove-ads product, and runs billing tasks once it is connected.
 */
object BillingManager {
    /** The remove-ads SKU; owning any of them makes the user pro. */
    @JvmField
    val skuIds: List<String> = listOf("remove_ads")

    /** The latest SKU details queried. */
    @JvmField
    val skuDetailsList: List<SkuDetails> = ArrayList()

    /**
     * Set only by setupWith; execute reads it without a check, so calling execute before setupWith
     * throws.
     */
    lateinit var billClient: BillingClient

    /** Told whether the user is pro each time the purchases are restored. */
    var proStatusListener: ((Boolean) -> Unit)? = null

    /** An acknowledged purchase needs nothing further. */
    val acknowledgeListener = AcknowledgePurchaseResponseListener { }

    private lateinit var activity: Activity

    fun setupWith(activity: Activity, listener: PurchasesUpdatedListener) {
        this.activity = activity
        billClient = BillingClient.newBuilder(activity).setListener(listener).enablePendingPurchases().build()
        // Fetches the SKU details right away, with NoOpListener as the query's listener.
        execute(SkuDetailsQueryTask(false, activity, NoOpListener))
    }

    /** Restores the past purchases, which sets IS_PRO and tells the listener, then calls [done]. */
    fun channelPremium(done: () -> Unit) {
        val restore = PurchaseRestoreHandler(activity)
        val restoreThenDone: (List<Purchase>?) -> Unit = {
            restore(it)
            done()
        }
        execute(PurchaseQueryTask(restoreThenDone, 0))
    }

    /** Runs [task] now when connected; else connects first and runs it with the setup's outcome. */
    @JvmStatic
    fun execute(task: Runnable) {
        if (billClient.isReady) {
            task.run()
            return
        }
        billClient.startConnection(object : BillingClientStateListener {
            // The task runs whatever the setup result is, a failed setup included, so it must cope
            // with a client that is still not ready.
            override fun onBillingSetupFinished(result: BillingResult) = task.run()

            // Nothing reconnects here; the next execute finds isReady false and starts a new
            // connection.
            override fun onBillingServiceDisconnected() {}
        })
    }

    fun endConnection() {
        // The isInitialized check lets this run even when setupWith never did.
        if (::billClient.isInitialized) billClient.endConnection()
    }
}
