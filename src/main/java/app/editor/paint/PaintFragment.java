/*
 * Drives the editor's paint mode on the host EditImageActivity. onShow switches the host to
 * PAINT_MODE and shows the shared paint view; the panel buttons switch between brush and eraser or
 * open the matching settings sheet; closePaintMode undoes this. Brush settings live in this
 * fragment's fields and reach the view through applyPaintSettings, while the eraser width is sent
 * on its own. savePaintImage merges the drawing into the main bitmap in the background through
 * historyManager, with EditResultCallback showing progress and applying the result.
 */
package app.editor.paint;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualedex.photo.on.photo.R;

import iamutkarshtiwari.github.io.ananas.BaseActivity;
import iamutkarshtiwari.github.io.ananas.editimage.fragment.BaseEditFragment;
import iamutkarshtiwari.github.io.ananas.editimage.view.CustomPaintView;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PaintFragment extends BaseEditFragment implements View.OnClickListener, BrushConfigSheet.BrushConfigListener, EraserConfigSheet.EraserConfigListener {
    public static final int DEFAULT_MODE = 0;
    public static final int PAINT_MODE = 1;
    public BrushConfigSheet brushSheet;
    public EraserConfigSheet eraserSheet;
    public View rootView;
    public View backButton;
    public CustomPaintView paintView;
    public LinearLayout eraserButton;
    public LinearLayout brushButton;

    public boolean isEraser = false;

    /**
     * The two widths are kept apart, so switching tools keeps each tool's last size.
     */
    public float brushWidth = 50.0f;
    public float eraserWidth = 50.0f;
    public float brushAlpha = 255.0f;
    /**
     * Opaque white, matching the colour set on the view at start.
     */
    public int brushColor = Color.WHITE;

    public Dialog loadingDialog;
    public io.reactivex.disposables.CompositeDisposable historyManager = new io.reactivex.disposables.CompositeDisposable();


    /**
     * Returns the activity to DEFAULT_MODE and page 0, shows the main image, releases the drawing
     * bitmap, and hides the paint view.
     */
    public void closePaintMode() {
        activity.mode = DEFAULT_MODE;
        activity.bottomGallery.setCurrentItem(DEFAULT_MODE);
        activity.mainImage.setVisibility(View.VISIBLE);
        // showPrevious undoes the showNext in onShow, so calls to the two must stay paired to keep
        // the flipper on the matching panel.
        activity.bannerFlipper.showPrevious();
        Bitmap bitmap = paintView.paintBit;
        // The drawing bitmap is recycled only if present and not already recycled. generatorBit
        // then runs on the view before it is hidden.
        if (bitmap != null && !bitmap.isRecycled()) {
            paintView.paintBit.recycle();
        }
        paintView.generatorBit();
        this.paintView.setVisibility(View.GONE);
    }

    /**
     * Enters paint mode: shows the paint view and this fragment's panel and pushes the brush
     * settings to the view.
     */
    public void onShow() {
        activity.mode = PAINT_MODE;
        paintView.setVisibility(View.VISIBLE);
        activity.bannerFlipper.showNext();
        applyPaintSettings();
    }

    /**
     * Draws the painting over the host's picture in the background, then hands the result to
     * EditResultCallback, which applies it and closes paint mode.
     */
    public void savePaintImage() {
        // Both bitmaps and the matrix are read here on the main thread; the background callable
        // uses only these locals.
        Bitmap picture = activity.mainBitmap;
        Bitmap painting = paintView.paintBit;
        // The paint view lies over the main image, so the image's view matrix, inverted, maps the
        // painting onto the picture.
        Matrix toPicture = new Matrix();
        activity.mainImage.getImageMatrix().invert(toPicture);
        historyManager.add(Single.fromCallable(() -> {
                    // The copy is mutable because a Canvas can only draw into a mutable bitmap. It
                    // also leaves the host's bitmap untouched until the result is applied.
                    Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
                    new Canvas(result).drawBitmap(painting, toPicture, null);
                    return result;
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new EditResultCallback(this, 0))
                .doFinally(loadingDialog::dismiss)
                .subscribe(new EditResultCallback(this, 1), error -> Log.e("PaintFragment", "Painting not applied", (Throwable) error)));
    }

    public void setStrokeWidth(int width) {
        // With the eraser on, only eraserWidth and the view's eraser stroke change. Otherwise
        // brushWidth is set and applyPaintSettings resends colour and alpha too; for example,
        // width 30 with the brush on makes brushWidth 30.0f.
        if (isEraser) {
            eraserWidth = width;
            paintView.setEraserStrokeWidth(eraserWidth);
        } else {
            brushWidth = width;
            applyPaintSettings();
        }
    }


    public final void toggleEraser() {
        isEraser = !isEraser;
        paintView.setEraser(isEraser);

        ImageView eraserIcon = eraserButton.findViewById(R.id.eraser_icon);
        eraserIcon.setImageResource(isEraser ? R.drawable.ic_eraser_enabled : R.drawable.ic_eraser_disabled);

        ImageView brushIcon = brushButton.findViewById(R.id.brush_icon);
        brushIcon.setImageResource(isEraser ? R.drawable.ic_brush_grey_24dp : R.drawable.ic_brush_white_24dp);
    }

    /**
     * Apply current Paint Properties
     */
    public final void applyPaintSettings() {
        paintView.setColor(brushColor);
        paintView.setWidth(brushWidth);
        paintView.setStrokeAlpha(brushAlpha);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadingDialog = BaseActivity.getLoadingDialog(getActivity(), R.string.iamutkarshtiwari_github_io_ananas_loading, false);
        // The paint view belongs to the host activity's layout, not this fragment's, so it is
        // looked up there.
        paintView = ensureEditActivity().findViewById(R.id.custom_paint_view);

        backButton = rootView.findViewById(R.id.back_to_main);

        eraserButton = rootView.findViewById(R.id.eraser_btn);
        brushButton = rootView.findViewById(R.id.brush_btn);

        rootView.findViewById(R.id.settings).setOnClickListener(this);

        brushSheet = new BrushConfigSheet();
        brushSheet.listener = this;
        eraserSheet = new EraserConfigSheet();
        eraserSheet.listener = this;

        backButton.setOnClickListener(this);
        brushButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);

        // These starting values equal the field defaults, so the view and the fields agree before
        // the first applyPaintSettings.
        paintView.setWidth(50f);
        paintView.setColor(Color.WHITE);
        paintView.setStrokeAlpha(255f);
        paintView.setEraserStrokeWidth(50f);
    }


    @Override
    public void onClick(View v) {
        if (v == backButton) {
            closePaintMode();
        } else if (v == eraserButton) {
            // Each tool button only toggles when the other tool is active, so tapping the current
            // tool changes nothing.
            if (!isEraser) toggleEraser();

        } else if (v == brushButton) {
            if (isEraser) toggleEraser();

        } else if (v.getId() == R.id.settings) {
            com.google.android.material.bottomsheet.BottomSheetDialogFragment dialog;
            if (isEraser) {
                dialog = eraserSheet;
            } else {
                dialog = brushSheet;
            }
            String fragmentTag = dialog.getTag();

            // isAdded keeps a sheet that is already showing from being shown a second time. The
            // current tool's settings are then sent to the view again.
            if (!dialog.isAdded()) {
                dialog.show(requireFragmentManager(), fragmentTag);
                if (isEraser) {
                    paintView.setEraserStrokeWidth(eraserWidth);
                } else {
                    applyPaintSettings();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_paint, null);
        return rootView;
    }

    @Override
    public void onPause() {
        // clear disposes a pending save but leaves the container usable for later saves; dispose
        // in onDestroy closes it for good.
        historyManager.clear();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        historyManager.dispose();
        super.onDestroy();
    }

}
