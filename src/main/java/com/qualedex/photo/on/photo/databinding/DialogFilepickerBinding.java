/*
 * Finds the picker dialog's breadcrumbs, action button and list in an inflated view, so the dialog
 * code can reach them by field.
 */
package com.qualedex.photo.on.photo.databinding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import com.qualedex.photo.on.photo.view.Breadcrumbs;
import com.qualedex.photo.on.photo.R;

/** Binding of layout dialog_filepicker. */
public final class DialogFilepickerBinding {
    public final Breadcrumbs breadcrumbsFilepicker;
    /**
     * Kept as a plain View, so only View methods such as click listeners are reachable without a
     * cast.
     */
    public final View fabFilepicker;
    public final RecyclerView rvFilepicker;

    private DialogFilepickerBinding(Breadcrumbs breadcrumbsFilepicker, View fabFilepicker, RecyclerView rvFilepicker) {
        this.breadcrumbsFilepicker = breadcrumbsFilepicker;
        this.fabFilepicker = fabFilepicker;
        this.rvFilepicker = rvFilepicker;
    }

    /**
     * The lookups run once here; a missing id leaves a null field.
     */
    public static DialogFilepickerBinding bind(View view) {
        return new DialogFilepickerBinding(
                view.findViewById(R.id.breadcrumbs_filepicker),
                view.findViewById(R.id.fab_filepicker),
                view.findViewById(R.id.rv_filepicker));
    }
}
