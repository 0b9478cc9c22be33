/*
 * Wraps one photo grid cell: the bound view itself plus its title, date, thumbnail and check box,
 * found once by bind.
 */
package com.qualedex.photo.on.photo.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualedex.photo.on.photo.R;

/** Binding of layout item_image. */
public final class ItemPhotoGridBinding {
    /**
     * The view given to bind, so listeners can be set on the whole cell.
     */
    public final View root;
    public final TextView tvImageTitle;
    public final TextView tvImageDate;
    public final ImageView ivThumbnail;
    public final CheckBox cbChecked;

    private ItemPhotoGridBinding(View root, TextView tvImageTitle, TextView tvImageDate, ImageView ivThumbnail, CheckBox cbChecked) {
        this.root = root;
        this.tvImageTitle = tvImageTitle;
        this.tvImageDate = tvImageDate;
        this.ivThumbnail = ivThumbnail;
        this.cbChecked = cbChecked;
    }

    public static ItemPhotoGridBinding bind(View view) {
        // Unlike the dialog bindings, the passed view itself is kept as root; missing ids give
        // null fields.
        return new ItemPhotoGridBinding(view,
                view.findViewById(R.id.tv_image_title),
                view.findViewById(R.id.tv_image_date),
                view.findViewById(R.id.iv_thumbnail),
                view.findViewById(R.id.cb_checked));
    }
}
