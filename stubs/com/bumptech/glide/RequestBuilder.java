// Stand-in for Glide's request builder: decodes off the main thread, delivers on the main thread.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class RequestBuilder<T> {

    private static final String TAG = "Glide";
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The latest request of each view, so a reused grid cell shows only its own image.
     */
    private static final Map<ImageView, RequestBuilder<?>> VIEW_REQUESTS = new WeakHashMap<>();

    private final Context context;
    private final boolean asBitmap;
    private Object model;
    private RequestOptions options = new RequestOptions();

    RequestBuilder(Context context, boolean asBitmap) {
        this.context = context;
        this.asBitmap = asBitmap;
    }

    /**
     * A File; an absolute path; a file://, file:///android_asset/ or http(s) URL (string or Uri);
     * or a drawable resource id.
     */
    public RequestBuilder<T> load(Object model) {
        this.model = model;
        return this;
    }

    public RequestBuilder<T> apply(RequestOptions options) {
        // Replaces any earlier options, while Glide's apply merges them into those already set.
        this.options = options;
        return this;
    }

    /**
     * Shows the placeholder at once and the image when it is ready; a failed load keeps the
     * placeholder.
     */
    public void into(final ImageView view) {
        // An earlier request for this view keeps running and only its delivery is dropped, while
        // Glide clears the earlier request.
        VIEW_REQUESTS.put(view, this);
        if (options.placeholder != 0) {
            view.setImageResource(options.placeholder);
        }
        start(resource -> {
            if (VIEW_REQUESTS.get(view) == this) {
                view.setImageDrawable((Drawable) resource);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void into(final SimpleTarget<T> target) {
        start(resource -> target.onResourceReady((T) resource, null));
    }

    private void start(final Consumer<Object> deliver) {
        final Object source = model;
        if (source instanceof Integer) {
            MAIN.post(() -> deliver.accept(context.getDrawable((Integer) source)));
            return;
        }
        // There is no memory or disk cache, so every request decodes its source again.
        EXECUTOR.execute(() -> {
            try {
                // The bitmap is decoded at full size unless override is set, while Glide also
                // downsamples to the view's size and applies its scale type.
                Bitmap bitmap = fit(decode(source));
                if (bitmap == null) {
                    throw new IOException("cannot decode " + source);
                }
                final Object resource = asBitmap ? bitmap : new BitmapDrawable(context.getResources(), bitmap);
                MAIN.post(() -> deliver.accept(resource));
            } catch (Exception e) {
                // A failure is only logged, while Glide calls the target's onLoadFailed and can
                // show an error drawable.
                Log.d(TAG, "Load failed: " + e);
            }
        });
    }

    private Bitmap decode(Object source) throws IOException {
        String path = source instanceof File ? ((File) source).getAbsolutePath() : String.valueOf(source);
        try (InputStream in = path.startsWith(ASSET_PREFIX)
                ? context.getAssets().open(path.substring(ASSET_PREFIX.length()))
                : path.startsWith("/") ? new FileInputStream(path) : new URL(path).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Scales the bitmap to fit inside the fixed size, when one is set.
     */
    private Bitmap fit(Bitmap bitmap) {
        if (bitmap == null || options.width <= 0 || options.height <= 0) {
            return bitmap;
        }
        float scale = Math.min((float) options.width / bitmap.getWidth(),
                (float) options.height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
