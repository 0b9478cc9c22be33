/*
 * Opens the settings screen on a real activity and checks its preferences: the theme list, the
 * folder picker before Q, the volume list from Q, the ad entries and the about link. open attaches
 * the outer fragment and idles the main looper so the inner preference fragment exists before
 * screen is set, and every pref lookup depends on that order. The activity and the storage shadow
 * are fields, so each test gets fresh ones, with the primary volume already added.
 */
package app.gallery

import android.os.Build
import android.os.Environment
import android.os.Looper
import android.os.UserHandle
import android.os.storage.StorageManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import app.model.RefreshEvent
import app.storage.adPrefs
import app.storage.getAppStoragePath
import app.storage.toDisplayPath
import app.storage2.waitUntil
import base.AppActivity
import com.qualedex.photo.on.photo.AboutAppActivity
import com.qualedex.photo.on.photo.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.StorageVolumeBuilder
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val controller = Robolectric.buildActivity(AppActivity::class.java).setup()
    private val activity = controller.get()
    private lateinit var screen: SettingsFragment.SettingsPreferenceFragment
    /**
     * Counted only while the test is registered on the default EventBus, which only
     * beforeQTheChosenFolderIsStored does.
     */
    private var refreshes = 0
    private val storage = shadowOf(activity.getSystemService(StorageManager::class.java))
    private val user = UserHandle.getUserHandleForUid(0)

    init {
        // Every device has its primary volume, which the volume list of SAVE_DIRECTORY_Q_ABOVE starts with.
        storage.addStorageVolume(
            StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(), "Internal", user, "mounted")
                .setIsPrimary(true).build()
        )
    }

    @Subscribe
    fun onRefresh(event: RefreshEvent) {
        refreshes++
    }

    /**
     * Moves the main looper's clock forward and runs whatever falls due, for steps posted with a
     * delay.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun open() {
        val settings = SettingsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, settings).commitNow()
        idleFor(500)
        // single() throws unless exactly one child fragment has been added.
        screen = settings.childFragmentManager.fragments.single() as SettingsFragment.SettingsPreferenceFragment
    }

    private fun pref(key: String) = screen.findPreference<Preference>(key)!!

    @Test
    fun themeSwitchesNightMode() {
        open()
        val theme = pref("DEFAULT_THEME") as ListPreference
        // The list values map to night modes as 2 to yes, 1 to no and -1 to follow the system, and
        // each assignment must take effect at once.
        for ((value, mode) in listOf(
            "2" to AppCompatDelegate.MODE_NIGHT_YES, "1" to AppCompatDelegate.MODE_NIGHT_NO,
            "-1" to AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        )) {
            theme.value = value
            assertEquals(mode, AppCompatDelegate.getDefaultNightMode())
        }
    }

    @Test
    fun beforeQTheChosenFolderIsStored() {
        // At SDK 28 the volume list is hidden and the folder picker is shown instead.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        EventBus.getDefault().register(this)
        try {
            open()
            assertFalse(pref("SAVE_DIRECTORY_Q_ABOVE").isVisible)
            val old = pref("SAVE_DIRECTORY_OLD")
            val before = old.summary
            old.performClick()
            // The default save folder does not exist yet, so the picker starts at the storage root.
            val chosen = Environment.getExternalStorageDirectory().path
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Pressing positive accepts the folder shown, the storage root, and stores it as the
            // save path.
            assertEquals(chosen, activity.getAppStoragePath())
            assertEquals(activity.toDisplayPath(chosen), old.summary)
            assertTrue(before != old.summary)
            // The refresh event is counted only after the clock has moved on, and one choice must
            // send exactly one event.
            idleFor(750)
            assertEquals(1, refreshes)
        } finally {
            // The default EventBus and the SDK field outlive the test, so both are restored even
            // when an assertion fails.
            EventBus.getDefault().unregister(this)
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun fromQTheVolumesAreListedAndAGoneOneIsReset() {
        val sd = File(activity.cacheDir, "sdcard").apply { mkdirs() }
        storage.addStorageVolume(
            StorageVolumeBuilder("sd", sd, "SD", user, "mounted").setIsPrimary(false).setIsRemovable(true)
                .setFsUuid("1234-ABCD").build()
        )
        // The stored name matches no mounted volume, so on open the choice falls back to the
        // primary volume, as the value check below shows.
        activity.adPrefs.edit().putString("SAVE_DIRECTORY_Q_ABOVE", "dead-beef").apply()
        open()
        assertFalse(pref("SAVE_DIRECTORY_OLD").isVisible)
        val volumes = pref("SAVE_DIRECTORY_Q_ABOVE") as ListPreference
        waitUntil { volumes.onPreferenceChangeListener != null }
        // Volume names come in volume order, primary first, with the card's file system id in
        // lower case. Each label ends with the free space, so only its start is compared.
        assertEquals(listOf("external_primary", "1234-abcd"), volumes.entryValues.map { it.toString() })
        val labels = volumes.entries.map { it.toString() }
        assertTrue(labels[0].startsWith("Internal Storage\nFree space: "))
        assertTrue(labels[1].startsWith("SD Card (1234-abcd)\nFree space: "))
        assertEquals("external_primary", volumes.value)
        assertEquals(labels[0], volumes.summary)
        // callChangeListener runs only the listener and writes no value, so the new summary shows
        // that the listener updates it.
        assertTrue(volumes.callChangeListener("1234-abcd"))
        assertEquals(labels[1], volumes.summary)
    }

    @Test
    fun adEntriesFollowPremiumAndEea() {
        // Visibility follows two flags. With IS_PRO set, both entries hide; otherwise remove-ads
        // shows, and the ad preferences show only when IS_EEA is set.
        activity.adPrefs.edit().putBoolean("IS_EEA", true).apply()
        open()
        assertTrue(pref("REMOVE_ADS").isVisible)
        assertTrue(pref("ADS_PREFERENCES").isVisible)
        pref("REMOVE_ADS").performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        activity.adPrefs.edit().putBoolean("IS_PRO", true).apply()
        // The flags are read again on resume, so pausing and resuming makes the screen pick up the
        // new values.
        controller.pause().resume()
        assertFalse(pref("REMOVE_ADS").isVisible)
        assertFalse(pref("ADS_PREFERENCES").isVisible)

        activity.adPrefs.edit().putBoolean("IS_PRO", false).putBoolean("IS_EEA", false).apply()
        controller.pause().resume()
        assertTrue(pref("REMOVE_ADS").isVisible)
        assertFalse(pref("ADS_PREFERENCES").isVisible)
    }

    @Test
    fun appearOnTopHiddenOnceGranted() {
        // The ungranted switch and its click are tested in
        // SettingsAndAdsJobsTest.appearOnTopAsksForTheOverlayPermission.
        ShadowSettings.setCanDrawOverlays(true)
        open()
        val granted = pref("APPEAR_ON_TOP") as SwitchPreferenceCompat
        assertTrue(granted.isChecked)
        assertFalse(granted.isVisible)
    }

    @Test
    fun aboutOpensTheAboutScreen() {
        open()
        pref("ABOUT").performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(AboutAppActivity::class.java.name, intent.component!!.className)
        // The started intent is fed to a real about activity to check the text it shows.
        val about = Robolectric.buildActivity(AboutAppActivity::class.java, intent).setup().get()
        assertEquals("Photo on Photo\nVersion 1.0", about.findViewById<TextView>(R.id.tv_about).text.toString())
    }
}
