/*
 * Finds the folder-path label and the folder-name field in an already inflated dialog view.
 */
package com.qualedex.photo.on.photo.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qualedex.photo.on.photo.R;

/** Binding of layout dialog_create_folder. */
public final class DialogCreateFolderBinding {
    public final TextView folderPath;
    public final EditText folderName;

    private DialogCreateFolderBinding(TextView folderPath, EditText folderName) {
        this.folderPath = folderPath;
        this.folderName = folderName;
    }

    /**
     * bind inflates nothing: it only searches the given view's subtree, and a missing id gives a
     * null field.
     */
    public static DialogCreateFolderBinding bind(View view) {
        return new DialogCreateFolderBinding(
                view.findViewById(R.id.folder_path),
                view.findViewById(R.id.folder_name));
    }
}
