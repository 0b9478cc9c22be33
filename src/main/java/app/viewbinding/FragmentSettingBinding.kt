package app.viewbinding

import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout

/** The views of layout fragment_setting. */
class FragmentSettingBinding(val root: ConstraintLayout, val fragmentSettings: FrameLayout)
