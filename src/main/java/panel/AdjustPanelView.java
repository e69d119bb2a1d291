package panel;

import android.app.Activity;
import android.content.Context;
import android.widget.SeekBar;

import filter.FilterFactory.FilterType;

/**
 * One slider from 0 to 100 for a filter's strength. It starts at the filter's neutral position,
 * so opening the panel leaves the photo as it is.
 */
public class AdjustPanelView extends PanelView {

    public AdjustPanelView(Context context) {
        super(context);
        setBackgroundColor(0xE0303030);
    }

    public void setup(Activity activity, final AdjustListener listener, FilterType type) {
        SeekBar seekBar = new SeekBar(activity);
        seekBar.setMax(100);
        seekBar.setProgress(type.neutralProgress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onProgressFinished(seekBar.getProgress());
            }
        });
        addView(seekBar);
    }

    public interface AdjustListener {
        void onProgressChanged(int progress);

        void onProgressFinished(int progress);
    }
}
