package app.ads;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.util.ArrayList;

import settings.ListPreferenceListener;

/**
 * The kind decides how target, action and data are cast. The constructor order is target, action,
 * data, then kind.
 */
public final class DeferredCallbackTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object action;
    public final Object data;

    public DeferredCallbackTask(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.target = obj;
        this.action = obj2;
        this.data = obj3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Object obj = this.action;
        Object obj2 = this.data;
        Object obj3 = this.target;
        switch (i) {
            case 0:
                i8.n isCallback = (i8.n) obj3;
                h8.l_2 callback = (h8.l_2) obj;
                i8.p_2 result = (i8.p_2) obj2;
                v.d_2.j(isCallback, "$isCallback");
                v.d_2.j(callback, "$callback");
                v.d_2.j(result, "$result");
                // Deliver the result only once
                if (!isCallback.a) {
                    // The flag is set before the callback runs. If the callback throws, later runs
                    // of this task still skip delivery.
                    isCallback.a = true;
                    callback.i(result.a);
                    break;
                }
                break;
            default:
                Preference this_apply = (ListPreference) obj3;
                ArrayList values = (ArrayList) obj;
                ArrayList entriess = (ArrayList) obj2;
                v.d_2.j(this_apply, "$this_apply");
                v.d_2.j(values, "$values");
                v.d_2.j(entriess, "$entriess");
                // Installs a ListPreferenceListener on this preference, built from values and
                // entries in that order.
                this_apply.e_4 = new ListPreferenceListener(values, this_apply, entriess);
                break;
        }
    }
}
