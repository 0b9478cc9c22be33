/*
 * Hosts the app's main screen. It sets the theme and navigation-bar appearance, sizes the tab bar,
 * wires the banner ad, interstitial ad, billing and an EventBus subscription, then asks for
 * storage access before it builds the three-tab pager. Storage access goes through
 * requestStoragePermission: on Q and above it builds the tabs at once, and below Q it routes the
 * runtime permission answer back through permissionCallback in onRequestPermissionsResult.
 * onActivityResult posts StorageGrantedEvent for request 70, and it validates, persists and
 * reports an SD-card tree selection through SdCardPermission.callback. The lifecycle methods keep
 * ad refresh and ad-shown records in step, and the tab listener methods keep icon tints in step.
 */
package com.qualedex.photo.on.photo

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import android.widget.FrameLayout

import androidx.preference.PreferenceManager

import app.ads.AdLoadedEvent
import app.ads.BannerAdManager
import app.ads.BillingManager
import app.ads.InterstitialAdListener
import app.filter.ButtonClickListener
import app.filter.PermissionRequestAction
import app.filter.SnackbarPreDrawListener
import app.gallery.ui.TabPagerAdapter
import app.model.StorageGrantedEvent
import app.storage.*
import app.permissions.SdCardPermission

import base.AppActivity
import androidx.appcompat.app.AppCompatDelegate

import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import com.google.android.material.snackbar.Snackbar

import androidx.core.content.ContextCompat

import com.qualedex.photo.on.photo.databinding.ActivityMainBinding

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import java.util.regex.Pattern

import listeners.PromptListener

import org.greenrobot.eventbus.ThreadMode

import androidx.core.app.ActivityCompat

import prompt.PromptDialog

import listeners.RemoveAdsClickListener

import com.google.android.material.tabs.TabLayout

class MainActivity : AppActivity(), TabLayout.OnTabSelectedListener {

    /**
     * Assigned in onCreate before super.onCreate runs. onPause and onDestroy read its activity and
     * adView, so it must exist before either of them runs.
     */
    lateinit var bannerManager: BannerAdManager

    companion object {
        @JvmField
        val initialPage = 0
    }

    lateinit var binding: ActivityMainBinding

