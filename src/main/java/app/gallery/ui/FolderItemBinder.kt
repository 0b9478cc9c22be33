/*
 * Binds one row of the folder picker list from a FileItemDir: its name, a detail line and an icon,
 * with both texts sized from the adapter's textSize. Directories show a pluralised child count
 * with the folder drawable. Files show a readable size and a Glide-loaded preview. For an APK that
 * preview is the app icon when the archive can be read, otherwise the path, and the file vector
 * drawable is the error image.
 */
package app.gallery.ui

import android.content.pm.PackageManager
import android.util.TypedValue
import android.view.View
import app.model.FileItemDir
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.qualedex.photo.on.photo.R
import com.qualedex.photo.on.photo.databinding.FolderPickerListBinding
import java.text.DecimalFormat
import kotlin.math.log10
import kotlin.math.pow

class FolderItemBinder(
    val adapter: FolderPickerAdapter,
    val item: FileItemDir
) : (View, Int) -> Unit {

    override fun invoke(view: View, pos: Int) {
        val binding = FolderPickerListBinding.bind(view)
        binding.tvListItemName.text = item.name
        binding.tvListItemName.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapter.textSize)
        binding.tvListItemDetails.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapter.textSize)

        if (item.isDirectory) {
            val children = item.childCount
            binding.tvListItemDetails.text =
                adapter.activity.resources.getQuantityString(R.plurals.items, children, children)
            binding.ivListItem.setImageDrawable(adapter.folderDrawable)
        } else {
            val fileSize = item.size
            // Sizes of zero or less print "0 B" directly, since log10 of them is not finite.
            binding.tvListItemDetails.text = if (fileSize <= 0) "0 B" else {
                val units = arrayOf("B", "kB", "MB", "GB", "TB")
                // digitGroups is the whole power of 1024 within the size. For 1536 bytes,
                // log10(1536)/log10(1024) ≈ 1.06 truncates to 1, so it prints 1536/1024 as "1.5
                // kB".
                val digitGroups = (log10(fileSize.toDouble()) / log10(1024.0)).toInt()
                DecimalFormat("#,##0.#").format(fileSize / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
            }
            val path = item.path
            val requestOptions =
                RequestOptions().centerCrop().error(adapter.fileVectorDrawable)
            // The .apk check ignores case; loadWith ends up as the icon Drawable or the path
            // string.
            val loadWith: Any = if (item.name.endsWith(".apk", true)) {
                // For APK files, load the app icon from the package archive instead.
                view.context.packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES)?.apply {
                    // Point the archive's ApplicationInfo at the file so its icon can be loaded.
                        applicationInfo.sourceDir = path
                        applicationInfo.publicSourceDir = path
                    }?.applicationInfo?.loadIcon(view.context.packageManager) ?: path
            } else path

            // Do not load image if the activity is finishing or is already finished.
            if (adapter.activity.isDestroyed || adapter.activity.isFinishing)
                return
            // Only a value whose text ends in .gif, in any case, loads as an animated GIF;
            // everything else loads as a bitmap with no transition.
            if (loadWith.toString().endsWith(".gif", true)) {
                Glide.with(adapter.activity).asGif().load(loadWith)
                    .apply(requestOptions).into(binding.ivListItem)
            } else {
                Glide.with(adapter.activity).asBitmap().load(loadWith)
                    .transition(GenericTransitionOptions.withNoTransition())
                    .apply(requestOptions).into(binding.ivListItem)
            }
        }
    }
}
