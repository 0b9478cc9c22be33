/*
 * A String callback that connects the activity's billing client only when it receives the product
 * ID "ADS_FREE"; any other ID does nothing.
 */
package app.gallery

import androidx.appcompat.app.AppCompatActivity
import app.billing.connectBillingClient

class AdFreePurchaseHandler(private val activity: AppCompatActivity) : (String) -> Unit {
    override fun invoke(productId: String) {
        if (productId == "ADS_FREE") {
           with (activity){
               connectBillingClient()
           }
        }
    }
}
