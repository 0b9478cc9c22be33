/*
 * Starts the purchase flow through BillingManager.execute, using a PurchaseFlowRequest for the
 * first SKU of a non-empty details list. An empty list shows a try-again toast instead, and
 * entries after the first are ignored.
 */
package app.ads

import android.app.Activity
import app.storage.showToastWithDuration
import com.android.billingclient.api.SkuDetails
import com.qualedex.photo.on.photo.R

class PurchaseFlowCallback(
    private val activity: Activity
) : (List<SkuDetails>) -> Unit {

    override fun invoke(skuList: List<SkuDetails>) {
        if (skuList.isNotEmpty()) {
            BillingManager.execute(
                PurchaseFlowRequest(
                    activity = activity,
                    skuDetails = skuList[0],
                    2
                )
            )
        } else {
            activity.showToastWithDuration(
                activity.getString(R.string.try_again)
            )
        }
    }
}
