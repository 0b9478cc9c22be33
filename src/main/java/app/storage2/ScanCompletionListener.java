/*
 * Counts down a shared IntRef, one step per completed media scan. One instance can serve a whole
 * batch of scans and run the optional callback once the counter reaches zero.
 */
package app.storage2;

import android.media.MediaScannerConnection;
import android.net.Uri;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.IntRef;

public final class ScanCompletionListener implements MediaScannerConnection.OnScanCompletedListener{
    public final IntRef count;
    public final Function0 callback;

    public ScanCompletionListener(IntRef count, Function0 callback) {
        this.count = count;
        this.callback = callback;
    }

    @Override
    public final void onScanCompleted(String str, Uri uri) {
        Intrinsics.checkNotNullParameter(count, "$count");
        // The callback fires once the last pending scan has completed
        int remaining = count.element - 1;
        count.element = remaining;
        if (remaining == 0 && callback != null) {
            callback.invoke();
        }
    }
}
