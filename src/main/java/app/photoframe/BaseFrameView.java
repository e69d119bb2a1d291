/*
 * Base layout for the frame views: the alpha setters do nothing and the getters return 0, and both
 * shown subclasses override all four.
 */
package app.photoframe;

import android.content.Context;
import android.widget.RelativeLayout;

public class BaseFrameView extends RelativeLayout {

    public BaseFrameView(Context context) {
        super(context);
    }

    public void setBitmapAlphaValue(int i) {
    }

    public void setFrameAlphaValue(int i) {
    }

    public int getBitmapAlphaValue() {
        return 0;
    }

    public int getFrameAlphaValue() {
        return 0;
    }
}
