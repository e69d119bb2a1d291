// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage.GPUImage): no GL renderer, filters run on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    /** The image of the GL surface; there is none here, the caller shows the bitmap itself. */
    public void setImage(Bitmap bitmap) {
    }

    /** Sets the filter. */
    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** Requests a render; with no surface shown here there is nothing to redraw. */
    public void requestRender() {
    }

    /** Returns a new bitmap: bitmap with the filter applied. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        Bitmap result = filter.apply(bitmap);
        return result != bitmap ? result : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
