// Stand-in for the image editor's loading dialog factory, which is not served here: a dialog with
// a spinning progress bar and a message, returned not yet shown.
package n6;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class a_2 {
    public static Dialog x(Context context, int messageRes, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(messageRes));
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
