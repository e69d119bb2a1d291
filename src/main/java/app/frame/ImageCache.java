/*
 * Caches bitmaps by URL for Volley's ImageLoader and evicts the least recently used ones; sizes
 * and the limit are counted in kilobytes.
 */
package app.frame;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache extends LruCache<String, Bitmap> implements com.android.volley.toolbox.ImageLoader.ImageCache {

    public ImageCache() {
        this(defaultCacheSize());
    }

    public ImageCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }


    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    /**
     * Example: a 256 MB heap limit is 262144 KB, which gives a 32768 KB cache; a bitmap with
     * 4000-byte rows and 1000 rows counts as 3906 KB.
     */
    public static int defaultCacheSize() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        return maxMemory / 8;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return this.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        this.put(url, bitmap);
    }
}
