/*
 * Runnable that does one of two deferred jobs chosen by kind. Kind 0 hands a result held in a
 * Ref.ObjectRef to a Function1, guarded by a shared Ref.BooleanRef flag. Any other kind attaches a
 * ListPreferenceListener, built from two lists, to a ListPreference.
 */
package app.ads;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import settings.ListPreferenceListener;

public final class DeferredCallbackTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object action;
    public final Object data;

    public DeferredCallbackTask(Object target, Object action, Object data, int kind) {
        this.kind = kind;
        this.target = target;
        this.action = action;
        this.data = data;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Object obj = this.action;
        Object obj2 = this.data;
        Object obj3 = this.target;
        switch (i) {
            case 0:
                Ref.BooleanRef isCallback = (Ref.BooleanRef) obj3;
                Function1 callback = (Function1) obj;
                Ref.ObjectRef result = (Ref.ObjectRef) obj2;
                // Deliver the result only once
                if (!isCallback.element) {
                    // The flag is set before invoking, so among tasks that share one BooleanRef
                    // only the first to run calls back. The result is read when the task runs, not
                    // when it was built, so a value stored in the ObjectRef after construction is
                    // what gets delivered.
                    isCallback.element = true;
                    callback.invoke(result.element);
                    break;
                }
                break;
            default:
                Preference preference = (ListPreference) obj3;
                ArrayList values = (ArrayList) obj;
                ArrayList entries = (ArrayList) obj2;
                preference.setOnPreferenceChangeListener(new ListPreferenceListener(values, preference, entries));
                break;
        }
    }
}
