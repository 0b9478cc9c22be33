/*
 * Dispatches preference clicks, billing purchase updates and colour picks on the kind given at
 * construction; target must be the type that kind casts to, or the cast throws.
 */
package listeners

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import app.ads.BillingManager
import app.editor.paint.BrushConfigSheet
import app.editor.paint.PaintFragment
import app.storage.removeAdsDialog
import app.storage.showConsentSettings
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import iamutkarshtiwari.github.io.ananas.editimage.adapter.ColorPickerAdapter

/**
 * The app's preference, billing and colour listener, told apart by kind. Kind 7: the remove-ads
 * offer (REMOVE_ADS) and the purchases that billing reports, which restore the pro state; kind 8:
 * a colour picked in BrushConfigSheet's list (target is the sheet) becomes the brush colour;
 * kind 9: the consent form again (ADS_PREFERENCES); kind 10: the overlay permission settings
 * (APPEAR_ON_TOP).
 */
class RemoveAdsClickListener(private val target: Any, private val kind: Int) :
    Preference.OnPreferenceClickListener, PurchasesUpdatedListener, ColorPickerAdapter.OnColorPickerClickListener {

    /**
     * Kinds not listed do nothing, but the click is still reported as handled by returning true.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (kind) {
            7 -> (target as Activity).removeAdsDialog()
            9 -> showConsentSettings(target as Activity)
            // Kind 10 needs a Fragment target; the URI names this app's package, so the overlay
            // settings open on its entry.
            10 -> (target as Fragment).startActivity(
                Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:${preference.context.packageName}")
                )
            )
        }
        return true
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // The purchases list is not read: for kind 7, any update with an OK code calls
        // channelPremium with an empty callback.
        if (kind == 7 && result.responseCode == BillingClient.BillingResponseCode.OK) {
            BillingManager.channelPremium {}
        }
    }

    override fun onColorPickerClickListener(colorCode: Int) {
        when (kind) {
            8 -> {
                val sheet = target as BrushConfigSheet
                val listener = sheet.listener
                // With no listener on the sheet nothing happens and the sheet stays open; the
                // listener must be a PaintFragment.
                if (listener != null) {
                    // The sheet is dismissed before the colour is set and applyPaintSettings is
                    // called.
                    sheet.dismiss()
                    (listener as PaintFragment).brushColor = colorCode
                    listener.applyPaintSettings()
                }
            }
        }
    }
}
