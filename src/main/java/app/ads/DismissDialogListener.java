package app.ads;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.gallery.ui.ConfirmDialog;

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
        switch (kind) {
            case 0:
                ((AlertDialog) target).dismiss();
                break;
            default:
                ((ConfirmDialog) target).confirm();
                break;
        }
    }
}
