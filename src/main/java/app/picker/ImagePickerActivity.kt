/*
 * Loads everything once on create: the repository gives all photos and albums to the holder
 * through LoadCallback, and render draws each state change. Tapping an album makes LocalDataSource
 * query that album, and its observer, an ItemsLoadedUpdate tied to the same holder, receives the
 * result. render switches the single RecyclerView between the folder and photo adapters according
 * to whether mediaItemsAsync is null. Back closes an open album before it leaves the screen, and
 * Done returns the photos ticked in PhotoAdapter.
 */
package app.picker

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.LocalDataSource
import app.filter.ExistingFileFilter
import app.filter.ImageLoaderFactory
import app.filter.ItemsLoadedUpdate
import app.filter.LoadCallback
import app.filter.ViewStateHolder
import app.gallery.PickerCallbacks
import app.gallery.ThumbnailType
import app.gallery.ui.FolderAdapter
import app.model.MediaItem
import app.permissions.PermissionHelper
import app.state.LoadParams
import app.state.ViewState
import app.storage.showErrorMessage
import com.qualedex.photo.on.photo.R
import loader.ImageLoader

/**
 * The photo picker: the albums first, then the photos of the tapped album to tick; Done returns
 * the ticked photos (see [PickImagesContract]).
 */
class ImagePickerActivity : AppCompatActivity(), PickerCallbacks {
    /**
     * All of these are set in onCreate before any other callback reads them.
     */
    private lateinit var holder: ViewStateHolder
    private lateinit var loader: ImageLoader
    private lateinit var list: RecyclerView
    private lateinit var folders: FolderAdapter
    private lateinit var photos: PhotoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_picker)
        list = findViewById(R.id.rv_picker)
        // Three columns for both albums and photos, since both adapters share this one list.
        list.layoutManager = GridLayoutManager(this, 3)
        loader = ImageLoaderFactory(this, false).createLoader()
        val dataSource = LocalDataSource(applicationContext)
        // An album tap reloads through dataSource.load with that album's name, and the result
        // comes back through the observer set below.
        folders = FolderAdapter(this, this) { dataSource.load(it.name) }
        photos = PhotoAdapter(this, this)
        holder = ViewStateHolder(dataSource)
        dataSource.observe(ItemsLoadedUpdate(dataSource, holder))
        holder.state.observe(::render)
        // Checked here without a request, so a missing permission makes the repository return
        // empty lists.
        val granted = ContextCompat.checkSelfPermission(this, PermissionHelper.READ_PERMISSION)
        val params = LoadParams(granted == PackageManager.PERMISSION_GRANTED)
        holder.repository.load(params, LoadCallback(holder, params))
    }

    override fun onResume() {
        super.onResume()
        // Photos deleted while the picker was away leave the open album.
        holder.state.value.mediaItemsAsync?.let { holder.updateState(ExistingFileFilter(it.value)) }
    }

    private fun render(state: ViewState) {
        // An error only shows a message; the list below is still redrawn.
        state.error?.let { showErrorMessage(it.value.toString()) }
        val shown = state.mediaItemsAsync?.value
        // Null means the album list is showing; any value, even an empty list, means an album is
        // open.
        if (shown == null) {
            folders.folders.clear()
            folders.folders.addAll(state.albums)
            list.adapter = folders
            folders.notifyDataSetChanged()
        } else {
            photos.items = shown
            list.adapter = photos
            photos.notifyDataSetChanged()
        }
    }

    override fun loadThumbnails(items: List<MediaItem>, view: ImageView, type: ThumbnailType) {
        // An album shows its newest photo.
        items.firstOrNull()?.let { loader.load(it, view, null) }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (holder.state.value.mediaItemsAsync != null) {
            // Clearing the open album sends render back to the album list instead of leaving the
            // screen.
            holder.updateState { it.copy(mediaItemsAsync = null) }
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_picker, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.act_done) return super.onOptionsItemSelected(item)
        // The ticked photos come in tap order and may span several albums, because one
        // PhotoAdapter serves every album. With none ticked, RESULT_OK still returns an empty
        // list.
        val result = Intent().putParcelableArrayListExtra(PickImagesContract.EXTRA_IMAGES, ArrayList(photos.chosen))
        setResult(RESULT_OK, result)
        finish()
        return true
    }
}
