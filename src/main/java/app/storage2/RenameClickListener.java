/*
 * Handles the rename dialog's confirm button. It trims the typed name and rejects an empty or
 * invalid name with a short toast. A valid name is handed, together with the dialog, to RenameTask
 * on a background thread, and a loaded interstitial ad may then be shown. The dialog is not
 * dismissed here.
 */
package app.storage2;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.qualedex.photo.on.photo.R;
import com.qualedex.photo.on.photo.databinding.DialogRenameBinding;

import app.storage.AppUtilsKt;
import app.storage.StorageUtilsKt;
import base.AppActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Validates the typed name and starts RenameTask. An empty or invalid name only shows a toast and
 * leaves the dialog open.
 */
public final class RenameClickListener implements View.OnClickListener{
    public final DialogRenameBinding binding;
    public final RenameDialog owner;
    public final AlertDialog dialog;

    public RenameClickListener(DialogRenameBinding binding, RenameDialog renameDialog, AlertDialog dialog) {
        this.binding = binding;
        this.owner = renameDialog;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        RenameDialog renameDialog = this.owner;
        // Each field is checked for null before any work; a null field throws NullPointerException
        // carrying the given name.
        Intrinsics.checkNotNullParameter(binding, "$binding");
        Intrinsics.checkNotNullParameter(renameDialog, "this$0");
        Intrinsics.checkNotNullParameter(dialog, "$this_apply");
        // Trimmed first, so a name made only of spaces is treated as empty.
        String name = StringsKt.trim(binding.etRenameTitle.getText().toString()).toString();
        boolean isEmpty = false;
        if (name.length() == 0) {
            isEmpty = true;
        }
        if (isEmpty) {
            Activity activity = renameDialog.activity;
            String string = activity.getString(R.string.please_enter_name);
            Intrinsics.checkNotNullExpressionValue(string, "activity.getString(R.string.please_enter_name)");
            // 0 is Toast.LENGTH_SHORT.
            StorageUtilsKt.showToastWithDuration(activity, string, 0);
        } else if (!StorageUtilsKt.isValidFileName(name)) {
            Activity activity2 = renameDialog.activity;
            String string2 = activity2.getString(R.string.invalid_name);
            Intrinsics.checkNotNullExpressionValue(string2, "activity.getString(R.string.invalid_name)");
            StorageUtilsKt.showToastWithDuration(activity2, string2, 0);
        } else {
            // The rename runs on a background thread, and the ad below is tried right away without
            // waiting for it to finish.
            StorageUtilsKt.runOnBackgroundThread(new RenameTask(renameDialog, name, dialog));
            AppActivity baseActivity = renameDialog.activity;
            if (baseActivity != null) {
                // Show the interstitial ad if one is loaded and ads are not turned off
                AppUtilsKt.prepareAdEnvironment(baseActivity);
                // interstitialMaxAd is a shared top-level field read at click time, so it holds
                // whatever instance was set there and may be null.
                MaxInterstitialAd interstitialAd = AppUtilsKt.interstitialMaxAd;
                // The ad is shown only if it is ready at this moment. isAdsFree is checked
                // before isReady.
                if (interstitialAd != null && !AppUtilsKt.isAdsFree(baseActivity) && interstitialAd.isReady()) {
                    interstitialAd.showAd();
                }
            }
        }
    }
}
