/*
 * Sets a list preference to its first value and refreshes its summary; other kinds do nothing.
 */
package listeners

import androidx.preference.ListPreference

/** Kind 3: the stored save volume is gone (e.g. a removed card), so internal storage is chosen. */
class ResetValueRunnable(
    private val preference: ListPreference,
    private val values: MutableList<CharSequence>,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            3 -> {
                preference.value = values[0].toString()
                // entry is read after the value changes, so it is the new value's label.
                preference.summary = preference.entry
            }
        }
    }
}
