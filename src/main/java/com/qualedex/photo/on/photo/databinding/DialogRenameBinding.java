/*
 * Holds the rename dialog's title field, found once in an inflated view by bind.
 */
package com.qualedex.photo.on.photo.databinding;

import android.view.View;
import android.widget.EditText;

import com.qualedex.photo.on.photo.R;

/** Binding of layout dialog_rename. */
public final class DialogRenameBinding {
    public final EditText etRenameTitle;

    private DialogRenameBinding(EditText etRenameTitle) {
        this.etRenameTitle = etRenameTitle;
    }

    /**
     * A view without et_rename_title yields a null field.
     */
    public static DialogRenameBinding bind(View view) {
        return new DialogRenameBinding(
                view.findViewById(R.id.et_rename_title));
    }
}
