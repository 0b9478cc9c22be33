/*
 * A SKU-details callback that ignores every list it receives.
 */
package app.ads

import com.android.billingclient.api.SkuDetails

object NoOpListener : (List<SkuDetails>) -> Unit {
    override fun invoke(skuList: List<SkuDetails>) {}
}
