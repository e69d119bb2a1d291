package panel;

import android.content.Context;
import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

import com.waterfall.photoframes.R;

import app.photoframe.BaseFrameView;

/**
 * Two sliders from 0 to 255, starting at the current values: the frame's alpha and the photo's
 * alpha of the given view.
 */
public class OpacityPanelView extends PanelView {

    public OpacityPanelView(Context context, final BaseFrameView frameView) {
        super(context);
        setBackgroundColor(0xE0303030);

        final SeekBar frameSlider = addSlider(context, R.string.frame, frameView.getFrameAlphaValue());
        final SeekBar photoSlider = addSlider(context, R.string.photo, frameView.getBitmapAlphaValue());
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar == frameSlider) {
                    frameView.setFrameAlphaValue(progress);
                } else {
                    frameView.setBitmapAlphaValue(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        frameSlider.setOnSeekBarChangeListener(listener);
        photoSlider.setOnSeekBarChangeListener(listener);
    }

    private SeekBar addSlider(Context context, int label, int value) {
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextColor(Color.WHITE);
        addView(text);

        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(255);
        seekBar.setProgress(value);
        addView(seekBar);
        return seekBar;
    }
}
