/*
 * Bottom sheet for brush settings, with a horizontal colour list and two seekbars for opacity and
 * size. Seekbar moves are routed by view id to the listener, which is cast to PaintFragment, so
 * only that class works as a listener. With no listener set, moves are ignored. PaintFragment
 * creates the sheet, sets itself as listener and shows it while brush mode is on.
 */
package app.editor.paint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualedex.photo.on.photo.R;

import iamutkarshtiwari.github.io.ananas.editimage.adapter.ColorPickerAdapter;

import listeners.RemoveAdsClickListener;

public class BrushConfigSheet extends com.google.android.material.bottomsheet.BottomSheetDialogFragment implements SeekBar.OnSeekBarChangeListener {
    public interface BrushConfigListener {
    }

    public BrushConfigListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brush_config, container, false);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        BrushConfigListener listener;
        int id = seekBar.getId();
        if (id != R.id.sbOpacity) {
            // The size bar goes through setStrokeWidth, which updates the brush width while the
            // eraser is off.
            if (id == R.id.sbSize && (listener = this.listener) != null) {
                ((PaintFragment) listener).setStrokeWidth(progress);
                return;
            }
            return;
        }
        BrushConfigListener listener2 = this.listener;
        if (listener2 != null) {
            PaintFragment paintFragment = (PaintFragment) listener2;
            // Progress is read as a percent of full alpha: 50 gives 127.5 and 100 gives 255.
            // applyPaintSettings then sends colour, width and alpha together to the paint view.
            paintFragment.brushAlpha = (progress / 100.0f) * 255.0f;
            paintFragment.applyPaintSettings();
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
        RecyclerView rvColors = view.findViewById(R.id.rvColors);
        SeekBar sbOpacity = view.findViewById(R.id.sbOpacity);
        SeekBar sbSize = view.findViewById(R.id.sbSize);
        // Both bars share this listener, which is why onProgressChanged tells them apart by id.
        sbOpacity.setOnSeekBarChangeListener(this);
        sbSize.setOnSeekBarChangeListener(this);
        rvColors.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        rvColors.setHasFixedSize(true);
        ColorPickerAdapter adapter = new ColorPickerAdapter(getActivity());
        adapter.onColorPickerClickListener = new RemoveAdsClickListener(this, 8);
        rvColors.setAdapter(adapter);
    }
}
