// Stand-in for the HTTP library's image loader: memory cache first, else a GET decoded to a bitmap.
package c.a.a.w;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import c.a.a.Request;
import c.a.a.RequestQueue;
import c.a.a.p;

import java.io.IOException;

public class k_2 {

    private final RequestQueue queue;
    private final e_2 cache;

    public k_2(RequestQueue queue, e_2 cache) {
        this.queue = queue;
        this.cache = cache;
    }

    /**
     * A cached bitmap is handed over at once (immediate); otherwise it is fetched and handed over
     * later on the main thread, or the error is.
     */
    public void d(final String url, final g_2 listener) {
        Bitmap cached = cache.a(url);
        if (cached != null) {
            listener.a(new f_2(cached), true);
            return;
        }
        queue.add(new Request<Bitmap>(url, bitmap -> {
            cache.b(url, bitmap);
            listener.a(new f_2(bitmap), false);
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
    public interface e_2 {
        Bitmap a(String url);

        void b(String url, Bitmap bitmap);
    }

    /**
     * Holds a loaded bitmap.
     */
    public static class f_2 {
        private final Bitmap bitmap;

        f_2(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap c() {
            return bitmap;
        }
    }

    /**
     * Receives the bitmap, or through b(u) the error.
     */
    public interface g_2 extends p.a {
        void a(f_2 response, boolean isImmediate);
    }
}
