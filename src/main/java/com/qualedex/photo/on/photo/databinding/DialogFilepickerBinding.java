package com.qualedex.photo.on.photo.databinding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import com.qualedex.photo.on.photo.view.RiceGrains1;
import com.qualedex.photo.on.photo.R;

/** Binding of layout dialog_filepicker. */
public final class DialogFilepickerBinding {
    public final RiceGrains1 ricegrainsFilepicker;
    public final View fabFilepicker;
    public final RecyclerView rvFilepicker;

    private DialogFilepickerBinding(RiceGrains1 ricegrainsFilepicker, View fabFilepicker, RecyclerView rvFilepicker) {
        this.ricegrainsFilepicker = ricegrainsFilepicker;
        this.fabFilepicker = fabFilepicker;
        this.rvFilepicker = rvFilepicker;
    }

    public static DialogFilepickerBinding bind(View view) {
        return new DialogFilepickerBinding(
                view.findViewById(R.id.ricegrains_filepicker),
                view.findViewById(R.id.fab_filepicker),
                view.findViewById(R.id.rv_filepicker));
    }
}
