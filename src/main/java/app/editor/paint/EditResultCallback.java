package app.editor.paint;

import android.graphics.Bitmap;

import iamutkarshtiwari.github.io.ananas.editimage.view.CustomPaintView;

/**
 * Kind 0 shows the fragment's loading dialog. Any other kind treats the result as the edited
 * Bitmap.
 */
public final class EditResultCallback implements io.reactivex.functions.Consumer {
    public final int kind;
    public final PaintFragment fragment;

    public EditResultCallback(PaintFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object result) {
        int i = this.kind;
        PaintFragment obj = this.fragment;
        switch (i) {
            case 0:
                obj.loadingDialog.show();
                break;
            default:
                PaintFragment this$0 = obj;
                Bitmap it = (Bitmap) result;
                CustomPaintView customPaintView = this$0.paintView;
                Bitmap bitmap = customPaintView.paintBit;
                // The old drawing bitmap is released before the new image is handed on. Paint mode
                // is closed afterwards.
                if (bitmap != null && !bitmap.isRecycled()) {
                    customPaintView.paintBit.recycle();
                }
                customPaintView.generatorBit();
                this$0.activity.changeMainBitmap(it, true);
                this$0.closePaintMode();
                break;
        }
    }
}
