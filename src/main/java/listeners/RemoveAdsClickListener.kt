package listeners

import app.editor.paint.BrushConfigSheet
import app.editor.paint.PaintFragment
import p6.a_2

/**
 * One listener class for several callers, told apart by kind. Kind 8: a colour picked in
 * BrushConfigSheet's list (target is the sheet) becomes the brush colour.
 */
class RemoveAdsClickListener(private val target: Any, private val kind: Int) : a_2.OnColorPickerClickListener {
    override fun onColorPickerClickListener(colorCode: Int) {
        when (kind) {
            8 -> {
                val sheet = target as BrushConfigSheet
                val listener = sheet.listener
                if (listener != null) {
                    sheet.dismiss()
                    (listener as PaintFragment).brushColor = colorCode
                    listener.applyPaintSettings()
                }
            }
        }
    }
}
