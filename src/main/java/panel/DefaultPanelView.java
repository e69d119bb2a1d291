/*
 * Reuses FramePanelView's thumbnail row over the "bg" asset folder and sends taps to the hosting
 * PhotoSuitActivity instead of the frame activity. The context must be a PhotoSuitActivity, or the
 * casts in both hooks throw.
 */
package panel;

import android.content.Context;

import com.bramerel.frame.PhotoSuitActivity;

/**
 * The same row for the bundled suits (assets/bg): a tap applies that suit, and "more" opens the
 * online suit chooser.
 */
public class DefaultPanelView extends FramePanelView {

    public DefaultPanelView(Context context) {
        super(context, "bg");
    }

    @Override
    protected void onAssetPicked(String path) {
        ((PhotoSuitActivity) getContext()).loadAssetBitmap(path);
    }

    @Override
    protected void onMorePicked() {
        ((PhotoSuitActivity) getContext()).showSelectionFragment();
    }
}
