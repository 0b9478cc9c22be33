/*
 * Handles the answer to a consent info request, and only the first of failure or update counts,
 * through the shared flag. A failure reports NON_PERSONALIZED. Outside the EEA it marks consent as
 * not given, stores PERSONALIZED and reports it. Inside, a known status is stored and reported
 * back. An UNKNOWN one defers to storage or opens the consent form, whose result goes to the same
 * callback.
 */
package app.ads

import android.content.Context
import app.storage.*
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import kotlin.jvm.internal.Ref.BooleanRef

class ConsentUpdateListener(
    private val consentState: BooleanRef,
    private val context: Context,
    private val callback: (String) -> Unit
) : ConsentInfoUpdateListener {

    override fun onFailedToUpdateConsentInfo(errorDescription: String) {
        if (!consentState.element) {
            consentState.element = true
            callback("NON_PERSONALIZED")
        }
    }

    override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
        if (consentState.element) return
        consentState.element = true

        val consentInfo = ConsentInformation.getInstance(context)

        // In the EEA or an unknown place, a reported UNKNOWN leaves it to the stored status; the form
        // appears only when that is UNKNOWN too.
        if (consentInfo.isRequestLocationInEeaOrUnknown()) {
            // Consent is marked as given for every EEA or unknown-location answer, before the
            // status is examined.
            setConsentGiven(context, true)
            if (consentStatus.name.equals("UNKNOWN", ignoreCase = true)) {
                if (getConsentStatus(context).equals("UNKNOWN", ignoreCase = true)) {
                    ConsentHelper.showConsentForm(
                        context = context,
                        ForwardingConsentCallback(callback)
                    )
                } else if (getConsentStatus(context).equals("PERSONALIZED", ignoreCase = true)) {
                    callback("PERSONALIZED")
                } else {
                    callback("NON_PERSONALIZED")
                }
            } else {
                setConsentStatus(context, consentStatus.name)
                // The status is stored first and then read back from storage, so the callback gets
                // the stored value.
                callback(getConsentStatus(context)!!)
            }
        } else {
            setConsentGiven(context, false)
            setConsentStatus(context, "PERSONALIZED")
            callback("PERSONALIZED")
        }
    }

    /**
     * Passes each status from the consent form to the wrapped callback unchanged.
     */
    private class ForwardingConsentCallback(
        private val callback: (String) -> Unit
    ) : (String) -> Unit {
        override fun invoke(status: String) {
            callback(status)
        }
    }
}
