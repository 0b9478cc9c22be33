// Stand-in for the ad-consent SDK, which is not served here: the consent states the app reads.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
