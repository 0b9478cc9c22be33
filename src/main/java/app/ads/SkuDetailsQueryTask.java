package app.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.internal.play_billing.zza;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries details for every id in BillingManager.skuIds and delivers them through
 * SkuDetailsQueryCallback.
 */
public final class SkuDetailsQueryTask implements Runnable {
    public final boolean showAlert;
    public final Activity activity;
    public final h8.l_2 listener;

    @Override // java.lang.Runnable
    public final void run() {
        boolean z = this.showAlert;
        Activity activity = this.activity;
        h8.l_2 listener = this.listener;
        v.d_2.j(activity, "$activity");
        v.d_2.j(listener, "$skuDetailsListsListener");
        List list = BillingManager.skuIds;
        // Copied so that changes to the shared id list during the query do not affect it.
        ArrayList arrayList = new ArrayList(list.size());
        arrayList.addAll(list);
        com.android.billingclient.api.a_2 billClient = BillingManager.billClient;
        if (billClient == null) {
            v.d_2.r("billClient");
            throw null;
        }
        SkuDetailsQueryCallback callback = new SkuDetailsQueryCallback(z, activity, listener);
        com.android.billingclient.api.b_2 billingClientImpl = (com.android.billingclient.api.b_2) billClient;
        int i = 0;
        // Each early exit still goes through the callback, so the failure and toast rules apply
        // there too.
        if (!billingClientImpl.a()) {
            callback.onSkuDetailsResponse(g1.j_2.l, null);
            return;
        }
        if (TextUtils.isEmpty("inapp")) {
            zza.zzk("BillingClient", "Please fix the input params. SKU type can't be empty.");
            callback.onSkuDetailsResponse(g1.j_2.f, null);
            return;
        }
        ArrayList arrayList2 = new ArrayList();
        int size = arrayList.size();
        while (i < size) {
            Object obj = arrayList.get(i);
            i++;
            String str = (String) obj;
            // A single null or empty id aborts the whole query with IllegalArgumentException
            // before anything is sent.
            if (TextUtils.isEmpty(str)) {
                throw new IllegalArgumentException("SKU must be set.");
            }
            arrayList2.add(new g1.k_2(str));
        }
        // The request gets a 30000 ms timeout. A null return is reported to the callback at once
        // with no list, which counts as failure.
        if (billingClientImpl.e(new g1.p_2(billingClientImpl, "inapp", arrayList2, callback), 30000L, new g1.g_2(callback, 1), billingClientImpl.b()) == null) {
            callback.onSkuDetailsResponse(billingClientImpl.d(), null);
        }
    }

    public SkuDetailsQueryTask(boolean showAlert, Activity activity, h8.l_2 listener) {
        this.showAlert = showAlert;
        this.activity = activity;
        this.listener = listener;
    }
}
