package panel;

import android.app.Activity;
import android.content.Context;
import android.widget.SeekBar;

import com.waterfall.photoframes.R;

import appView.PhotoSuitBottomView;
import filter.FilterFactory;
import filter.FilterFactory.FilterType;

/**
 * One slider from 0 to 100 for a filter's strength. The filters keep their strength between
 * panels, so the slider starts where its filter is, and opening the panel leaves the photo as it is.
 */
public class AdjustPanelView extends PanelView {

    public AdjustPanelView(Context context) {
        super(context);
        setBackgroundColor(0xE0303030);
    }

    public void setup(Activity activity, final AdjustListener listener, FilterType type) {
        SeekBar seekBar = new SeekBar(activity);
        seekBar.setMax(100);
        PhotoSuitBottomView bottomView = activity.findViewById(R.id.bottom_button_view);
        seekBar.setProgress(FilterFactory.getProgress(bottomView.getGPUFilterGroup(), type));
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
