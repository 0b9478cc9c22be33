/*
 * Keeps the ad state in the default shared preferences and in two process-wide fields.
 * prepareAdEnvironment drops the cached interstitial for ads-free users, and isAdDue compares the
 * current time against the one recordAdShown last stored. The consent helpers read and write the
 * stored consent values, while removeAdsDialog and showConsentSettings open the purchase and
 * consent screens.
 */
package app.storage

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import app.ads.AdsDialogClickListener
import app.ads.ConsentHelper
import app.ads.DismissDialogListener
import app.gallery.AdFreePurchaseHandler
import com.applovin.mediation.ads.MaxInterstitialAd
import com.qualedex.photo.on.photo.R

/**
 * Milliseconds since the epoch; a missing value reads as 0, so the first check always finds an ad
 * due.
 */
private const val LAST_AD_TIME = "LAST_AD_TIME"
private const val CONSENT_STATUS = "CONSENT_STATUS"

/** The one cached interstitial ad, shared by every screen. */
@JvmField
var interstitialMaxAd: MaxInterstitialAd? = null

/** True while a new interstitial is wanted; cleared when one is prepared. */
var interstitialPending = true

/** The default preferences, which also hold the ad state. */
val Context.adPrefs: SharedPreferences
    get() = PreferenceManager.getDefaultSharedPreferences(this)

/** True once the remove-ads purchase is restored (IS_PRO). */
fun isAdsFree(context: Context) = context.adPrefs.getBoolean("IS_PRO", false)

/**
 * activeNetworkInfo is deprecated, hence the suppression.
 */
@Suppress("DEPRECATION")
fun isNetworkAvailable(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // No active network counts as offline.
    return manager.activeNetworkInfo?.isConnected == true
}

/** The country of the mobile network, or "UNKNOWN". */
fun getCountryCode(context: Context): String =
    (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.networkCountryIso
        ?.takeIf { it.isNotEmpty() }?.uppercase() ?: "UNKNOWN"

/** Readies the ad state for the ad calls that follow: an ads-free user keeps no interstitial. */
fun prepareAdEnvironment(context: Context) {
    if (isAdsFree(context)) {
        // Destroyed and then dropped, so the null-safe loadAd calls in InterstitialAdListener do
        // nothing afterwards.
        interstitialMaxAd?.destroy()
        interstitialMaxAd = null
    }
}

/** True when at least [minutes] have passed since the last ad was shown or clicked. */
fun isAdDue(prefs: SharedPreferences, minutes: Int) =
    System.currentTimeMillis() - prefs.getLong(LAST_AD_TIME, 0) >= minutes * 60_000L

/**
 * apply writes to disk later, but the in-memory preferences change at once, so isAdDue sees the
 * new time; with 3 minutes it then needs 180,000 ms past it.
 */
fun recordAdShown(context: Context, time: Long = System.currentTimeMillis()) {
    context.adPrefs.edit().putLong(LAST_AD_TIME, time).apply()
}

/** "UNKNOWN", "PERSONALIZED" or "NON_PERSONALIZED". */
fun getConsentStatus(context: Context): String? = context.adPrefs.getString(CONSENT_STATUS, "UNKNOWN")

fun setConsentStatus(context: Context, status: String) {
    // Stored as given; getConsentStatus returns UNKNOWN until the first call.
    context.adPrefs.edit().putString(CONSENT_STATUS, status).apply()
}

/** Whether the consent form applies, i.e. the user is in the EEA or the location is unknown. */
fun setConsentGiven(context: Context, inEea: Boolean) {
    context.adPrefs.edit().putBoolean("IS_EEA", inEea).apply()
}

fun showConsentSettings(activity: Activity) {
    // The cast requires an AppCompatActivity; any other activity throws ClassCastException.
    ConsentHelper.showConsentForm(activity, AdFreePurchaseHandler(activity as AppCompatActivity))
}

/** Offers the remove-ads purchase. */
fun Activity.removeAdsDialog() {
    // Shown at once; OK goes to an AdsDialogClickListener with kind 0, and Cancel goes to a
    // DismissDialogListener over this dialog.
    AlertDialog.Builder(this).create().apply {
        setTitle(R.string.remove_ads)
        setMessage(getString(R.string.remove_ads_message))
        setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), AdsDialogClickListener(this@removeAdsDialog, 0))
        setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), DismissDialogListener(this, 0))
        show()
    }
}
