/*
 * Handles a dialog button press in one of two ways picked by kind. Kind 0 treats target as an
 * Activity and starts the purchase flow with BillingManager's cached SKU details, querying them
 * first when the cache is empty. Every other kind finishes the EditImageActivity held in target.
 */
package app.ads;

import android.app.Activity;
import android.content.DialogInterface;

import com.android.billingclient.api.SkuDetails;

import iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity;

import java.util.List;

public final class AdsDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public AdsDialogClickListener(Activity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                Activity activity = (Activity) this.target;
                PurchaseFlowCallback listener = new PurchaseFlowCallback(activity);
                List<SkuDetails> skuDetails = BillingManager.skuDetailsList;
                // Query the SKU details first when nothing has been loaded yet
                if (skuDetails.isEmpty()) {
                    // Passing true makes a failed query show a toast. On success,
                    // SkuDetailsQueryCallback refills the cache and calls this same listener, so
                    // both branches reach PurchaseFlowCallback with the list.
                    BillingManager.execute(new SkuDetailsQueryTask(true, activity, listener));
                } else {
                    listener.invoke(skuDetails);
                }
                break;
            default:
                ((EditImageActivity) this.target).finish();
                break;
        }
    }
}
