package app.ads;

import android.app.Activity;

import extensions.ContextExtensions;

import g1.d_2;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsQueryCallback {
    public final boolean showError;
    public final Activity activity;
    public final h8.l_2 listener;

    public final void onSkuDetailsResponse(d_2 billingResult, List list) {
        boolean z = this.showError;
        Activity activity = this.activity;
        h8.l_2 listener = this.listener;
        v.d_2.j(activity, "$activity");
        v.d_2.j(listener, "$skuDetailsListsListener");
        // A nonzero response code or a null list counts as failure. The cached list is then left
        // unchanged, and the toast shows only when showError is set.
        if (billingResult.a != 0 || list == null) {
            if (z) {
                ContextExtensions.showToast$default(activity, "An error occurred. Please try again later.", 0, 2);
            }
        } else {
            // The shared cache is replaced, not merged, so it mirrors the latest successful
            // response. The listener receives the cache list itself.
            ArrayList arrayList = (ArrayList) BillingManager.skuDetailsList;
            arrayList.clear();
            arrayList.addAll(list);
            listener.i(arrayList);
        }
    }

    public SkuDetailsQueryCallback(boolean showError, Activity activity, h8.l_2 listener) {
        this.showError = showError;
        this.activity = activity;
        this.listener = listener;
    }
}
