/*
 * Shows a layout with one button that lets the user pick images and then passes the chosen images
 * to ImageAdderActivity. A tap on the button launches the picker through ImagePickerLauncher,
 * which is given a PermissionHelper and an activity-result launcher. The result callback replaces
 * selectedImages and, if the result is not empty, starts the activity from the host activity with
 * request code 70. The binding exists only between onCreateView and onDestroyView, so the click
 * listener is set in onViewCreated, after the binding is created.
 */
package app.gallery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import app.picker.ImagePickerLauncher
import androidx.fragment.app.Fragment
import app.model.MediaItem
import app.permissions.PermissionHelper
import app.picker.PickImagesContract
import app.viewbinding.VideoFragmentBinding
import com.qualedex.photo.on.photo.ImageAdderActivity
import com.qualedex.photo.on.photo.R

class ImageAdderFragment : Fragment() {
    private val viewCache = mutableMapOf<Int, View>()
    private var binding: VideoFragmentBinding? = null
    private val selectedImages = ArrayList<MediaItem>()
    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Built as a property because registerForActivityResult must be called before the fragment
     * reaches the created state; calling it later throws.
     */
    private val imagePicker = ImagePickerLauncher(
        PermissionHelper(this),
        registerForActivityResult(PickImagesContract()) { images ->
            selectedImages.clear()
            // selectedImages is cleared first, so it holds only the latest pick and never adds to
            // an earlier one.
            selectedImages.addAll(images)
            activity?.let {
                if (images.isNotEmpty()) {
                    val intent = Intent(activity, ImageAdderActivity::class.java)
                    intent.putParcelableArrayListExtra("images", selectedImages)
                    // Started from the host activity, so the result for code 70 goes to the
                    // activity's onActivityResult, not to this fragment.
                    it.startActivityForResult(intent, 70)
                }
            }
        }
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_video, container, false)
        val id = R.id.fab
        // A missing button throws with the resource name instead of leaving a half-built binding.
        val fab = view.findViewById<Button?>(id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources
                .getResourceName(id))

        binding = VideoFragmentBinding(view as RelativeLayout, fab)
        return binding!!.root as RelativeLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context

        (binding?.fab as Button?)?.setOnClickListener {
            pickImages(context)
        }
    }

    private fun pickImages(context: Context) {
        imagePicker.launch(context)
    }
}
