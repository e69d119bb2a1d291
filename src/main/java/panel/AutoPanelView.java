/*
 * Builds the magic eraser's tolerance slider, tied to the EraseView: it starts at getThreshold and
 * every move calls setThreshold.
 */
package panel;

import android.content.Context;

import com.waterfall.photoframes.R;

import eraser.EraseView;

/**
 * Magic eraser setting: how far a colour may differ from the touched one and still be erased.
 */
public class AutoPanelView extends PanelView {

	public AutoPanelView(Context context, final EraseView eraseView) {
		super(context);
		// Without an EraseView, the panel is left with no slider.
		if (eraseView != null) {
			addSeekBar(R.string.text_magic, 100, eraseView.getThreshold(), eraseView::setThreshold);
		}
	}
}
