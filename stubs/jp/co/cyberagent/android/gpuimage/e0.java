// Stand-in for GPUImage's filter group (GPUImageFilterGroup): applies its filters in order.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class e0 extends d0 {
    private final List<d0> filters = new ArrayList<d0>();

    public List<d0> x() {
        return filters;
    }

    public void v(d0 filter) {
        filters.add(filter);
    }

    @Override
    public Bitmap apply(Bitmap source) {
        Bitmap result = source;
        for (d0 filter : filters) {
            Bitmap next = filter.apply(result);
            if (result != source && next != result) {
                result.recycle();
            }
            result = next;
        }
        return result;
    }
}
