package app.viewbinding

import android.widget.Button
import android.widget.RelativeLayout

/** The views of layout fragment_video. */
class VideoFragmentBinding(val root: RelativeLayout, val fab: Button)
