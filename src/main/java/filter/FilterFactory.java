/*
 * Builds one AdjustFilter subclass per FilterType, each holding its type and a slider position.
 * FilterWrapper sets that position, and getProgress finds it again in a group. apply turns the
 * position into a signed amount around the type's neutral value. It then either returns the source
 * unchanged or builds a new bitmap, by a ColorMatrix draw for four types or a per-pixel
 * convolution for sharpen.
 */
package filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

/**
 * The photo suit editor's adjust filters. Each keeps its own slider position (0 to 100), so the
 * filters combine in a group and a slider moved back to a position gives that result again.
 */
public class FilterFactory {

    public enum FilterType {
        BRIGHTNESS(50), CONTRAST(50), SHARPEN(0), SATURATION(50), COLOR_BALANCE(50);

        /** The slider position at which the filter leaves the photo as it is. */
        public final int neutralProgress;

        FilterType(int neutralProgress) {
            this.neutralProgress = neutralProgress;
        }
    }

    /**
     * Each type is its own class, as the editor tells filters apart by class.
     */
    public static GPUImageFilter createFilter(Context context, FilterType type) {
        switch (type) {
            case BRIGHTNESS:
                return new BrightnessFilter();
            case CONTRAST:
                return new ContrastFilter();
            case SHARPEN:
                return new SharpenFilter();
            case SATURATION:
                return new SaturationFilter();
            // COLOR_BALANCE and any later type land here.
            default:
                return new ColorBalanceFilter();
        }
    }

    /** The slider position of the group's filter of this type; neutral when it has none. */
    public static int getProgress(GPUImageFilterGroup group, FilterType type) {
        // The first filter of the type wins; filters that are not AdjustFilters are skipped.
        for (GPUImageFilter filter : group.getFilters()) {
            if (filter instanceof AdjustFilter && ((AdjustFilter) filter).type == type) {
                return ((AdjustFilter) filter).progress;
            }
        }
        return type.neutralProgress;
    }

    public static class FilterWrapper {
        private final GPUImageFilter filter;

        public FilterWrapper(GPUImageFilter filter) {
            this.filter = filter;
        }

        /** Sets the filter's strength from a slider position of 0 to 100. */
        public void applyStrength(int progress) {
            // Wrapping any other kind of filter makes this do nothing.
            if (filter instanceof AdjustFilter) {
                ((AdjustFilter) filter).progress = progress;
            }
        }
    }

    private abstract static class AdjustFilter extends GPUImageFilter {
        private final FilterType type;
        private int progress;

        AdjustFilter(FilterType type) {
            this.type = type;
            this.progress = type.neutralProgress;
        }

        @Override
        public Bitmap apply(Bitmap source) {
            if (progress == type.neutralProgress) {
                // The result may be the source object itself rather than a new bitmap.
                return source;
            }
            // Example: BRIGHTNESS at 75 gives (75 - 50) / 50 = 0.5, and at 0 gives -1; SHARPEN at
            // 100 gives 2.
            return apply(source, (progress - type.neutralProgress) / 50f);
        }

        /** amount is 0 at the neutral position and 1 at 50 steps above it. */
        abstract Bitmap apply(Bitmap source, float amount);
    }

    private abstract static class ColorMatrixFilter extends AdjustFilter {

        ColorMatrixFilter(FilterType type) {
            super(type);
        }

        @Override
        Bitmap apply(Bitmap source, float amount) {
            // Draws into a new ARGB_8888 bitmap and leaves the source as it was.
            Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix(amount)));
            new Canvas(result).drawBitmap(source, 0, 0, paint);
            return result;
        }

        abstract ColorMatrix matrix(float amount);
    }

    /** Adds up to 100 to each colour channel, or takes as much away. */
    private static class BrightnessFilter extends ColorMatrixFilter {
        BrightnessFilter() {
            super(FilterType.BRIGHTNESS);
        }

        @Override
        ColorMatrix matrix(float amount) {
            // Example: amount 0.5 adds 50 to each channel; the results stay within 0 to 255.
            float offset = amount * 100;
            return new ColorMatrix(new float[]{
                    1, 0, 0, 0, offset,
                    0, 1, 0, 0, offset,
                    0, 0, 1, 0, offset,
                    0, 0, 0, 1, 0});
        }
    }

    /** Scales the channels around mid grey by 0 to 2. */
    private static class ContrastFilter extends ColorMatrixFilter {
        ContrastFilter() {
            super(FilterType.CONTRAST);
        }

        @Override
        ColorMatrix matrix(float amount) {
            float scale = 1 + amount;
            // The offset keeps 128 fixed, since 128 * scale + 128 * (1 - scale) = 128; amount -1
            // gives scale 0, turning everything mid grey.
            float offset = 128 * (1 - scale);
            return new ColorMatrix(new float[]{
                    scale, 0, 0, 0, offset,
                    0, scale, 0, 0, offset,
                    0, 0, scale, 0, offset,
                    0, 0, 0, 1, 0});
        }
    }

    /** Saturation from 0 (grey) to 2. */
    private static class SaturationFilter extends ColorMatrixFilter {
        SaturationFilter() {
            super(FilterType.SATURATION);
        }

        @Override
        ColorMatrix matrix(float amount) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(1 + amount);
            return matrix;
        }
    }

    /** Shifts the balance towards blue (below neutral) or red (above). */
    private static class ColorBalanceFilter extends ColorMatrixFilter {
        ColorBalanceFilter() {
            super(FilterType.COLOR_BALANCE);
        }

        @Override
        ColorMatrix matrix(float amount) {
            ColorMatrix matrix = new ColorMatrix();
            // Example: amount 1 multiplies red by 1.3 and blue by 0.7.
            matrix.setScale(1 + 0.3f * amount, 1, 1 - 0.3f * amount, 1);
            return matrix;
        }
    }

    /** A 3x3 sharpen convolution: each channel gains amount times its difference from its four neighbours. */
    private static class SharpenFilter extends AdjustFilter {
        SharpenFilter() {
            super(FilterType.SHARPEN);
        }

        @Override
        Bitmap apply(Bitmap source, float amount) {
            int w = source.getWidth();
            int h = source.getHeight();
            int[] in = new int[w * h];
            int[] out = new int[w * h];
            source.getPixels(in, 0, w, 0, 0, w, h);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = in[y * w + x];
                    // At the edges the clamping makes a pixel stand in for its own missing
                    // neighbour.
                    int up = in[Math.max(y - 1, 0) * w + x];
                    int down = in[Math.min(y + 1, h - 1) * w + x];
                    int left = in[y * w + Math.max(x - 1, 0)];
                    int right = in[y * w + Math.min(x + 1, w - 1)];
                    // Alpha is copied through unchanged.
                    int pixel = c & 0xFF000000;
                    for (int shift = 0; shift <= 16; shift += 8) {
                        int sum = (up >> shift & 255) + (down >> shift & 255) + (left >> shift & 255) + (right >> shift & 255);
                        // Equal to c + amount * (4c - sum); example: c = 100, four neighbours of
                        // 80 and amount 0.5 give 300 - 160 = 140.
                        float value = (1 + 4 * amount) * (c >> shift & 255) - amount * sum;
                        // Clamping keeps overshoot near strong edges within 0 to 255.
                        pixel |= Math.max(0, Math.min(255, Math.round(value))) << shift;
                    }
                    out[y * w + x] = pixel;
                }
            }
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result.setPixels(out, 0, w, 0, 0, w, h);
            return result;
        }
    }
}
