/*
 * Runnable whose kind decides what it reports to listener. Kind 0 asks BillingManager's billing
 * client for the in-app purchases and passes the result on. Kinds 1 to 4 and any other value just
 * invoke listener with a fixed Boolean, skipping a null listener.
 */
package app.ads;

import com.android.billingclient.api.BillingClient;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PurchaseQueryTask implements Runnable {
    public final int kind;
    public final Function1 listener;

    public PurchaseQueryTask(Function1 function1, int i) {
        this.kind = i;
        this.listener = function1;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Function1 function1 = this.listener;
        switch (i) {
            case 0:
                // Kind 0 needs a listener: a null one throws here, while the other kinds just skip
                // it.
                Intrinsics.checkNotNullParameter(function1, "$purchasedListener");
                BillingClient billClient = BillingManager.billClient;
                if (billClient == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("billClient");
                    throw null;
                }
                // Response code 0 is BillingResponseCode.OK. Any other code gives the listener
                // null instead of a list, so it must accept null.
                billClient.queryPurchasesAsync("inapp", (result, purchases) ->
                        function1.invoke(result.getResponseCode() == 0 ? purchases : null));
                break;
            // Kinds 1, 4 and default report TRUE; kinds 2 and 3 report FALSE.
            case 1:
                if (function1 != null) {
                    function1.invoke(Boolean.TRUE);
                    break;
                }
                break;
            case 2:
                if (function1 != null) {
                    function1.invoke(Boolean.FALSE);
                    break;
                }
                break;
            case 3:
                if (function1 != null) {
                    function1.invoke(Boolean.FALSE);
                    break;
                }
                break;
            case 4:
                if (function1 != null) {
                    function1.invoke(Boolean.TRUE);
                    break;
                }
                break;
            default:
                if (function1 != null) {
                    function1.invoke(Boolean.TRUE);
                    break;
                }
                break;
        }
    }
}
