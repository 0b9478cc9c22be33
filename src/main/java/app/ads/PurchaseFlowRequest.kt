/*
 * Opens the purchase screen for one product on the shared BillingManager client, which must
 * already be connected, so the task belongs inside BillingManager.execute. Other kinds do nothing.
 */
package app.ads

import android.app.Activity
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails

/**
 * Kind 2: starts the purchase of [skuDetails].
 */
class PurchaseFlowRequest(
    private val activity: Activity,
    private val skuDetails: SkuDetails,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            2 -> BillingManager.billClient.launchBillingFlow(
                activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
            )
        }
    }
}
