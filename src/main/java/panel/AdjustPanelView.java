/*
 * Slider panel for one filter's strength. setup reads that filter's current progress from the
 * bottom view's GPU filter group and passes every move straight to the caller's listener. setup
 * needs the activity's layout to already contain the bottom button view.
 */
package panel;

import android.app.Activity;
import android.content.Context;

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
    }

    public void setup(Activity activity, AdjustListener listener, FilterType type) {
        PhotoSuitBottomView bottomView = activity.findViewById(R.id.bottom_button_view);
        // The starting value comes from FilterFactory.getProgress, so reopening the panel shows
        // the saved strength instead of 0.
        addSeekBar(0, 100, FilterFactory.getProgress(bottomView.getGPUFilterGroup(), type), listener);
    }

    /** A slider's changes, and the value it is let go at; the other panels' sliders need only the changes. */
    public interface AdjustListener {
        void onProgressChanged(int progress);

        /**
         * The empty default keeps the interface lambda-friendly, which the erase panel relies on
         * when it passes lambdas to addSeekBar.
         */
        default void onProgressFinished(int progress) {
        }
    }
}
