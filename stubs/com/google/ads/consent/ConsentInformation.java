// Stand-in for the ad-consent SDK, which is not served here: there is no consent server, so a
// lookup answers with the status kept on the device (UNKNOWN until one is chosen) and the location
// stays unknown.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class ConsentInformation {
    private final SharedPreferences preferences;
    private final List<String> testDevices = new ArrayList<>();

    private ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        // Each call builds a new object here, unlike the SDK, which returns one shared instance;
        // only the stored status is common to them.
        return new ConsentInformation(context.getApplicationContext());
    }

    public void addTestDevice(String deviceHash) {
        testDevices.add(deviceHash);
    }

    /** Answers on the main looper with the status kept here. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        ConsentStatus status = ConsentStatus.valueOf(preferences.getString("status", "UNKNOWN"));
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(status));
    }

    /** Without an answer the location is unknown. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public void setConsentStatus(ConsentStatus status, String source) {
        preferences.edit().putString("status", status.name()).putString("source", source).apply();
    }
}
