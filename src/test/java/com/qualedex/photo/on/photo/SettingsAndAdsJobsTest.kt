/*
 * Robolectric tests of the Settings tab, the remove-ads purchase, the ad consent form, and the
 * banner and interstitial ads, each starting from the app's launch. Billing is replaced by
 * assigning a FakeBillingClient to BillingManager.billClient, and the interstitial by putting a
 * RecordingAd into the global interstitialMaxAd, so that a test can choose when an ad is ready and
 * count its shows. Every started MainActivity controller is kept so that reset can destroy those
 * still alive, then clear the shared SKU list and interstitial and restore the SDK level; all of
 * these are static and would otherwise carry over into the next test.
 */
package com.qualedex.photo.on.photo

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import app.ads.BillingManager
import app.ads.FakeBillingClient
import app.ads.purchase
import app.gallery.ImageListFragment
import app.gallery.SettingsFragment
import app.gallery.ui.FolderPickerAdapter
import app.gallery.ui.ImageGridAdapter
import app.storage.adPrefs
import app.storage.getConsentStatus
import app.storage.interstitialMaxAd
import app.storage.recordAdShown
import app.storage.toDisplayPath
import app.storage2.waitUntil
import com.android.billingclient.api.SkuDetails
import com.applovin.mediation.ads.MaxInterstitialAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/** An interstitial that is ready when the test says and records its shows. */
class RecordingAd(activity: Activity) : MaxInterstitialAd("test", activity) {
    /**
     * Set by the test; isReady returns it.
     */
    var ready = false
    var shown = 0
    override fun isReady() = ready
    /**
     * Only counts the call; nothing is displayed.
     */
    override fun showAd() {
        shown++
    }
}

