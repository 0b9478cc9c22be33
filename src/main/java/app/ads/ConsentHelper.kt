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
        // Default result if the form fails or the timeout fires first.
        resultRef.element = "NON_PERSONALIZED"
        val consentResolved = BooleanRef()
        val timeoutRunnable = DeferredCallbackTask(consentResolved, callback, resultRef, 0)
        val consentFormEventsUrl =
            URL("https://privacy-policy.example/app")

        // Posted 3500 ms ahead on the main looper, sharing the flag and result holder with the
        // listener.
        Handler(Looper.getMainLooper()).postDelayed(timeoutRunnable, 3500)
        val builder =
            ConsentForm.Builder(context, consentFormEventsUrl)
        builder.h(object :
            ConsentFormListener() {
            // c() shows the form at most once, guarded by the shared flag; if showing throws, the
            // default result is delivered.
            override fun c() {
                if (!consentResolved.element) {
                    consentResolved.element = true
                    try {
                        val consentForm = formRef.element
                        consentForm?.h()
                    } catch (e: Exception) {
                        callback(resultRef.element)
                    }
                }
            }

            // a() records the choice in ConsentInformation and storage; a true result maps to
            // ADS_FREE whatever the status.
            override fun a(
                consentStatus: ConsentStatus,
                result: Boolean
            ) {
                val consentInfo =
                    ConsentInformation.e(context)
                consentInfo.l(consentStatus, "programmatic")
                resultRef.element = when {
                    result -> "ADS_FREE"
                    consentStatus.name.equals("PERSONALIZED", ignoreCase = true) -> "PERSONALIZED"
                    else -> "NON_PERSONALIZED"
                }

                setConsentStatus(
                    context,
                    consentStatus.name
                )
                callback(resultRef.element)
            }

            // b() reports the current result unless the flag was already set.
            override fun b(errorDescription: String) {
                if (!consentResolved.element) {
                    consentResolved.element = true
                    callback(resultRef.element)
                }
            }

            override fun d() {}
        })

        builder.j()
        builder.i()
        builder.g()
        val form = ConsentForm(builder, null)
        // c() reads formRef, so it is assigned before g() runs.
        formRef.element = form
        form.g()
    }
}
