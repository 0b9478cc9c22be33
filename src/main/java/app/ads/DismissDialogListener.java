package app.ads;

import android.content.DialogInterface;

/**
 * The kind decides how target is cast. With 0, target is an androidx.appcompat.app.d_2 and gets
 * dismissed. With any other kind, target is an androidx.appcompat.widget.m_2.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DismissDialogListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                androidx.appcompat.app.d_2 this_apply = (androidx.appcompat.app.d_2) obj;
                v.d_2.j(this_apply, "$this_apply");
                this_apply.dismiss();
                break;
            default:
                androidx.appcompat.widget.m_2 this$0 = (androidx.appcompat.widget.m_2) obj;
                v.d_2.j(this$0, "this$0");
                this$0.c();
                break;
        }
    }
}
