/*
 * Process-wide holder for the bitmaps passed between the eraser, the suit editor and the filter
 * previews, reached through a lazily created singleton. Every setter stores a mutable ARGB_8888
 * copy, or null when given null or a recycled bitmap. Getters return that stored copy itself, not
 * a new one. Every method except updateBitmap locks on the instance, so threads always see one
 * consistent set of fields.
 */
package imaging;

import android.graphics.Bitmap;

/**
 * One cache shared by the eraser, the suit editor and the previews. It holds its own copies,
 * since callers recycle theirs. getBitmap() gives the preview snapshot while one is held, else the
 * edged photo; clear() drops only the snapshot while one is held, else everything.
 */
public class BitmapCache {
    /**
     * Created on the first getInstance call, which locks on the class so two threads can't each
     * make a cache.
     */
    private static BitmapCache instance;

    private Bitmap resultBitmap, originalBitmap, processedBitmap, snapshot;

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    // Copies are mutable, so createScaledBitmap never hands back (and lets a caller recycle) them.
    private static Bitmap copyOf(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled() ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * With a snapshot held, two calls in a row clear everything: the first drops the snapshot and
     * the second drops the rest.
     */
    public synchronized void clear() {
        if (snapshot != null) {
            snapshot = null;
        } else {
            resultBitmap = originalBitmap = processedBitmap = null;
        }
    }

    public synchronized void setResultBitmap(Bitmap bitmap) {
        resultBitmap = copyOf(bitmap);
    }

    public synchronized void setOriginalBitmap(Bitmap bitmap) {
        originalBitmap = copyOf(bitmap);
    }

    /** The eraser's cut-out, which the suit editor gives a soft edge. */
    public synchronized Bitmap getEdge() {
        return resultBitmap;
    }

    /** The original photo, which fills the soft edge. */
    public synchronized Bitmap getEdgeTexture() {
        return originalBitmap;
    }

    /** The edged photo, the filters' source. */
    public synchronized void setProcessedBitmap(Bitmap bitmap) {
        processedBitmap = copyOf(bitmap);
    }

    public synchronized Bitmap getBitmap() {
        return snapshot != null ? snapshot : processedBitmap;
    }

    /** Whether the view should show the given bitmap. */
    public boolean updateBitmap(Bitmap bitmap) {
        // Takes no lock because it reads only its argument and none of the cache's fields.
        return bitmap != null && !bitmap.isRecycled();
    }

    /** Keeps a copy of a preview snapshot. */
    public synchronized void cacheBitmap(Bitmap bitmap) {
        snapshot = copyOf(bitmap);
    }
}
