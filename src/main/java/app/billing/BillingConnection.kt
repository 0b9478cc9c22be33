/*
 * Setup must come first, because it creates the client that the SKU query then connects; the
 * query's result goes to a PurchaseFlowCallback for this activity.
 */
package app.billing

import androidx.appcompat.app.AppCompatActivity
import app.ads.BillingManager
import app.ads.PurchaseFlowCallback
import app.ads.SkuDetailsQueryTask
import listeners.RemoveAdsClickListener

/** Connects billing for this activity and starts the remove-ads purchase. */
fun AppCompatActivity.connectBillingClient() {
    BillingManager.setupWith(this, RemoveAdsClickListener(this, 7))
    BillingManager.execute(SkuDetailsQueryTask(true, this, PurchaseFlowCallback(this)))
}
