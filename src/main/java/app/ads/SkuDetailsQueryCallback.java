/*
 * Receives the SKU details answer from the billing client. On success it replaces BillingManager's
 * cached list and passes that shared list to listener. On failure it only shows a short toast when
 * showError is set, leaving the cache unchanged and never calling listener.
 */
package app.ads;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.storage.StorageUtilsKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class SkuDetailsQueryCallback implements SkuDetailsResponseListener {
    public final boolean showError;
    public final Activity activity;
    public final Function1 listener;

    public final void onSkuDetailsResponse(BillingResult billingResult, List list) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
            if (showError) {
                StorageUtilsKt.showToast(activity, "An error occurred. Please try again later.", 0);
            }
        } else {
            ArrayList arrayList = (ArrayList) BillingManager.skuDetailsList;
            // Clearing before addAll replaces the cache instead of appending, so a repeated query
            // leaves no duplicates.
            arrayList.clear();
            arrayList.addAll(list);
            listener.invoke(arrayList);
        }
    }

    public SkuDetailsQueryCallback(boolean showError, Activity activity, Function1 listener) {
        this.showError = showError;
        this.activity = activity;
        this.listener = listener;
    }
}
