/*
 * Rebuilds a row of TextViews from a folder path on each setBreadcrumb call and reports a clicked
 * crumb's index to listener.
 */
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
class Breadcrumbs @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    var listener: OnItemClickListener? = null

    /** The crumbs' text size in px. */
    var fontSize = 0f

    /** The path that the crumbs show. */
    var currentPath = ""
        private set

    fun setBreadcrumb(path: String) {
        currentPath = path
        removeAllViews()
        val root = path.getStorageRootForPath(context)
        addCrumb(root.trimEnd('/') + "/", context.getStorageLabel(root))
        // Trimming the slash makes a root given with or without one produce the same single-slash
        // paths.
        var crumbPath = root.trimEnd('/')
        // For root "/a" and path "/a/b/c", the rest "/b/c" splits to "", "b", "c"; the empty part
        // is dropped and the crumbs get the paths "/a/b/" and "/a/b/c/".
        path.removePrefix(root).split('/').filter { it.isNotEmpty() }.forEach { name ->
            crumbPath += "/$name"
            addCrumb("$crumbPath/", name)
        }
    }

    /**
     * Only valid after setBreadcrumb has added at least the root crumb; with no children
     * getChildAt returns null and the cast throws.
     */
    fun getLastItem(): FileItemDir = getChildAt(childCount - 1).tag as FileItemDir

    private fun addCrumb(path: String, name: String) {
        // Captured before addView, so it equals the crumb's child index; fontSize applies only to
        // crumbs made after it is set.
        val position = childCount
        addView(TextView(context).apply {
            text = if (position == 0) name else " > $name"
            if (fontSize > 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
            tag = FileItemDir(path, name, true, 0, 0, 0)
            setOnClickListener { listener?.onItemClick(position) }
        })
    }
}
