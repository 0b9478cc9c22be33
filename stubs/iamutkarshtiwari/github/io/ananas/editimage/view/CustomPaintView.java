// Stand-in for the image editor's paint view, which is not served here: finger strokes drawn
// onto its own bitmap with the brush colour, width and alpha, or clearing it as an eraser.
package iamutkarshtiwari.github.io.ananas.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomPaintView extends View {
    /** The drawing, at the view's size; made when first needed. */
    public Bitmap paintBit;
    private Canvas canvas;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int color;
    private float width;
    private float alpha = 255f;
    private boolean eraser;
    private float eraserWidth;

    public CustomPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /** Alpha from 0 to 255. */
    public void setStrokeAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    public void setEraserStrokeWidth(float width) {
        eraserWidth = width;
    }

    /** Drops the drawing; a new empty one is made when next needed. */
    public void generatorBit() {
        paintBit = null;
        canvas = null;
        path.reset();
        invalidate();
    }

    private void makeBitmap() {
        if (paintBit == null) {
            paintBit = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(paintBit);
        }
    }

    @Override
    protected void onDraw(Canvas viewCanvas) {
        if (getWidth() == 0 || getHeight() == 0) return;
        makeBitmap();
        viewCanvas.drawBitmap(paintBit, 0, 0, null);
        // A brush stroke joins the drawing when the finger lifts; until then it is shown here.
        if (!eraser) viewCanvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                makeBitmap();
                paint.setXfermode(eraser ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
                paint.setColor(color);
                paint.setAlpha((int) alpha);
                paint.setStrokeWidth(eraser ? eraserWidth : width);
                path.reset();
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                // Clearing again is harmless, so the eraser works on the drawing at once.
                if (eraser) canvas.drawPath(path, paint);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                canvas.drawPath(path, paint);
                path.reset();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
