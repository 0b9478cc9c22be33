/*
 * RxJava Consumer for PaintFragment's save. Kind 0 shows the fragment's loading dialog when the
 * work is subscribed. Any other kind takes the merged Bitmap, recycles the paint view's drawing
 * bitmap and calls generatorBit. It then installs the result as the host's main bitmap and leaves
 * paint mode.
 */
package app.editor.paint;

import android.graphics.Bitmap;

import iamutkarshtiwari.github.io.ananas.editimage.view.CustomPaintView;

public final class EditResultCallback implements io.reactivex.functions.Consumer {
    public final int kind;
    public final PaintFragment fragment;

    public EditResultCallback(PaintFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object result) {
        switch (kind) {
            case 0:
                fragment.loadingDialog.show();
                break;
            default:
                Bitmap edited = (Bitmap) result;
                CustomPaintView customPaintView = fragment.paintView;
                Bitmap bitmap = customPaintView.paintBit;
                // The isRecycled check keeps a bitmap from being recycled twice.
                if (bitmap != null && !bitmap.isRecycled()) {
                    customPaintView.paintBit.recycle();
                }
                customPaintView.generatorBit();
                fragment.activity.changeMainBitmap(edited, true);
                fragment.closePaintMode();
                break;
        }
    }
}
