/*
 * Bottom sheet with a single size seekbar for the eraser. Its moves go to the listener, cast to
 * PaintFragment, through setStrokeWidth. PaintFragment shows this sheet only while the eraser is
 * on, so the value lands in eraserWidth and in the paint view's eraser stroke width. With no
 * listener set, moves are ignored.
 */
package app.editor.paint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.qualedex.photo.on.photo.R;

public class EraserConfigSheet extends com.google.android.material.bottomsheet.BottomSheetDialogFragment implements SeekBar.OnSeekBarChangeListener {
    public interface EraserConfigListener {
    }

    public EraserConfigListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eraser_config, container, false);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        EraserConfigListener listener;
        int id = seekBar.getId();
        // Only the size bar's id is acted on; a moved bar with any other id is ignored.
        if (id == R.id.sbSize && (listener = this.listener) != null) {
            ((PaintFragment) listener).setStrokeWidth(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SeekBar) view.findViewById(R.id.sbSize)).setOnSeekBarChangeListener(this);
    }
}
