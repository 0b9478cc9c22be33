/*
 * Dialog button listener that hands each click to SnackbarHelper.handleConfirm with the activity
 * and view captured at construction; the dialog and button index it receives are not used.
 */
package app.storage2;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import helpers.SnackbarHelper;
import kotlin.jvm.internal.Intrinsics;

public final class ConfirmClickListener implements DialogInterface.OnClickListener{
    public final SnackbarHelper owner;
    public final Activity activity;
    public final View view;

    public ConfirmClickListener(SnackbarHelper snackbarHelper, Activity activity, View view) {
        this.owner = snackbarHelper;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SnackbarHelper snackbarHelper = this.owner;
        // These Kotlin checks throw before handleConfirm runs if any captured value is null, and
        // the message names the captured variable.
        Intrinsics.checkNotNullParameter(snackbarHelper, "this$0");
        Intrinsics.checkNotNullParameter(activity, "$activity");
        Intrinsics.checkNotNullExpressionValue(view, "view");
        snackbarHelper.handleConfirm(activity, view);
    }

}
