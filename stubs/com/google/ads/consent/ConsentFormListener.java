// Stand-in for the ad-consent SDK, which is not served here: the consent form's events, with the
// short names that the app overrides.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    /** onConsentFormLoaded */
    public void c() {
    }

    /** onConsentFormClosed */
    public void a(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    /** onConsentFormError */
    public void b(String errorDescription) {
    }

    /** onConsentFormOpened */
    public void d() {
    }
}
