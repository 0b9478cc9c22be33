package app.ads;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.zza;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The kind selects the job. Kind 0 queries in-app purchases. Kinds 1 and 4, and any kind above 4,
 * report TRUE; kinds 2 and 3 report FALSE. A null listener is skipped for every kind except 0.
 */
public final class PurchaseQueryTask implements Runnable {
    public final int kind;
    public final h8.l_2 listener;

    public PurchaseQueryTask(h8.l_2 function1, int i) {
        this.kind = i;
        this.listener = function1;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        h8.l_2 function1 = this.listener;
        switch (i) {
            case 0:
                v.d_2.j(function1, "$purchasedListener");
                com.android.billingclient.api.a_2 billClient = BillingManager.billClient;
                List list = null;
                // Running this before billClient is set ends in a NullPointerException from throw
                // null.
                if (billClient == null) {
                    v.d_2.r("billClient");
                    throw null;
                }
                com.android.billingclient.api.b_2 billingClientImpl = (com.android.billingclient.api.b_2) billClient;
                Purchase.a_2 purchasesResult;
                if (!billingClientImpl.a()) {
                    purchasesResult = new Purchase.a_2(g1.j_2.l, null);
                } else if (TextUtils.isEmpty("inapp")) {
                    zza.zzk("BillingClient", "Please provide a valid SKU type.");
                    purchasesResult = new Purchase.a_2(g1.j_2.f, null);
                } else {
                    // future.get blocks the thread running this task for up to 5000 ms.
                    Future future = billingClientImpl.e(new com.android.billingclient.api.c(billingClientImpl, "inapp"), 5000L, null, billingClientImpl.c);
                    try {
                        purchasesResult = (Purchase.a_2) future.get(5000L, TimeUnit.MILLISECONDS);
                    } catch (TimeoutException | CancellationException unused) {
                        purchasesResult = new Purchase.a_2(g1.j_2.m, null);
                    } catch (Exception unused2) {
                        purchasesResult = new Purchase.a_2(g1.j_2.j, null);
                    }
                }
                // The listener gets the purchase list only for response code 0, and null
                // otherwise.
                function1.i(purchasesResult.b.a == 0 ? purchasesResult.a : list);
                break;
            case 1:
                if (function1 != null) {
                    function1.i(Boolean.TRUE);
                    break;
                }
                break;
            case 2:
                if (function1 != null) {
                    function1.i(Boolean.FALSE);
                    break;
                }
                break;
            case 3:
                if (function1 != null) {
                    function1.i(Boolean.FALSE);
                    break;
                }
                break;
            case 4:
                if (function1 != null) {
                    function1.i(Boolean.TRUE);
                    break;
                }
                break;
            default:
                if (function1 != null) {
                    function1.i(Boolean.TRUE);
                    break;
                }
                break;
        }
    }
}
