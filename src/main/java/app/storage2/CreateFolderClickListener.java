/*
 * Handles the confirm button of the create-folder dialog. It trims the typed name and rejects an
 * empty, invalid or already taken name with a toast. Otherwise it creates the folder under the
 * owning CreateFolderDialog's path. A path on the SD card is handed to requestSdCardAccess with a
 * CreateFolderConfirm callback; any other path is created with mkdirs and, on success, passed to
 * createFolder with the dialog. Exceptions during creation are reported and then shown as an error
 * message.
 */
package app.storage2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.qualedex.photo.on.photo.R;
import com.qualedex.photo.on.photo.databinding.DialogCreateFolderBinding;

import java.io.File;

import app.storage.StorageUtilsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CreateFolderClickListener implements View.OnClickListener{
    public final DialogCreateFolderBinding binding;
    public final CreateFolderDialog owner;
    public final AlertDialog dialog;

    public CreateFolderClickListener(DialogCreateFolderBinding binding, CreateFolderDialog createFolderDialog, AlertDialog dialog) {
        this.binding = binding;
        this.owner = createFolderDialog;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        CreateFolderDialog createFolderDialog = this.owner;
        String path;
        Intrinsics.checkNotNullParameter(binding, "$binding");
        Intrinsics.checkNotNullParameter(createFolderDialog, "this$0");
        Intrinsics.checkNotNullParameter(dialog, "$this_apply");
        // Trimming comes first, so a name of only spaces ends up empty and gets the
        // please-enter-name toast instead of reaching validation.
        String name = StringsKt.trim(binding.folderName.getText().toString()).toString();
        boolean isEmpty = false;
        if (name.length() == 0) {
            isEmpty = true;
        }
        if (isEmpty) {
            StorageUtilsKt.showToastFromResource(createFolderDialog.activity, R.string.please_enter_name, 0);
        } else if (StorageUtilsKt.isValidFileName(name)) {
            File file = new File(createFolderDialog.path, name);
            // This clash check runs before any SD card handling, so an existing name is refused
            // without asking for access.
            if (file.exists()) {
                StorageUtilsKt.showToastFromResource(createFolderDialog.activity, R.string.name_already_taken, 0);
                return;
            }
            try {
                path = createFolderDialog.path + "/" + name;
                // Folders on the SD card have to be created through the granted document access
                if (StorageUtilsKt.isSdCardPath(createFolderDialog.activity, path)) {
                    StorageUtilsKt.requestSdCardAccess(createFolderDialog.activity, path, new CreateFolderConfirm(createFolderDialog, path, dialog));
                } else if (new File(path).mkdirs()) {
                    createFolderDialog.createFolder(dialog, path);
                } else {
                    StorageUtilsKt.showToastFromResource(createFolderDialog.activity, R.string.unknown_error_occurred, 0);
                }
            } catch (Exception e) {
                StorageUtilsKt.reportException(e);
                StorageUtilsKt.showErrorMessage(createFolderDialog.activity, e.toString(), 0);
            }
        } else {
            StorageUtilsKt.showToastFromResource(createFolderDialog.activity, R.string.invalid_name, 0);
        }
    }
}
