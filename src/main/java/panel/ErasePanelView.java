/*
 * Two eraser sliders tied to the EraseView, each starting at its current value: brush size up to
 * 100 and brush offset up to 200.
 */
package panel;

import android.content.Context;

import com.waterfall.photoframes.R;

import eraser.EraseView;

/**
 * Brush settings of the eraser: size and offset from the finger, in pixels.
 */
public class ErasePanelView extends PanelView {

	public ErasePanelView(Context context, final EraseView eraseView) {
		super(context);
		if (eraseView != null) {
			// Clamped to at least 1, so dragging the slider to 0 never sets a zero brush size.
			addSeekBar(R.string.brush_size, 100, eraseView.getBrushSize(), value -> eraseView.setBrushSize(Math.max(1, value)));
			addSeekBar(R.string.brush_offset, 200, eraseView.getBrushOffset(), eraseView::setBrushOffset);
		}
	}
}
