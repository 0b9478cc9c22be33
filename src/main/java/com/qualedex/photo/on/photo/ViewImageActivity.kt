package com.qualedex.photo.on.photo

import android.os.Bundle
import android.widget.ImageView
import app.filter.DeleteImageLauncher
import app.gallery.ui.ConfirmDialog
import app.storage.getFileName
import base.AppActivity
import com.bumptech.glide.Glide

/**
 * Shows the picture at extra "path" (a file path, or from Android Q a content URI) and deletes it
 * on request.
 */
class ViewImageActivity : AppActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_image)
        val path = intent.getStringExtra("path")!!
        Glide.with(this).load(path).into(findViewById<ImageView>(R.id.iv_picture))
        findViewById<android.view.View>(R.id.bt_delete).setOnClickListener {
            val message = getString(R.string.confirm_to_delete, "\"${path.getFileName()}\"")
            ConfirmDialog(this, message, callback = DeleteImageLauncher(this, path))
        }
    }
}
