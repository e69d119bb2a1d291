// Stand-in for the HTTP library's image loader: memory cache first, else a GET decoded to a bitmap.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.io.IOException;

public class ImageLoader {

    private final RequestQueue queue;
    private final ImageCache cache;

    public ImageLoader(RequestQueue queue, ImageCache cache) {
        this.queue = queue;
        this.cache = cache;
    }

    /**
     * A cached bitmap is handed over at once (immediate); otherwise it is fetched and handed over
     * later on the main thread, or the error is.
     */
    public void get(final String url, final ImageListener listener) {
        // The cache key is the URL alone, while Volley's key also holds the maximum size and the
        // scale type.
        Bitmap cached = cache.getBitmap(url);
        if (cached != null) {
            listener.onResponse(new ImageContainer(cached), true);
            return;
        }
        // When the bitmap is not cached, this stub gives no immediate null-bitmap response, while
        // Volley's get always calls onResponse at once and returns the container.
        queue.add(new Request<Bitmap>(url, bitmap -> {
            cache.putBitmap(url, bitmap);
            listener.onResponse(new ImageContainer(bitmap), false);
        }, listener) {
            @Override
            protected Bitmap parse(byte[] body) throws IOException {
                Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
                if (bitmap == null) {
                    throw new IOException("Not an image: " + url);
                }
                return bitmap;
            }
        });
    }

    /**
     * Bitmap memory cache keyed by URL.
     */
    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    /**
     * Holds a loaded bitmap.
     */
    public static class ImageContainer {
        private final Bitmap bitmap;

        ImageContainer(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    /**
     * Receives the bitmap, or through onErrorResponse the error.
     */
    public interface ImageListener extends Response.ErrorListener {
        void onResponse(ImageContainer response, boolean isImmediate);
    }
}
