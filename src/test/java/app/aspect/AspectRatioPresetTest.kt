/*
 * Checks that every aspect ratio preset resolves its label resource under Robolectric and maps to
 * the expected ratio.
 */
package app.aspect

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AspectRatioPresetTest {
    @Test
    fun presetsHaveLabelsAndRatios() {
        val context = RuntimeEnvironment.getApplication()
        // associate keys by label, so the exact map comparison fails if a preset is added, removed
        // or relabelled, or if two presets share a label.
        val labels = AspectRatioPreset.values().associate { context.getString(it.labelRes) to it.ratio }
        assertEquals(
            mapOf(
                "Free size" to AspectRatio(), "Fit image" to AspectRatio(-1, -1), "Square" to AspectRatio(1, 1),
                "3:4" to AspectRatio(3, 4), "4:3" to AspectRatio(4, 3), "9:16" to AspectRatio(9, 16),
                "16:9" to AspectRatio(16, 9)
            ),
            labels
        )
    }
}