    /**
     * EventBus calls this on the main thread while the activity is registered, from onCreate until
     * onDestroy. It can hide the buffer overlay sooner than the delayed hide in onCreate. Any
     * exception is swallowed, so a missing view cannot crash the handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun adsLoaded(event: AdLoadedEvent) {
        try {
            val buffer = findViewById<FrameLayout>(R.id.buffer_view)
            if (buffer != null && buffer.visibility == View.VISIBLE) {
                buffer.makeInvisible()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * requestStoragePermission sets this just before it asks for the permission, and
     * onRequestPermissionsResult calls it with whether the first result was granted. While it is
     * null, a permission answer is dropped.
     */
    var permissionCallback: ((Boolean) -> Unit)? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only RESULT_OK posts the event. The interstitial is shown only when the user is not
            // ads-free and the ad has finished loading.
            70 -> {
                if (resultCode == RESULT_OK) {
                    EventBus.getDefault().post(StorageGrantedEvent())
                    recordAdShown(this)
                    interstitialMaxAd?.let { ad ->
                        if (!isAdsFree(this) && ad.isReady) ad.showAd()
                    }
                }
            }
            SDCARD_PERMISSION_REQUEST -> {
                // Takes characters 9 up to 18 of the stored tree URI, which is nine characters,
                // the same length as the four-dash-four pattern below. A stored URI shorter than
                // 18 characters throws, and the fragment falls back to empty, which skips the path
                // check.
                val sdCardPath: String = try {
                    sdCardTreeUri.substring(9, 18)
                } catch (e: Exception) {
                    reportException(e)
                    ""
                }

                val sdCardPathRegex = Pattern.compile("^[A-Za-z0-9]{4}-[A-Za-z0-9]{4}$")

                if (resultCode == RESULT_OK && data != null && data.data != null) {
                    // Starts as true, so an empty or malformed stored fragment does not block the
                    // selection. Only a well-formed fragment must appear in the returned URI; for
                    // example, "1A2B-3C4D" requires the picked URI string to contain "1A2B-3C4D".
                    var matchesPath = true
                    if (sdCardPath.isNotEmpty() && sdCardPathRegex.matcher(sdCardPath).matches()) {
                        matchesPath = sdCardPathRegex.matcher(sdCardPath).matches()
                                && data.dataString!!.contains(sdCardPath)
                    }

                    val treeUri = data.data!!
                    // Only the root of a non-primary external storage volume is accepted
                    var isSdCardRoot = false
                    // Accepts only document IDs that end with ':', which marks a volume root, and
                    // rejects IDs containing "primary". For example, "1A2B-3C4D:" passes,
                    // "primary:" fails, and "1A2B-3C4D:DCIM" fails because it does not end with
                    // ':'.
                    if ("com.android.externalstorage.documents" == treeUri.authority
                        && DocumentsContract.getTreeDocumentId(treeUri).endsWith(":")
                    ) {
                        val isPrimary = if ("com.android.externalstorage.documents" == treeUri.authority)
                            DocumentsContract.getTreeDocumentId(treeUri).contains("primary")
                        else false
                        isSdCardRoot = !isPrimary
                    }

                    if (isSdCardRoot && matchesPath) {
                        val sdCardUri = data.data!!
                        // The saved URI and the persisted read/write grant outlive this process.
                        // The callback is cleared after success, so it fires only once for this
                        // selection.
                        saveSdCardTreeUri(sdCardUri.toString())
                        contentResolver.takePersistableUriPermission(
                            sdCardUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        )
                        SdCardPermission.callback?.invoke(true)
                        SdCardPermission.callback = null
                    } else {
                        // Reopens the picker with the same request code, so this branch repeats
                        // until a valid root is picked or the picker is cancelled. On cancel, the
                        // callback gets false and is left set.
                        showToastFromResource(R.string.wrong_root_selected_sd)
                        startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), requestCode)
                    }
                } else {
                    SdCardPermission.callback?.invoke(false)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Computed before super.onCreate because the banner manager is built with it, and it
        // decides whether the banner starts enabled.
        val adDue = isAdDue(adPrefs, 15)
        bannerManager = BannerAdManager(
            activity = this,
            placement = "",
            adUnitId = "YOUR_MAX_BANNER_AD_UNIT_ID",
            bannerEnabled = adDue,
            interstitialEnabled = true
        )
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val p = PreferenceManager.getDefaultSharedPreferences(this)
        // Parses the stored theme string to an int for the default night mode, falling back to "1"
        // when the key is absent.
        AppCompatDelegate.setDefaultNightMode(p.getString("DEFAULT_THEME", "1")!!.toInt())

        // Requests light navigation-bar icons only when not in night mode. R and above use the
        // insets controller, O through Q use the system UI flag, and older versions keep the
        // default.
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {}
            else -> {
                if (isROrAbove()) {
                    @Suppress("DEPRECATION") window.insetsController?.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                    )
                } else if (isOreoOrAbove()) {
                    @Suppress("DEPRECATION") window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                }
            }
        }
        // Grows the tab bar by the top of the visible display frame. For example, a 56px height
        // with r.top of 63 becomes 119px. The layout params object is changed in place.
        val params = binding.tabLayout.layoutParams as ViewGroup.MarginLayoutParams
        val statusHeight = params.height
        val r = Rect()
        window.decorView.getWindowVisibleDisplayFrame(r)
        params.height = statusHeight + r.top

        BillingManager.setupWith(this, RemoveAdsClickListener(this, 7))
        BillingManager.channelPremium {}
        EventBus.getDefault().register(this)
        // 50dp converted to pixels is passed as the last of the four offsets given to attachTo.
        val adHeight = 50.dpToPx()
        bannerManager.attachTo(
            binding.adView,
            binding.viewPager, 0, 0, 0, adHeight
        )
        // The overlay covers the screen at start. It stays up for the delay only on a fresh launch
        // with a connected network and no ads-free status; otherwise it hides at once. The delay
        // is 2500 ms when the country code is "UNKNOWN" and 1700 ms otherwise.
        val bufferView = findViewById<FrameLayout>(R.id.buffer_view)
        bufferView.showView()
        val maxDelay =  if (getCountryCode(this).equals("UNKNOWN", ignoreCase = true)) 2500L else 1700L
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        if (!isAdsFree(this) && isNetworkAvailable(this)
            && savedInstanceState == null && activeNetwork != null && activeNetwork.isConnected
        ) {
            Handler(Looper.getMainLooper()).postDelayed({
                bufferView.makeInvisible()
            }, maxDelay)
        } else bufferView.makeInvisible()

        binding.btRemoveAds.setOnClickListener(ButtonClickListener(this, 0))
        binding.btRemoveAds2.setOnClickListener(ButtonClickListener(this, 0))

        // Runs last, so the tabs are built after the binding, billing and ads are set up.
        requestStoragePermission()
    }

    override fun onDestroy() {
        BillingManager.endConnection()
        recordAdShown(bannerManager.activity)
        val adView = bannerManager.adView
        // Destroys the banner view only while it is still attached to a parent.
        if (adView.parent != null) adView.destroy()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onPause() {
        // Auto-refresh stops while paused, and onResume re-evaluates it through updateAutoRefresh.
        if (!isAdsFree(bannerManager.activity)) {
            recordAdShown(bannerManager.activity)
            bannerManager.adView.stopAutoRefresh()
        }
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, perms: Array<String>, results: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, perms, results)
        // Only request code 13, the one requestStoragePermission uses, is handled. An empty
        // results array, as from an interrupted dialog, leaves the callback uncalled.
        if (requestCode == 13 && results.isNotEmpty()) {
            permissionCallback?.invoke(results[0] == PackageManager.PERMISSION_GRANTED)
        }
    }

    override fun onResume() {
        super.onResume()
        bannerManager.updateAutoRefresh(isAdDue(adPrefs, 15))
        // Checked on every resume, so a purchase made during the session hides both buttons when
        // the user returns.
        if (isAdsFree(this)) {
            binding.btRemoveAds.hideView()
            binding.btRemoveAds2.hideView()
        }
    }

    override fun onStart() {
        super.onStart()
        // Interstitial preloading happens only on API 31 and above, and only when the user is not
        // ads-free, the network is up and an ad is due. The ad object is created once and reused
        // afterwards, and it is reloaded whenever it is not ready.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!isAdsFree(this) && isNetworkAvailable(this) && isAdDue(adPrefs, 15)) {
                interstitialPending = false
                recordAdShown(this)
                if (AppLovinSdk.getInstance(this).isInitialized
                    && "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID".isNotEmpty()
                ) {
                    val ad = interstitialMaxAd
                    if (ad == null) {
                        val newAd = MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", this)
                        newAd.setListener(InterstitialAdListener(this))
                        newAd.loadAd()
                        interstitialMaxAd = newAd
                    } else if (!ad.isReady) {
                        ad.loadAd()
                    }
                }
            }
        }
    }

    fun requestStoragePermission() {
        // On Q and above no WRITE_EXTERNAL_STORAGE request is made. Below Q, a granted permission
        // builds the tabs, and a denial shows an indefinite snackbar with an Allow action.
        if (isQOrAbove()) {
            setupTabs()
        } else {
            val showSnackbar: (Boolean) -> Unit = { granted ->
                if (granted) {
                    setupTabs()
                } else {
                    val snackbar = Snackbar.make(
                        binding.layoutMain, getString(R.string.permission_denied),
                        Snackbar.LENGTH_INDEFINITE
                    )
                    snackbar.setAction(getString(R.string.allow), PermissionRequestAction(this, 1))
                    val snackbarView = snackbar.view
                    snackbar.show()
                    snackbarView.viewTreeObserver.addOnPreDrawListener(SnackbarPreDrawListener(snackbarView))
                }
            }
            // Cleared first, so a callback left by an earlier call cannot fire. It is set again
            // only when a request is actually sent.
            permissionCallback = null
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                showSnackbar(true)
            } else {
                permissionCallback = showSnackbar
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 13)
            }
        }
    }

    fun setupTabs() {
        // Shows the prompt dialog on every call, with a threshold of 4 and 3 sessions.
        PromptDialog(
            this, PromptDialog.Builder(this).apply {
                threshold = 4f
                sessions = 3
                listener = PromptListener.DEFAULT
            }
        ).show()
        binding.viewPager.adapter = TabPagerAdapter(supportFragmentManager)
        // A limit of 2 keeps two pages on each side alive, so all three tab pages stay in memory.
        binding.viewPager.offscreenPageLimit = 2
        val playTabLayout = binding.tabLayout
        playTabLayout.setColors(intArrayOf(R.color.blue, R.color.orange, R.color.green))
        playTabLayout.tabLayout.setupWithViewPager(binding.viewPager)
        playTabLayout.tabLayout.setSelectedTabIndicatorHeight(7)
        playTabLayout.tabLayout.setSelectedTabIndicatorColor(
            playTabLayout.tabLayout.resources.getColor(R.color.defaultTextColor)
        )
        playTabLayout.tabLayout.addOnTabSelectedListener(this)
        playTabLayout.tabLayout.setTabMode(TabLayout.MODE_FIXED)
        playTabLayout.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL)
        playTabLayout.tabLayout.setTabTextColors(
            ContextCompat.getColor(this, R.color.black), Color.WHITE
        )
        // Icons are set after setupWithViewPager has created the tabs. The safe call skips any
        // missing index.
        playTabLayout.tabLayout.getTabAt(0)?.setIcon(R.drawable.ic_home)
        playTabLayout.tabLayout.getTabAt(1)?.setIcon(R.drawable.ic_history)
        playTabLayout.tabLayout.getTabAt(2)?.setIcon(R.drawable.ic_settings_white)

        // Sets the initial tints: the current page's icon is white and the others are black. After
        // that, onTabSelected and onTabUnselected keep the tints in step.
        val pagerAdapter = binding.viewPager.adapter as TabPagerAdapter
        val tabs = (0..2).map { playTabLayout.tabLayout.getTabAt(it) }
        val tabDrawables = tabs.map { it?.icon }
        tabDrawables.forEachIndexed { index, drawable ->
            if (index == binding.viewPager.currentItem) {
                drawable?.setColorFilter(
                    ContextCompat.getColor(
                        this, R.color.white
                    ), PorterDuff.Mode.SRC_IN
                )
            }
        }
        tabDrawables.forEachIndexed { index, drawable ->
            if (index != binding.viewPager.currentItem) {
                drawable?.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_IN)
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // Turns the icon back to black when its tab loses selection, the same tint setupTabs gives
        // unselected tabs.
        tab.icon?.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_IN)
    }

    override fun onTabReselected(tab: TabLayout.Tab) {}

    override fun onTabSelected(tab: TabLayout.Tab) {
        // Turns the icon white when its tab is selected, matching the initial tint for the current
        // page. Reselecting a tab changes nothing.
        tab.icon?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
    }
}
