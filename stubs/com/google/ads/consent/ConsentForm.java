// Stand-in for the ad-consent SDK, which is not served here: instead of the web form, a plain
// dialog offers the options the builder asked for. Members keep the short names that the app calls.
package com.google.ads.consent;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {
    private final Builder builder;

    public ConsentForm(Builder builder, Object unused) {
        this.builder = builder;
    }

    /** load: there is nothing to fetch, so the form is ready at once. */
    public void g() {
        builder.listener.c();
    }

    /** show */
    public void h() {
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
                        builder.listener.a(statuses.get(which), labels.get(which).equals("Ad-free")))
                .show();
        builder.listener.d();
    }

    public static class Builder {
        final Context context;
        ConsentFormListener listener = new ConsentFormListener() {
        };
        boolean personalized;
        boolean nonPersonalized;
        boolean adFree;

        public Builder(Context context, URL privacyPolicy) {
            this.context = context;
        }

        /** withListener */
        public Builder h(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** withPersonalizedAdsOption */
        public Builder j() {
            personalized = true;
            return this;
        }

        /** withNonPersonalizedAdsOption */
        public Builder i() {
            nonPersonalized = true;
            return this;
        }

        /** withAdFreeOption */
        public Builder g() {
            adFree = true;
            return this;
        }
    }
}
