/*
 * The kind picks the action; any kind other than 0 makes the click do nothing.
 */
package app.filter

import android.app.Activity
import android.view.View
import app.storage.removeAdsDialog

/**
 * Kind 0: the main screen's Remove Ads button.
 */
class ButtonClickListener(private val target: Activity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> target.removeAdsDialog()
        }
    }
}
