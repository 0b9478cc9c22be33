package app.storage2;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.qualedex.photo.on.photo.view.RiceGrains1;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class BackKeyListener implements DialogInterface.OnKeyListener{
    public final FilePickerDialog owner;

    public BackKeyListener(FilePickerDialog filePickerDialog) {
        this.owner = filePickerDialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        FilePickerDialog filePickerDialog = this.owner;
        Intrinsics.checkNotNullParameter(filePickerDialog, "this$0");
        // Back key released: go up one breadcrumb, or close the picker when at the first one
        if (keyCode == 4 && keyEvent.getAction() == 1) {
            RiceGrains1 riceGrains1 = (RiceGrains1) filePickerDialog.binding.ricegrainsFilepicker;
            Intrinsics.checkNotNullExpressionValue(riceGrains1, "binding.ricegrainsFilepicker");
            if (riceGrains1.getChildCount() > 1) {
                // The last breadcrumb is removed first, so getLastItem then yields its parent.
                // That parent's path, without a trailing '/', becomes the current path.
                riceGrains1.removeView(riceGrains1.getChildAt(riceGrains1.getChildCount() - 1));
                filePickerDialog.currentPath = StringsKt.trimEnd(riceGrains1.getLastItem().getPath(), '/');
                filePickerDialog.loadFiles();
            } else {
                AlertDialog alertDialog = filePickerDialog.alertDialog;
                // alertDialog has to be set before a back key can arrive; otherwise this throws.
                if (alertDialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("alertDialog");
                    throw null;
                }
                alertDialog.dismiss();
            }
        }
        // Every key event is consumed, including other keys and the back key's press, so the
        // dialog never handles keys itself.
        return true;
    }
}
