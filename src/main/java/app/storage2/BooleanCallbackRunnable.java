/*
 * Delivers a result fixed at construction to an optional Kotlin callback whenever run is called.
 */
package app.storage2;

import kotlin.jvm.functions.Function1;

public final class BooleanCallbackRunnable implements Runnable {
    public final Function1 callback;
    public final int mode;

    public BooleanCallbackRunnable(Function1 callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Mode 0 reports failure, any other mode reports success
        switch (this.mode) {
            case 0:
                // A null callback makes run do nothing in either branch, so the runnable can be
                // posted without a listener.
                if (this.callback != null) {
                    this.callback.invoke(Boolean.FALSE);
                }
                return;
            default:
                if (this.callback != null) {
                    this.callback.invoke(Boolean.TRUE);
                }
                return;
        }
    }
}
