// Stand-in for the image slider library's view: shows its slides one at a time and moves to the next every few seconds.
package autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class SliderLayout extends ViewFlipper {

    public enum IndicatorAnimations {
        HIDE
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** This slider draws no page indicator, so there is none to animate or hide. */
    public void setIndicatorAnimation(IndicatorAnimations animation) {
    }

    public void setScrollTimeInSec(int seconds) {
        setFlipInterval(seconds * 1000);
    }

    public void addSliderView(DefaultSliderView slide) {
        addView(slide.createView());
        if (getChildCount() > 1) {
            // Slides change only on the timer here, while the library's slider, built on a pager,
            // can also be swiped.
            startFlipping();
        }
    }
}