/** The Settings tab's entries, remove ads, consent and the ads, each from the app's start. */
@RunWith(RobolectricTestRunner::class)
class SettingsAndAdsJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every controller start makes is kept here, so reset can close any activity a test leaves
     * running.
     */
    private val started = mutableListOf<ActivityController<MainActivity>>()
    /**
     * Reads the stored purchase flag, false while it is unset.
     */
    private val isPro get() = app.adPrefs.getBoolean("IS_PRO", false)

    @After
    fun reset() {
        sdk(35)
        // Only activities not yet destroyed are paused, stopped and destroyed.
        started.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        (BillingManager.skuDetailsList as ArrayList).clear()
        interstitialMaxAd = null
    }

    private fun sdk(level: Int) = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", level)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The first start does the host's part; a later one starts MainActivity again. */
    private fun start(first: Boolean = true) =
        (if (first) startApp() else Robolectric.buildActivity(MainActivity::class.java).setup()).also { started += it }

    /** Taps the Settings tab and returns the preference screen it shows. */
    private fun settings(main: MainActivity): SettingsFragment.SettingsPreferenceFragment {
        main.binding.tabLayout.tabLayout.getTabAt(2)!!.select()
        idle()
        // The pager must have moved to the Settings page, position 2.
        assertEquals(2, main.binding.viewPager.currentItem)
        val page = main.supportFragmentManager.fragments.single { it is SettingsFragment }
        // The page adds its preference screen half a second after its view.
        waitUntil { page.childFragmentManager.fragments.isNotEmpty() }
        // Exactly one child fragment: the preference screen.
        return page.childFragmentManager.fragments.single() as SettingsFragment.SettingsPreferenceFragment
    }

    /**
     * The !! fails at once when no preference has that key.
     */
    private fun SettingsFragment.SettingsPreferenceFragment.pref(key: String) = findPreference<Preference>(key)!!

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.press(button: Int) {
        getButton(button).performClick()
        idle()
    }

    private fun restorePurchase() {
        // A billing client owning one purchase of remove_ads with token t; channelPremium queries
        // it and sets IS_PRO.
        BillingManager.billClient = FakeBillingClient(
            purchases = listOf(purchase("""{"productId":"remove_ads","purchaseToken":"t"}"""))
        )
        BillingManager.channelPremium {}
    }

    @Test
    fun themeSwitchesNightModeAtOnce() {
        val controller = start()
        val first = controller.get()
        val theme = settings(first).pref("DEFAULT_THEME") as ListPreference
        // The reset of the other test class leaves MODE_NIGHT_NO in place.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // As the list dialog does with a choice.
        if (theme.callChangeListener("2")) theme.value = "2"
        // The change listener applies the mode before the value is stored.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // The recreated Settings page shows one preference screen, past the page's half second.
        idle()
        // The controller now holds a new, recreated MainActivity.
        val page = controller.get().also { assertTrue(it !== first) }.supportFragmentManager.fragments
            .single { it is SettingsFragment }
        // 600 ms is past the page's 500 ms delay, so a second screen would have been added by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(1, page.childFragmentManager.fragments.size)
    }

    @Test
    fun saveFolderVolumesFromQAndThePickerBefore() {
        val volumes = settings(start().get()).pref("SAVE_DIRECTORY_Q_ABOVE") as ListPreference
        // The list is filled asynchronously, and the listener is set with it.
        waitUntil { volumes.onPreferenceChangeListener != null }
        // Here only the primary volume is listed, labelled with its free space.
        assertEquals(listOf("external_primary"), volumes.entryValues.map { it.toString() })
        assertTrue(volumes.entries.single().startsWith("Internal Storage\nFree space: "))

        // An older device: the app starts again there, with the storage permission granted.
        val mine = File(Environment.getExternalStorageDirectory(), "Mine").apply { mkdirs() }
        File(mine, "x.jpg").writeText("x")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Lowered before the second start, so MainActivity and its Settings page are built as on
        // an older device.
        sdk(28)
        val main = start(first = false).get()
        val screen = settings(main)
        // Before Q the save folder is chosen with the folder picker dialog.
        screen.pref("SAVE_DIRECTORY_OLD").performClick()
        val picker = dialog()
        val list = picker.findViewById<RecyclerView>(R.id.rv_filepicker)!!
        fun names() = (list.adapter as FolderPickerAdapter?)?.dirs?.map { it.name }
        waitUntil { names()?.contains("Mine") == true }

        // The create-folder dialog refuses an empty name (the toast is checked at 35, see rules).
        sdk(35)
        picker.findViewById<View>(R.id.fab_filepicker)!!.performClick()
        val create = dialog()
        create.findViewById<EditText>(R.id.folder_name)!!.setText("")
        create.press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast())
        // The create dialog is closed with its negative button before the SDK goes back to 28.
        create.press(AlertDialog.BUTTON_NEGATIVE)
        sdk(28)

        // Entering Mine must then list only x.jpg.
        list.findViewHolderForAdapterPosition(names()!!.indexOf("Mine"))!!.itemView.performClick()
        waitUntil { names() == listOf("x.jpg") }
        // OK closes the picker and stores Mine as the save folder.
        picker.press(AlertDialog.BUTTON_POSITIVE)
        assertFalse(picker.isShowing)
        // The summary shows the folder in its display form.
        assertEquals(main.toDisplayPath(mine.path), screen.pref("SAVE_DIRECTORY_OLD").summary)
        val history = main.supportFragmentManager.fragments.single { it is ImageListFragment }
        val grid = history.requireView().findViewById<RecyclerView>(R.id.rv_image_list)
        // The History then reads pictures from the new folder.
        waitUntil { (grid.adapter as ImageGridAdapter?)?.images?.map { it.path } == listOf(File(mine, "x.jpg").path) }
    }

    @Test
    fun removeAdsFromHomeAndSettingsThenRestore() {
        val controller = start()
        val main = controller.get()
        // Billing has answered unpaid at the start.
        assertTrue(app.adPrefs.contains("IS_PRO"))
        assertFalse(isPro)

        // A billing client with no SKUs: confirming the purchase only toasts try_again.
        BillingManager.billClient = FakeBillingClient()
        main.binding.btRemoveAds.performClick()
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(main.getString(R.string.try_again), ShadowToast.getTextOfLatestToast())

        // One in-app SKU for remove_ads, priced at 1000000 micros, which is 1 USD.
        val sku = SkuDetails(
            """{"productId":"remove_ads","type":"inapp","price":"$1","price_amount_micros":1000000,""" +
                """"price_currency_code":"USD","title":"t","description":"d"}"""
        )
        val store = FakeBillingClient(skus = listOf(sku))
        BillingManager.billClient = store
        val screen = settings(main)
        screen.pref("REMOVE_ADS").performClick()
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        // With the SKU present, confirming starts one purchase flow.
        assertEquals(1, store.launched)

        restorePurchase()
        assertTrue(isPro)
        // The banner hides as soon as IS_PRO is set.
        assertEquals(View.GONE, main.binding.adView.visibility)
        // The remove-ads buttons and the Settings entry hide only after the activity resumes.
        controller.pause().resume()
        assertEquals(View.GONE, main.binding.btRemoveAds.visibility)
        assertEquals(View.GONE, main.binding.btRemoveAds2.visibility)
        assertFalse(screen.pref("REMOVE_ADS").isVisible)
    }

    @Test
    fun consentAtStartAndAgainFromSettings() {
        val controller = start()
        val main = controller.get()
        // The consent status is unknown, so the consent service is asked and its form opens.
        val form = dialog()
        assertTrue(form.isShowing)
        // Item 1 stores NON_PERSONALIZED; item 0 below stores PERSONALIZED.
        form.listView.performItemClick(null, 1, 1)
        idle()
        assertEquals("NON_PERSONALIZED", getConsentStatus(main))

        val screen = settings(main)
        val again = screen.pref("ADS_PREFERENCES")
        assertTrue(again.isVisible)
        again.performClick()
        val second = dialog()
        // The Settings entry opens a new form, not the one from the start.
        assertTrue(second !== form && second.isShowing)
        second.listView.performItemClick(null, 0, 0)
        idle()
        assertEquals("PERSONALIZED", getConsentStatus(main))

        // Outside the EEA the entry is hidden.
        app.adPrefs.edit().putBoolean("IS_EEA", false).apply()
        // The entry's visibility is checked again on resume.
        controller.pause().resume()
        assertFalse(again.isVisible)
    }

    @Test
    fun aboutOpensTheAboutScreen() {
        val main = start().get()
        settings(main).pref("ABOUT").performClick()
        assertEquals(AboutAppActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun appearOnTopAsksForTheOverlayPermission() {
        // Without overlay permission the switch is shown and unchecked.
        ShadowSettings.setCanDrawOverlays(false)
        val main = start().get()
        val onTop = settings(main).pref("APPEAR_ON_TOP") as SwitchPreferenceCompat
        assertTrue(onTop.isVisible)
        assertFalse(onTop.isChecked)
        onTop.performClick()
        val asked = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.action)
        // The click opens the overlay permission screen for this app's package.
        assertEquals("package:${main.packageName}", asked.dataString)
    }

    @Test
    fun bannerAndInterstitial() {
        val controller = start()
        val main = controller.get()
        // The banner container has one view after start.
        assertEquals(1, main.binding.adView.childCount)
        // The start settles (the loading overlay, the Settings page's delayed screen).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val ad = RecordingAd(main)
        // The main screen shows this interstitial after an OK result for request 70.
        interstitialMaxAd = ad
        // The editor or viewer, started for result 70, comes back done.
        fun actionDone() {
            val intent = Intent(main, ViewImageActivity::class.java)
            main.startActivityForResult(intent, 70)
            shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null)
        }
        actionDone()
        // An ad that is not ready is skipped; once ready, each OK result shows it once.
        assertEquals(0, ad.shown)
        ad.ready = true
        actionDone()
        assertEquals(1, ad.shown)
        controller.pause().resume()

        restorePurchase()
        // Restoring the purchase hides the banner and clears the interstitial.
        assertEquals(View.GONE, main.bannerManager.adView.visibility)
        assertNull(interstitialMaxAd)
        interstitialMaxAd = ad
        actionDone()
        // Even with the ad put back, a paying user sees no interstitial: the count stays 1.
        assertEquals(1, ad.shown)
        controller.pause().resume().pause().stop().destroy()

        // Started again when the banner is due (last ad 16 minutes ago), but offline: no banner.
        recordAdShown(app, System.currentTimeMillis() - 16 * 60_000)
        val network = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network means no connection, so the new start adds no banner.
        shadowOf(network).setActiveNetworkInfo(null)
        assertEquals(0, start(first = false).get().binding.adView.childCount)
    }
}
