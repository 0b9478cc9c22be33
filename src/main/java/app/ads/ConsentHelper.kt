/*
 * Shows a consent form offering personalized, non-personalized and ad-free choices, and reports
 * the outcome to callback as a status string. A shared flag marks the point when the form is shown
 * or has failed. A task posted 3500 ms later receives the same flag, callback and result holder.
 * resultRef starts as NON_PERSONALIZED and is overwritten only when the form closes, so error
 * paths report that default. The chosen status is stored both in ConsentInformation and in app
 * storage.
 */
package app.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.storage.*
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import java.net.URL
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

object ConsentHelper {

    fun showConsentForm(context: Context, callback: (String) -> Unit) {
        val formRef = ObjectRef<ConsentForm>()
        val resultRef = ObjectRef<String>()
        // The default is what any path reports when the user never chooses.
        resultRef.element = "NON_PERSONALIZED"
        val consentResolved = BooleanRef()
        // The task holds the same flag, callback and result holder, so it can see whether the form
        // already resolved and which result to report.
        val timeoutRunnable = DeferredCallbackTask(consentResolved, callback, resultRef, 0)
        val consentFormEventsUrl =
            URL("https://privacy-policy.example/app")

        Handler(Looper.getMainLooper()).postDelayed(timeoutRunnable, 3500)
        val builder =
            ConsentForm.Builder(context, consentFormEventsUrl)
        builder.withListener(object :
            ConsentFormListener() {
            // Shows the form at most once, guarded by the shared flag; if showing throws, the
            // default result is delivered.
            override fun onConsentFormLoaded() {
                if (!consentResolved.element) {
                    consentResolved.element = true
                    try {
                        val consentForm = formRef.element
                        consentForm?.show()
                    } catch (e: Exception) {
                        callback(resultRef.element)
                    }
                }
            }

            // Records the choice in ConsentInformation and storage; a true result maps to
            // ADS_FREE whatever the status.
            override fun onConsentFormClosed(
                consentStatus: ConsentStatus,
                result: Boolean
            ) {
                val consentInfo =
                    ConsentInformation.getInstance(context)
                consentInfo.setConsentStatus(consentStatus, "programmatic")
                resultRef.element = when {
                    result -> "ADS_FREE"
                    consentStatus.name.equals("PERSONALIZED", ignoreCase = true) -> "PERSONALIZED"
                    else -> "NON_PERSONALIZED"
                }

                // The stored status is the raw enum name, so an ADS_FREE result still stores the
                // underlying consent status.
                setConsentStatus(
                    context,
                    consentStatus.name
                )
                // No flag check here: onConsentFormLoaded already set the flag when it showed the
                // form, so a check would always block this callback.
                callback(resultRef.element)
            }

            // Reports the current result unless the flag was already set.
            override fun onConsentFormError(errorDescription: String) {
                if (!consentResolved.element) {
                    consentResolved.element = true
                    callback(resultRef.element)
                }
            }

            override fun onConsentFormOpened() {}
        })

        builder.withPersonalizedAdsOption()
        builder.withNonPersonalizedAdsOption()
        builder.withAdFreeOption()
        val form = builder.build()
        // onConsentFormLoaded reads formRef, so it is assigned before load runs.
        formRef.element = form
        form.load()
    }
}
