/*
 * Panel of two 0 to 255 sliders wired to the BaseFrameView's alpha getters and setters, so each
 * move applies straight to the view. frameView must be non-null, since it is read without a check.
 */
package panel;

import android.content.Context;

import com.waterfall.photoframes.R;

import app.photoframe.BaseFrameView;

/**
 * Two sliders from 0 to 255, starting at the current values: the frame's alpha and the photo's
 * alpha of the given view.
 */
public class OpacityPanelView extends PanelView {

    public OpacityPanelView(Context context, final BaseFrameView frameView) {
        super(context);
        addSeekBar(R.string.frame, 255, frameView.getFrameAlphaValue(), frameView::setFrameAlphaValue);
        addSeekBar(R.string.photo, 255, frameView.getBitmapAlphaValue(), frameView::setBitmapAlphaValue);
    }
}
