// Stand-in for the image editor's colour picker adapter, which is not served here: a row of
// colour swatches; tapping one reports its colour.
package iamutkarshtiwari.github.io.ananas.editimage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class ColorPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnColorPickerClickListener {
        void onColorPickerClickListener(int colorCode);
    }

    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};
    public OnColorPickerClickListener onColorPickerClickListener;
    private final int swatchSize;

    public ColorPickerAdapter(Context context) {
        swatchSize = (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View swatch = new View(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(swatchSize, swatchSize);
        params.setMargins(swatchSize / 8, 0, swatchSize / 8, 0);
        swatch.setLayoutParams(params);
        return new RecyclerView.ViewHolder(swatch) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int color = COLORS[position];
        holder.itemView.setBackgroundColor(color);
        holder.itemView.setOnClickListener(v -> onColorPickerClickListener.onColorPickerClickListener(color));
    }

    @Override
    public int getItemCount() {
        return COLORS.length;
    }
}
