/*
 * Keeps a preference's summary in step with its new value and lets every change through.
 */
package settings

import androidx.preference.Preference

/**
 * Shows the entry of the chosen value as the summary of [preference].
 */
class ListPreferenceListener(
    private val values: ArrayList<*>,
    private val preference: Preference,
    private val entries: ArrayList<*>
) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(changed: Preference, newValue: Any?): Boolean {
        // For values [a, b] and newValue b, indexOf gives 1, so entries[1] becomes the summary.
        preference.summary = entries[values.indexOf(newValue)] as CharSequence
        return true
    }
}
