/*
 * A single shared, stateless cancel listener passes false to the callback held in
 * DialogCallbacks.pendingCallback and then clears that static field, so a later cancel cannot
 * invoke the same callback again.
 */
package app.storage2;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;
import dialogs.DialogCallbacks;

public final class CancelCallbackListener implements DialogInterface.OnCancelListener{
    public static final CancelCallbackListener INSTANCE = new CancelCallbackListener();

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Report the cancellation to the pending callback once, then drop it
        Function1 callback = DialogCallbacks.pendingCallback;
        if (callback != null) {
            callback.invoke(Boolean.FALSE);
        }
        DialogCallbacks.pendingCallback = null;
    }

}
