// Stand-in for GPUImage's filter group (GPUImageFilterGroup): applies its filters in order.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();

    public List<GPUImageFilter> getFilters() {
        return filters;
    }

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    @Override
    public Bitmap apply(Bitmap source) {
        Bitmap result = source;
        for (GPUImageFilter filter : filters) {
            Bitmap next = filter.apply(result);
            // Each intermediate bitmap, but never source, is recycled once the next filter returns
            // a different one.
            if (result != source && next != result) {
                result.recycle();
            }
            result = next;
        }
        return result;
    }
}
