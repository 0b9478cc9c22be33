/*
 * Builds a settings screen in two layers: SettingsFragment inflates a layout holding a FrameLayout
 * container, and half a second after its view exists it places the nested
 * SettingsPreferenceFragment into that container. The nested fragment loads its preferences from
 * an XML resource and attaches listeners and intents to the about, ad and overlay-permission
 * entries. It shows one of two save-directory preferences, depending on the Android version. On
 * newer versions it lists storage volumes with their free space, gathered on a background thread
 * and applied through runnables posted in order to the main Looper. While resumed it listens for
 * preference changes: a theme change switches night mode and may then show an interstitial ad, and
 * each resume recomputes which ad-related entries are visible.
 */
package app.gallery

import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.provider.MediaStore
import android.provider.Settings
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreferenceCompat
import app.ads.DeferredCallbackTask
import app.gallery.ui.SetCheckedItemRunnable
import app.storage.findChildViewById
import app.storage.getSaveDirectory
import app.storage.interstitialMaxAd
import app.storage.isAdsFree
import app.storage.isMOrAbove
import app.storage.isQOrAbove
import app.storage.prepareAdEnvironment
import app.storage.runOnBackgroundThread
import app.storage.toDisplayPath
import app.viewbinding.FragmentSettingBinding
import com.qualedex.photo.on.photo.AboutAppActivity
import com.qualedex.photo.on.photo.R
import listeners.RemoveAdsClickListener
import listeners.ResetValueRunnable
import listeners.SaveDirectoryClickListener
import java.io.File

/**
 * The outer fragment owns only the layout and its container; the preference UI lives in the child
 * fragment committed from onViewCreated.
 */
class SettingsFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists.
     */
    private var binding: FragmentSettingBinding? = null
    private val views: MutableMap<Int, View> = mutableMapOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching; the container is passed only so layout params resolve, and
        // the fragment manager adds the returned view itself.
        val rootView =inflater.inflate(R.layout.fragment_setting, container, false)
        // The layout must contain a FrameLayout with id fragment_settings. If it is absent, the
        // error names that resource id, so a broken layout fails at inflation instead of when the
        // child fragment is committed.
        val view = rootView.findChildViewById<FrameLayout>(R.id.fragment_settings) ?: run {
            val missingId = rootView.resources.getResourceName(R.id.fragment_settings)
            throw NullPointerException("Missing required view with ID: $missingId")
        }
        // The cast requires the layout's root to be a ConstraintLayout; any other root throws
        // ClassCastException here.
        val constraintLayout = rootView as ConstraintLayout
        this@SettingsFragment.binding = FragmentSettingBinding(constraintLayout, view)

        return constraintLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding and cached views lets the old view hierarchy be collected while the
        // fragment instance lives on, for example on the back stack.
        this.binding = null
        this.views.clear()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The preference screen is put into fragment_settings on the main thread half a second
        // after the view exists, if the fragment is still added by then. It replaces one restored
        // after a recreate, so a single screen shows. The state may be saved by then (the app was
        // left); a later restore posts its own screen, so that state is not needed.
        Handler(Looper.getMainLooper()).postDelayed(
            { if (isAdded) childFragmentManager.commit(allowStateLoss = true) { replace(R.id.fragment_settings, SettingsPreferenceFragment()) } },
            500L
        )
    }

    /**
     * Declared as a nested, not inner, class, so the fragment manager can recreate it with its
     * no-argument constructor after a restore.
     */
    class SettingsPreferenceFragment : androidx.preference.PreferenceFragmentCompat(),
        SharedPreferences.OnSharedPreferenceChangeListener {

        private val viewCache: MutableMap<Int, View> = mutableMapOf()

        /**
         * Every lookup below uses findPreference with ?.apply, so a key missing from
         * root_preferences is skipped without error.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            val context = this.requireContext()
            setPreferencesFromResource(R.xml.root_preferences, rootKey)

            // The host context must be an AppCompatActivity; it is passed to the click listeners
            // and used for the save-directory lookup.
            val mainActivity = context as AppCompatActivity

            // Assigning an intent makes a click on this entry start the about screen without any
            // click listener.
            findPreference<Preference>("ABOUT")?.apply {
                intent =
                    Intent(mainActivity, AboutAppActivity::class.java)
            }

            findPreference<Preference>(
                "REMOVE_ADS"
            )?.apply {
                // Both ad entries share the listener class and are told apart only by the number
                // passed with them; their visibility is set in onResume, not here.
                onPreferenceClickListener = RemoveAdsClickListener(
                    mainActivity, 7
                )
            }

            findPreference<Preference>(
                "ADS_PREFERENCES"
            )?.apply {
                onPreferenceClickListener = RemoveAdsClickListener(
                    mainActivity, 9
                )
            }

            // Only one of the two save-directory preferences is configured, chosen by isQOrAbove.
            // The other is hidden.
            findPreference<Preference>("SAVE_DIRECTORY_OLD")?.apply {
                if (!isQOrAbove()) {
                    this.setSummary(
                        mainActivity.toDisplayPath(
                            mainActivity.getSaveDirectory()
                        )
                    )
                    // The summary is set only here, from getSaveDirectory formatted by
                    // toDisplayPath; the listener is given this preference along with the
                    // activity.
                    onPreferenceClickListener = SaveDirectoryClickListener(this, mainActivity, 3)
                } else {
                    this.isVisible = false
                }
            }

            // Its entry values are MediaStore external volume names; the dialog's lists are
            // replaced once the background scan posts them.
            findPreference<ListPreference>("SAVE_DIRECTORY_Q_ABOVE")?.apply {
                if (isQOrAbove()) {
                    // Volume names and free space are collected off the main thread
                    runOnBackgroundThread {
                        // Checks that the fragment is still attached before requireContext, which
                        // throws on a detached fragment.
                        if (this@SettingsPreferenceFragment.context != null) {
                            val externalVolumeNames =
                                MediaStore.getExternalVolumeNames(requireContext())
                            val volumesCount = externalVolumeNames.size
                            val entries = mutableListOf<CharSequence>()
                            val entryValues = mutableListOf<CharSequence>()

                            // Entries and entryValues are built in the same order, so index i in
                            // one matches index i in the other. For volume names [a, b] the lists
                            // become ["Internal Storage\nFree space: …", "SD Card (b)\nFree space:
                            // …"] and [a, b].
                            for (i in 0 until volumesCount) {
                                if (i == 0) {
                                    // The free-space text is looked up by the same index i in
                                    // StorageManager's volume list; if no context is returned, an
                                    // empty string leaves only the label line.
                                    val freeSpace =
                                        this.context?.let { activity ->
                                            "Free space: " + this@SettingsPreferenceFragment.formatFreeSpace(
                                                activity, i
                                            )
                                        }
                                            ?: ""
                                    entries.add("Internal Storage\n$freeSpace")
                                    entryValues.add(externalVolumeNames.elementAt(
                                        i
                                    ))
                                } else {
                                    val volumeName = externalVolumeNames.elementAt(i)
                                    val freeSpace2 =
                                        this.context?.let { activity ->
                                            "Free space: " + this@SettingsPreferenceFragment.formatFreeSpace(
                                                activity, i
                                            )
                                        }
                                            ?: ""
                                    val newl = "SD Card ($volumeName)\n$freeSpace2"
                                    entries.add(newl)
                                    entryValues.add(externalVolumeNames.elementAt(
                                        i
                                    ))
                                }
                            }

                            // The lists are handed to the preference on the main thread, where
                            // it reads them.
                            Handler(Looper.getMainLooper()).post {
                                // Both arrays are assigned in one runnable, so the dialog never
                                // pairs entries with values from different scans.
                                this.entries = entries.toTypedArray()
                                this.entryValues = entryValues.toTypedArray()
                            }

                            // A stored value that is not among the current volume names, such as a
                            // removed card, is handled by ResetValueRunnable. Otherwise its index
                            // is posted as the checked item. All the runnables go to the main
                            // Looper and run in posting order.
                            if (!entryValues.contains(this.value)) {
                                Handler(Looper.getMainLooper()).post(
                                    ResetValueRunnable(this, entryValues, 3)
                                )
                            } else {
                                // indexOf gives the position of the stored value; for example,
                                // value b in [a, b] gives 1, which matches the entry label at the
                                // same index.
                                val checkedIndex = entryValues.indexOf(this.value)
                                Handler(Looper.getMainLooper()).post(
                                    SetCheckedItemRunnable(this, entries, checkedIndex, 1)
                                )
                            }
                            // Posted last, so it runs after the entries and the checked item or
                            // reset have been applied.
                            Handler(Looper.getMainLooper()).post(
                                DeferredCallbackTask(this, entryValues, entries, 1)
                            )
                        }
                    }
                } else {
                    this.isVisible = false
                }
            }
            // Only on API 23 and above is the switch configured, mirroring
            // Settings.canDrawOverlays, and once the permission is held the entry is hidden. Both
            // checks run only at creation, so a grant made while this screen stays open does not
            // hide it.
            findPreference<SwitchPreferenceCompat>("APPEAR_ON_TOP")?.apply {
                if (isMOrAbove()) {
                    this.isChecked = Settings.canDrawOverlays(requireContext())
                    if (Settings.canDrawOverlays(requireContext())) {
                        this.isVisible = false
                    }
                    // Unlike the other listeners, this one is given the fragment rather than the
                    // activity.
                    onPreferenceClickListener = RemoveAdsClickListener(
                        this@SettingsPreferenceFragment, 10
                    )
                } else {
                    this.isVisible = false
                }
            }
        }

        /**
         * Returns a size string from Formatter.formatFileSize. The primary volume's free bytes
         * come from StorageStatsManager for the default storage UUID. Other volumes are measured
         * with File.freeSpace on their resolved path, and an unresolved path gives 0, formatted as
         * a zero size.
         */
        private fun formatFreeSpace(context: Context, volumeIndex: Int): String {
            val sm = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            val storageVolumes = sm.storageVolumes
            val mStatsManager =
                context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
            // An index past the end of storageVolumes throws IndexOutOfBoundsException.
            val volume = storageVolumes[volumeIndex]

            val volumePath = getVolumePath(volume, context)

            val freeSpace: Long =
                if (volume.isPrimary) {
                    mStatsManager.getFreeBytes(StorageManager.UUID_DEFAULT)
                } else if (volumePath != null) {
                    File(volumePath).freeSpace
                } else {
                    0L
                }
            return Formatter.formatFileSize(context, freeSpace)
        }

        // Falls back to hidden getters, the app's external dirs and finally the parcel layout
        private fun getVolumePath(volume: StorageVolume, context: Context): String? {
            // On API 30 and above StorageVolume.getDirectory is used. It can return null, for
            // example for an unmounted volume, in which case the fallbacks below still run.
            val directoryPath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                volume.directory?.absolutePath
            } else {
                null
            }
            val volumePath = directoryPath ?: try {
                // getPath and getPathFile are looked up by reflection; any exception, including a
                // missing method or a failed cast, moves on to the next fallback.
                volume.javaClass.getMethod("getPath").invoke(volume) as String
            } catch (e: Exception) {
                try {
                    (volume.javaClass.getMethod("getPathFile").invoke(volume) as File).absolutePath
                } catch (e2: Exception) {
                    var resolvedPath: String? = null
                    var volumeFound = false
                    val externalVolumeDirs = context.getExternalFilesDirs(null)
                    // Each app-specific external files dir is matched to its volume. For the dir
                    // on this volume, the loop climbs parents while they still belong to the same
                    // volume and stops at the last dir that does, which becomes the path. For
                    // example, a files dir under /storage/emulated/0 ends at /storage/emulated/0
                    // if /storage/emulated maps to no volume. A dir with no parent is taken as it
                    // is.
                    for (volumeDir in externalVolumeDirs) {
                        val sm = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
                        val sv: StorageVolume? = sm.getStorageVolume(volumeDir)
                        if (sv != null && sv == volume) {
                            var currentDir = volumeDir
                            while (true) {
                                val parent = currentDir.parentFile
                                if (parent == null) {
                                    resolvedPath = currentDir.absolutePath
                                    break
                                }
                                val nextSv = sm.getStorageVolume(parent)
                                if (nextSv == null) {
                                    resolvedPath = currentDir.absolutePath
                                    break
                                } else if (nextSv != volume) {
                                    resolvedPath = currentDir.absolutePath
                                    break
                                } else {
                                    currentDir = parent
                                }
                            }
                            // Only the first matching dir is used; volumeFound stays false when no
                            // app-specific dir lies on this volume.
                            volumeFound = true
                            break
                        }
                    }
                    if (!volumeFound) {
                        // As a last resort the volume is written to a Parcel, the first string is
                        // skipped and the second is read as the path. This depends on the order in
                        // which StorageVolume writes its fields, and any exception leaves
                        // resolvedPath null.
                        try {
                            val parcelRead = Parcel.obtain()
                            volume.writeToParcel(parcelRead, 0)
                            parcelRead.setDataPosition(0)
                            parcelRead.readString()
                            resolvedPath = parcelRead.readString()
                        } catch (e3: Exception) {
                        }
                    }
                    // Null when every fallback failed; formatFreeSpace then reports zero for a
                    // non-primary volume.
                    resolvedPath
                }
            }
            return volumePath
        }

        /**
         * Unregistered before super.onPause, mirroring the registration in onResume, so theme
         * changes are handled only while this screen is resumed.
         */
        override fun onPause() {
            this.preferenceManager.sharedPreferences?.apply {
                this.unregisterOnSharedPreferenceChangeListener(this@SettingsPreferenceFragment)
            }
            super.onPause()
        }

        override fun onResume() {
            super.onResume()
            this.preferenceManager.sharedPreferences?.apply {
                this.registerOnSharedPreferenceChangeListener(this@SettingsPreferenceFragment)
            }

            // Recomputed on every resume, so a change to the ads-free state made elsewhere shows
            // on return without recreating the screen.
            findPreference<Preference>("REMOVE_ADS")?.apply {
                this.isVisible = !isAdsFree(requireContext())
            }
            findPreference<Preference>("ADS_PREFERENCES")?.apply {
                // Shown only when IS_EEA is true and the user is not ads free; a missing IS_EEA
                // counts as false.
                var visible = false
                if (androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireContext())
                        .getBoolean("IS_EEA", false)
                ) {
                    if (!isAdsFree(requireContext())) {
                        visible = true
                    }
                }
                this.isVisible = visible
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
            this.viewCache.clear()
        }

        override fun onSharedPreferenceChanged(
            sharedPreferences: SharedPreferences?,
            key: String?
        ) {
            // Only DEFAULT_THEME is handled; changes to any other key are ignored.
            if (key == "DEFAULT_THEME") {
                // Values map as follows: "1" gives MODE_NIGHT_NO, "-1" or a missing key gives
                // follow-system, and any other string gives MODE_NIGHT_YES. A null result also
                // selects MODE_NIGHT_YES.
                val default = sharedPreferences?.getString(key, "-1")
                if (default != null) {
                    when (default) {
                        "1" -> {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                        }
                        "-1" -> {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                        }
                        else -> {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                        }
                    }
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                }
                // Context is null once the fragment is detached; the night mode has still been
                // applied, but no ad is considered.
                val mainActivity = context

                if (mainActivity != null) {
                    // prepareAdEnvironment runs before interstitialMaxAd is read. The ad is shown
                    // only if it exists, is ready and the user is not ads free, so nothing waits
                    // for an ad to load.
                    prepareAdEnvironment(mainActivity)
                    val ad = interstitialMaxAd

                    if (ad != null) {
                        if (!isAdsFree(mainActivity)) {
                            if (ad.isReady()) {
                                ad.showAd()
                            }
                        }
                    }
                }
            }
        }

        companion object {
            const val DEFAULT_ID = 0
        }
    }

    companion object {
        const val DEFAULT_ID = 0
    }
}
