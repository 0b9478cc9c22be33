/*
 * Sets both the value and the summary from one index. That index must lie within entries and
 * within the preference's entry values, or the call throws; other kinds do nothing.
 */
package app.gallery.ui

import androidx.preference.ListPreference

/** Kind 1: shows the stored save volume, at [index], as the chosen one. */
class SetCheckedItemRunnable(
    private val preference: ListPreference,
    private val entries: MutableList<CharSequence>,
    private val index: Int,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                preference.setValueIndex(index)
                preference.summary = entries[index]
            }
        }
    }
}
