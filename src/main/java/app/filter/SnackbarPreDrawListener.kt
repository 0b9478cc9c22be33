/*
 * Runs only once, because it unregisters itself first. It then moves the snackbar to the top, and
 * the parent must be a CoordinatorLayout or the cast throws.
 */
package app.filter

import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * Moves the snackbar to the top of the screen before it is first drawn, clear of the banner at the
 * bottom.
 */
class SnackbarPreDrawListener(private val view: View) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        view.viewTreeObserver.removeOnPreDrawListener(this)
        val params = view.layoutParams as CoordinatorLayout.LayoutParams
        params.gravity = Gravity.TOP
        view.layoutParams = params
        // True lets the pending draw go ahead with the new gravity.
        return true
    }
}
