// Stand-in for the image editor's base of edit fragments, which is not served here: it keeps the
// host activity the fragment is attached to.
package iamutkarshtiwari.github.io.ananas.editimage.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity;

public class BaseEditFragment extends Fragment {
    /** The host, set when attached. */
    public EditImageActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (EditImageActivity) context;
    }

    protected EditImageActivity ensureEditActivity() {
        return activity;
    }
}
