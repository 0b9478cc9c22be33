/*
 * Rebuilds pro status from a list of restored purchases. Each non-pending purchase adds its
 * product ids to a list, and an unacknowledged one is acknowledged through BillingManager's
 * client. Pro means any BillingManager.skuIds entry appears in that list. The result sets the
 * ad_view visibility, the IS_PRO preference and the pro-status listener.
 */
package app.ads

import android.app.Activity
import android.view.View
import android.widget.RelativeLayout
import androidx.preference.PreferenceManager
import app.storage.*
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.Purchase
import com.qualedex.photo.on.photo.R
import org.json.JSONObject

class PurchaseRestoreHandler(
    private val activity: Activity
) : (List<Purchase>?) -> Unit {

    override fun invoke(purchaseList: List<Purchase>?) {
        // A null list adds nothing, so hasValidSku ends false and IS_PRO is written false.
        val activeSkus = ArrayList<String>()
        purchaseList?.forEach { purchase ->
            val json = JSONObject(purchase.originalJson)
            // A purchase state of 4 marks a pending purchase.
            val state = json.optInt("purchaseState", 1)
            if (state == 4) return@forEach

            // A productIds array takes precedence over a single productId; with neither, the
            // purchase adds no ids but can still be acknowledged.
            val ids = mutableListOf<String>()
            if (json.has("productIds")) {
                val jsonArray = json.optJSONArray("productIds")
                jsonArray?.let {
                    for (i in 0 until it.length()) {
                        ids.add(it.optString(i))
                    }
                }
            } else if (json.has("productId")) {
                ids.add(json.optString("productId"))
            }
            activeSkus.addAll(ids)

            // A missing acknowledged field counts as acknowledged, so no request is sent for it.
            val isAck = json.optBoolean("acknowledged", true)
            if (!isAck) {
                // The token comes from the token field, falling back to purchaseToken, and is
                // empty when both are absent.
                val restoredToken = json.optString("token", json.optString("purchaseToken"))
                val billingClient = BillingManager.billClient
                val acknowledgeParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(restoredToken)
                        .build()

                billingClient.acknowledgePurchase(
                    acknowledgeParams,
                    BillingManager.acknowledgeListener
                )
            }
        }

        val hasValidSku = BillingManager.skuIds.any { it in activeSkus }
        // Visibility changes only when the stored ads-free state disagrees with hasValidSku; for
        // example, ads-free with a matching SKU leaves the view as it is.
        if (!isAdsFree(activity) && hasValidSku) {
            (activity.findViewById<View>(R.id.ad_view) as RelativeLayout).visibility = View.GONE
        } else if (isAdsFree(activity) && !hasValidSku) {
            (activity.findViewById<View>(R.id.ad_view) as RelativeLayout).visibility =
                View.VISIBLE
        }

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putBoolean("IS_PRO", hasValidSku)
            .apply()
        // AdsToggleHandler, when it is the listener, tears down the banner on true.
        BillingManager.proStatusListener?.invoke(hasValidSku)
    }
}
