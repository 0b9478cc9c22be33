// Stand-in for the ad-consent SDK, which is not served here: instead of the web form, a plain
// dialog offers the options the builder asked for.
package com.google.ads.consent;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {
    private final Builder builder;

    private ConsentForm(Builder builder) {
        this.builder = builder;
    }

    /** There is nothing to fetch, so the form is ready at once. */
    public void load() {
        builder.listener.onConsentFormLoaded();
    }

    public void show() {
        List<String> labels = new ArrayList<>();
        List<ConsentStatus> statuses = new ArrayList<>();
        if (builder.personalized) {
            labels.add("Personalized ads");
            statuses.add(ConsentStatus.PERSONALIZED);
        }
        if (builder.nonPersonalized) {
            labels.add("Non-personalized ads");
            statuses.add(ConsentStatus.NON_PERSONALIZED);
        }
        if (builder.adFree) {
            labels.add("Ad-free");
            statuses.add(ConsentStatus.UNKNOWN);
        }
        new AlertDialog.Builder(builder.context)
                .setTitle("Ads")
                .setItems(labels.toArray(new String[0]), (dialog, which) ->
                        builder.listener.onConsentFormClosed(statuses.get(which), labels.get(which).equals("Ad-free")))
                .show();
        builder.listener.onConsentFormOpened();
    }

    public static class Builder {
        final Context context;
        ConsentFormListener listener = new ConsentFormListener() {
        };
        boolean personalized;
        boolean nonPersonalized;
        boolean adFree;

        /**
         * The privacy-policy URL is ignored in this stub, unlike the SDK's form, which links to
         * it.
         */
        public Builder(Context context, URL privacyPolicy) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
