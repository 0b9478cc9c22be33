package app.ads;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.gallery.ui.ConfirmDialog;
import kotlin.jvm.internal.Intrinsics;

/**
 * The kind decides how target is cast. With 0, target is an AlertDialog and gets dismissed. With
 * any other kind, target is a ConfirmDialog, which is confirmed.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DismissDialogListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                AlertDialog this_apply = (AlertDialog) obj;
                Intrinsics.checkNotNullParameter(this_apply, "$this_apply");
                this_apply.dismiss();
                break;
            default:
                ConfirmDialog this$0 = (ConfirmDialog) obj;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.confirm();
                break;
        }
    }
}
