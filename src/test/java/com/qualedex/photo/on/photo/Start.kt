/*
 * Readies the host pieces before MainActivity exists, launches it and drains the main looper, so a
 * caller such as StartApp gets a settled activity from the returned controller's get().
 */
package com.qualedex.photo.on.photo

import android.os.Environment
import android.os.Looper
import android.os.UserHandle
import android.os.storage.StorageManager
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatDelegate
import media.MediaStoreProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.StorageVolumeBuilder
import org.robolectric.util.ReflectionHelpers

/**
 * Starts the app as the device would: the host's part (a media store and the primary storage
 * volume, which Robolectric lacks), then MainActivity. AppCompat recreates every activity it still
 * holds when the night mode changes; those that earlier tests left up lost their windows' queue with
 * the looper's reset, so it lets them go.
 */
fun startApp(): ActivityController<MainActivity> {
    val context = RuntimeEnvironment.getApplication()
    // Reaches AppCompat's private static delegate set by reflection, so a renamed field fails
    // here; it is emptied first, before launching can change the night mode.
    ReflectionHelpers.getStaticField<MutableCollection<*>>(AppCompatDelegate::class.java, "sActivityDelegates").clear()
    Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
    shadowOf(context.getSystemService(StorageManager::class.java)).addStorageVolume(
        StorageVolumeBuilder(
            "primary", Environment.getExternalStorageDirectory(), "Internal storage",
            UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED
        ).setIsPrimary(true).build()
    )
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    // Runs what launching posted to the main looper, such as the consent lookup's answer, so the
    // caller sees it already delivered.
    shadowOf(Looper.getMainLooper()).idle()
    return controller
}
