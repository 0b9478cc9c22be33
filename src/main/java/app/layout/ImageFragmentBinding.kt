package app.layout

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView

/** The views of layout fragment_image. */
class ImageFragmentBinding(
    val root: RelativeLayout,
    val progressBar: ContentLoadingProgressBar,
    val imageList: RecyclerView,
    val placeholder: TextView
)
