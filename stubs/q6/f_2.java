// Stand-in for the image editor's base of edit fragments, which is not served here: it keeps the
// host activity the fragment is attached to.
package q6;

import android.content.Context;

import androidx.fragment.app.Fragment;

import iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity;

public class f_2 extends Fragment {
    /** The host, set when attached. */
    public EditImageActivity a;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        a = (EditImageActivity) context;
    }

    protected EditImageActivity i() {
        return a;
    }
}
