/*
 * Runnable that asks BillingManager's billing client for details of every id in
 * BillingManager.skuIds as in-app products. A SkuDetailsQueryCallback carrying showAlert, activity
 * and listener handles the answer. It needs billClient to be set and every id to be non-empty, and
 * throws before querying otherwise.
 */
package app.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SkuDetailsQueryTask implements Runnable {
    public final boolean showAlert;
    public final Activity activity;
    public final Function1 listener;

    @Override // java.lang.Runnable
    public final void run() {
        List list = BillingManager.skuIds;
        // The ids are copied into a fresh list, so the request does not hold BillingManager's list
        // itself.
        ArrayList arrayList = new ArrayList(list.size());
        arrayList.addAll(list);
        BillingClient billClient = BillingManager.billClient;
        if (billClient == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billClient");
            throw null;
        }
        SkuDetailsQueryCallback callback = new SkuDetailsQueryCallback(showAlert, activity, listener);
        int i = 0;
        int size = arrayList.size();
        // A single null or empty id aborts the whole query with IllegalArgumentException. An empty
        // id list passes the check and is still sent.
        while (i < size) {
            Object obj = arrayList.get(i);
            i++;
            String str = (String) obj;
            if (TextUtils.isEmpty(str)) {
                throw new IllegalArgumentException("SKU must be set.");
            }
        }
        // A client that is not connected answers the callback with an error and no list, which
        // counts as failure.
        billClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setSkusList(arrayList).setType("inapp").build(), callback);
    }

    public SkuDetailsQueryTask(boolean showAlert, Activity activity, Function1 listener) {
        this.showAlert = showAlert;
        this.activity = activity;
        this.listener = listener;
    }
}
