/*
 * Finds one folder-picker row's name text, details text and icon, so the row can be filled without
 * repeated lookups.
 */
package com.qualedex.photo.on.photo.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualedex.photo.on.photo.R;

/** Binding of layout folder_picker_list. */
public final class FolderPickerListBinding {
    public final TextView tvListItemName;
    public final TextView tvListItemDetails;
    public final ImageView ivListItem;

    private FolderPickerListBinding(TextView tvListItemName, TextView tvListItemDetails, ImageView ivListItem) {
        this.tvListItemName = tvListItemName;
        this.tvListItemDetails = tvListItemDetails;
        this.ivListItem = ivListItem;
    }

    /**
     * Bind each row view once; the three lookups search only that view's subtree, and any missing
     * id gives a null field.
     */
    public static FolderPickerListBinding bind(View view) {
        return new FolderPickerListBinding(
                view.findViewById(R.id.tv_list_item_name),
                view.findViewById(R.id.tv_list_item_details),
                view.findViewById(R.id.iv_list_item));
    }
}
