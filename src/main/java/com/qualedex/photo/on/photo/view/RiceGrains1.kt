package com.qualedex.photo.on.photo.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import app.model.FileItemDir
import app.storage.getStorageLabel
import app.storage.getStorageRootForPath

/**
 * Breadcrumbs of a folder path: crumb 0 is its storage root, then one crumb for each folder below
 * it. Each crumb's tag is a FileItemDir of its path, which ends in '/'.
 */
class RiceGrains1 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    var listener: OnItemClickListener? = null

    /** The crumbs' text size in px. */
    var riceGrainSize = 0f

    /** The path that the crumbs show. */
    var currentRiceGrain = ""
        private set

    fun setRiceGrain(path: String) {
        currentRiceGrain = path
        removeAllViews()
        val root = path.getStorageRootForPath(context)
        addGrain(root.trimEnd('/') + "/", context.getStorageLabel(root))
        var grainPath = root.trimEnd('/')
        path.removePrefix(root).split('/').filter { it.isNotEmpty() }.forEach { name ->
            grainPath += "/$name"
            addGrain("$grainPath/", name)
        }
    }

    fun getLastItem(): FileItemDir = getChildAt(childCount - 1).tag as FileItemDir

    private fun addGrain(path: String, name: String) {
        val position = childCount
        addView(TextView(context).apply {
            text = if (position == 0) name else " > $name"
            if (riceGrainSize > 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, riceGrainSize)
            tag = FileItemDir(path, name, true, 0, 0, 0)
            setOnClickListener { listener?.onItemClick(position) }
        })
    }
}
