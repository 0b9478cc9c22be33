/*
 * Loads the path extra with Glide and, on delete, builds a confirm message with the picture's name
 * before handing the path to DeleteImageLauncher.
 */
package com.qualedex.photo.on.photo

import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import app.filter.DeleteImageLauncher
import app.gallery.ui.ConfirmDialog
import app.storage.getFileName
import app.storage.isQOrAbove
import base.AppActivity
import com.bumptech.glide.Glide

/**
 * Shows the picture at extra "path" (a file path, or from Android Q a content URI) and deletes it
 * on request; a confirmed delete makes the result RESULT_OK, so the History reloads.
 */
class ViewImageActivity : AppActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_image)
        val path = intent.getStringExtra("path")!!
        Glide.with(this).load(path).into(findViewById<ImageView>(R.id.iv_picture))
        // Only DISPLAY_NAME is projected, so it is column 0 and use closes the cursor; before Q,
        // or with a null cursor, no row or a null name, getFileName on the path gives the name.
        findViewById<android.view.View>(R.id.bt_delete).setOnClickListener {
            // From Q the URI ends in the row id: the picture's name is the row's display name.
            val name = (if (isQOrAbove()) contentResolver.query(Uri.parse(path), arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null } else null) ?: path.getFileName()
            val message = getString(R.string.confirm_to_delete, "\"$name\"")
            val delete = DeleteImageLauncher(this, path)
            // setResult comes before delete(), and this lambda is the only place the result is
            // set.
            ConfirmDialog(this, message) { setResult(RESULT_OK); delete() }
        }
    }
}
