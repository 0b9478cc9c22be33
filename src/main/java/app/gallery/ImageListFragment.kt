/*
 * Shows the user's images in a grid, which ImagePresenter loads while this fragment reacts to its
 * progress, empty, error and loaded callbacks. onViewCreated starts a load and registers with the
 * default EventBus, and onDestroyView clears the binding and unregisters, so RefreshEvent and
 * StorageGrantedEvent cause reloads only while a view exists. Each callback works through the
 * nullable binding, so a callback that arrives after the view is gone does nothing. The first
 * loaded list builds the adapter, grid layout and spacing; later lists replace the adapter's data
 * only when their hash code differs.
 */
package app.gallery

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.ui.ImageGridAdapter
import app.layout.ImageFragmentBinding
import app.model.ImageFile
import app.model.RefreshEvent
import app.model.StorageGrantedEvent
import app.presenter.ImagePresenter
import app.selection.SelectionTracker
import app.storage.dpToPx
import app.storage.hideView
import app.storage.showView
import app.storage2.FileBrowserCallbacks
import app.storage2.GridSpacingDecoration
import base.AppActivity
import com.qualedex.photo.on.photo.R
import com.qualedex.photo.on.photo.ViewImageActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ImageListFragment : Fragment(), FileBrowserCallbacks, SelectionTracker {
    private val viewCache = mutableMapOf<Int, View>()
    private var binding: ImageFragmentBinding? = null
    companion object {
        const val DEFAULT_SPAN = 0
    }

    /**
     * Created on first use, which is the first loadImages call; the presenter receives this
     * fragment, which implements FileBrowserCallbacks.
     */
    private val viewModel: ImagePresenter by lazy {
        ImagePresenter(this@ImageListFragment)
    }

    /**
     * Like the other callbacks, this goes through binding, so it does nothing once onDestroyView
     * has set binding to null.
     */
    override fun onLoadStarted() {
        binding?.let { binding ->
            with(binding.progressBar as ContentLoadingProgressBar?) {
                this?.show()
            }
        }
    }

    override fun onLoadFinished() {
        binding?.let { binding ->
            with(binding.progressBar as ContentLoadingProgressBar?) {
                this?.hide()
            }
        }
    }

    override fun onEmpty() {
        binding?.let { binding ->
            with(binding.placeholder as TextView?) {
                this?.showView()
            }
        }
    }

    override fun onFilesLoaded(m: ArrayList<ImageFile>) {
        binding?.let { binding ->
            // The placeholder goes with any load; onEmpty brings it back for an empty one.
            with(binding.placeholder as TextView?) {
                this?.hideView()
            }
            with(binding.imageList as RecyclerView?) {
                this?.let { recycler ->
                    (recycler.adapter as? ImageGridAdapter).apply {
                        val grid = this
                        if (grid == null) {
                                with (recycler.context) {
                                    // The grid is built only when the RecyclerView's context is an
                                    // AppActivity; otherwise the list stays without an adapter.
                                    if (this is AppActivity) {
                                        // The item click handler casts the item to ImageFile and
                                        // the fragment's context to AppCompatActivity, then opens
                                        // ViewImageActivity with the file's path and request code
                                        // 70.
                                        val n = { item: Any ->
                                            val intent = Intent(this@ImageListFragment.context, ViewImageActivity::class.java)
                                            intent.putExtra("path",  (item as ImageFile).path)
                                            (this@ImageListFragment.context as AppCompatActivity).startActivityForResult(intent,70)

                                        }

                                        val adapter = ImageGridAdapter(this@with, m, this@ImageListFragment, n)

                                        // The column count follows the real display size:
                                        // 1920x1080 (x > y) gives 4 columns, 1080x1920 gives 2,
                                        // and equal sides also give 2.
                                        val manager = with(adapter) {
                                            val p = Point()
                                            activity.windowManager.defaultDisplay.getRealSize(p)
                                            if (p.x > p.y) {
                                                GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false)
                                            } else {
                                                GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false)
                                            }
                                        }
                                        recycler.layoutManager = manager
                                        // The decoration uses the manager's own span count, so the
                                        // gaps match the columns; 8 dp is converted to pixels for
                                        // the device.
                                        recycler.addItemDecoration(GridSpacingDecoration(manager.spanCount, 8.dpToPx(), false))
                                        recycler.adapter = adapter
                                    }
                                }
                            }
                        else if(m.hashCode() != grid.images.hashCode()){
                            grid.images = m
                            grid.notifyDataSetChanged()
                            grid.finishActionMode()
                        }
                    }
                }
            }
        }
    }

    /**
     * An error only hides the placeholder, so the grid keeps whatever it showed before.
     */
    override fun onError() {
        binding?.let { binding ->
            with(binding.placeholder as TextView?) {
                this?.hideView()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_image, container, false)
        // id tracks the current lookup's ID so that the exception message can name the missing
        // view.
        var id =  R.id.clp_screenshots
        val clpScreenshots =
            view.findViewById<ContentLoadingProgressBar>(R.id.clp_screenshots) ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(
                    id
                )}"
            )
        id = R.id.rv_image_list
        val rvImageList = view.findViewById<RecyclerView>(R.id.rv_image_list) ?: throw NullPointerException(
            "Missing required view with ID: ${view.resources.getResourceName(
                id
            )}"
        )
        id = R.id.tv_screenshots_placeholder
        val tvScreenshotsPlaceholder =
            view.findViewById<TextView>(R.id.tv_screenshots_placeholder) ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(
                    id
                )}"
            )

        // The root view is cast to RelativeLayout, so the layout's root must be one.
        binding = ImageFragmentBinding(view as RelativeLayout, clpScreenshots, rvImageList, tvScreenshotsPlaceholder)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // This pairs with the registration in onViewCreated, so events stop reaching the fragment
        // while it has no view, and the next onViewCreated can register again.
        EventBus.getDefault().unregister(this@ImageListFragment)
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadImages()
        // Registering is done after the first load starts. EventBus throws if the same subscriber
        // registers twice, which the unregister in onDestroyView prevents when the view is created
        // again.
        EventBus.getDefault().register(this@ImageListFragment)
    }

    /**
     * MAIN mode delivers the event on the main thread whatever thread posted it, so the reload's
     * view callbacks run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doRefresh(event: RefreshEvent) {
        loadImages()
    }

    /** A picture was saved or deleted in another screen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStorageGranted(event: StorageGrantedEvent) = loadImages()

    /**
     * requireContext throws if the fragment is not attached, so an event or call that arrives
     * after detaching fails here.
     */
    override fun loadImages() {
        viewModel.loadFiles(requireContext())
    }
}
