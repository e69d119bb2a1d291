package panel;

import android.content.Context;
import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

import com.waterfall.photoframes.R;

import eraser.EraseView;

/**
 * Brush settings of the eraser: size and offset from the finger, in pixels.
 */
public class ErasePanelView extends PanelView {

	public ErasePanelView(Context context, final EraseView eraseView) {
		super(context);
		setBackgroundColor(0xCC000000);
		if (eraseView != null) {
			addSeekBar(this, R.string.brush_size, 100, eraseView.getBrushSize(), value -> eraseView.setBrushSize(Math.max(1, value)));
			addSeekBar(this, R.string.brush_offset, 200, eraseView.getBrushOffset(), eraseView::setBrushOffset);
		}
	}

	/** Adds a white label and a SeekBar from 0 to max that hands each change to the setter. */
	static void addSeekBar(PanelView panel, int textId, int max, int progress, final ProgressSetter setter) {
		TextView label = new TextView(panel.getContext());
		label.setText(textId);
		label.setTextColor(Color.WHITE);
		panel.addView(label);

		SeekBar seekBar = new SeekBar(panel.getContext());
		seekBar.setMax(max);
		seekBar.setProgress(progress);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
				setter.set(value);
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		panel.addView(seekBar);
	}

	interface ProgressSetter {
		void set(int value);
	}
}
