/*
 * Decodes a photo in two passes through the content resolver, then scales it. The first pass reads
 * only the bounds to pick a power-of-two sample size, and the second decodes for real and hands
 * the result to BitmapUtils.resizeBitmap to fit the requested box. A lazily created shared
 * instance serves the decoding, while a static helper makes temp jpg files for the camera to write
 * into.
 */
package app.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.waterfall.photoframes.MyCustomApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import imaging.BitmapUtils;

/**
 * Decodes photos from content or file uris, and makes the files the camera writes into.
 */
public class ImageLoader {
    private static ImageLoader instance;

    /**
     * Synchronized so that two threads arriving first at the same time cannot each create an
     * instance.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * A new empty .jpg file in the app's external cache folder, for a camera shot.
     */
    public static File createImageFile() throws IOException {
        // Needs MyCustomApplication.onCreate to have run first, since getAppContext reads its
        // static instance; createTempFile puts a unique number between the prefix and the suffix.
        return File.createTempFile("IMG_", ".jpg", MyCustomApplication.getAppContext().getExternalCacheDir());
    }

    /**
     * Decodes the photo scaled to fit inside width x height, keeping its aspect; null if it cannot
     * be read.
     */
    public Bitmap loadBitmap(Context ctx, Uri uri, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(ctx, uri, options);
            // Example: a 4000x3000 photo asked for at 1000x1000 tries 2 (2000x1500 fits, so take
            // it), then 4 (1000x750 is too short), and ends with sample size 2; if the bounds pass
            // fails, outWidth is -1 and the size stays 1.
            options.inSampleSize = 1;
            // the largest power of two that keeps both sides at least the wanted size
            while (options.outWidth / (options.inSampleSize * 2) >= width
                    && options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // A second decode opens a new stream, because the first one was read through and
            // closed.
            Bitmap bitmap = decode(ctx, uri, options);
            return bitmap == null ? null : BitmapUtils.resizeBitmap(bitmap, width, height);
        } catch (IOException e) {
            // openInputStream's FileNotFoundException lands here too, so a missing uri gives null
            // just like undecodable data.
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decode(Context ctx, Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
