/*
 * A one-shot layout listener: it unregisters itself before running the action, so the action runs
 * once even though layout happens again.
 */
package app.storage

import android.view.ViewTreeObserver
import android.widget.EditText

/**
 * Runs [action] on the first layout of [editText], then stops listening.
 */
class SelectAllOnLayout(private val editText: EditText, private val action: () -> Unit) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        editText.viewTreeObserver.removeOnGlobalLayoutListener(this)
        action()
    }
}
