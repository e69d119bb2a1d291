// Stand-in for GPUImage's base filter (GPUImageFilter): there is no GL here, a filter works on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

    /**
     * Returns the filtered image; it may be source itself. The base filter leaves it as it is.
     */
    public Bitmap apply(Bitmap source) {
        return source;
    }
}
