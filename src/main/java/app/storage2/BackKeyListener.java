/*
 * Lets Back walk the file picker up its breadcrumb trail. Releasing Back drops the last breadcrumb
 * and reloads the listing for the path of the new last one. When only one breadcrumb is left, it
 * dismisses the picker instead. It reads and writes the owning FilePickerDialog's binding,
 * currentPath and alertDialog directly, so alertDialog must be assigned before a Back release
 * arrives.
 */
package app.storage2;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.qualedex.photo.on.photo.view.Breadcrumbs;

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
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            Breadcrumbs breadcrumbs = filePickerDialog.binding.breadcrumbsFilepicker;
            Intrinsics.checkNotNullExpressionValue(breadcrumbs, "binding.breadcrumbsFilepicker");
            if (breadcrumbs.getChildCount() > 1) {
                breadcrumbs.removeView(breadcrumbs.getChildAt(breadcrumbs.getChildCount() - 1));
                // Trailing slashes are stripped before loadFiles runs, so a crumb path such as
                // /sdcard/DCIM/ becomes /sdcard/DCIM.
                filePickerDialog.currentPath = StringsKt.trimEnd(breadcrumbs.getLastItem().getPath(), '/');
                filePickerDialog.loadFiles();
            } else {
                AlertDialog alertDialog = filePickerDialog.alertDialog;
                if (alertDialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("alertDialog");
                    throw null;
                }
                alertDialog.dismiss();
            }
        }
        // Every event is reported as handled, including the Back key-down and all other keys.
        return true;
    }
}
