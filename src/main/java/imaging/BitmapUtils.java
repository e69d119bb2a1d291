/*
 * Static bitmap helpers for the editors: tiling a drawable over a new canvas, fitting a bitmap
 * inside a box, cutting a photo out with a mask's alpha, and turning a picked uri into a file
 * path. Each method returns a new bitmap or path and leaves its inputs as they are.
 */
package imaging;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * A width x height bitmap tiled with the drawable resId, e.g. the transparent-checkerboard
     * background.
     */
    public static Bitmap loadScaledResource(Context ctx, int resId, int width, int height) {
        Bitmap tile = BitmapFactory.decodeResource(ctx.getResources(), resId);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(bitmap).drawPaint(paint);
        return bitmap;
    }

    /**
     * Scales up or down to fit inside width x height, keeping the aspect ratio.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // The smaller of the two ratios lets both sides fit; e.g. 400 x 200 into 100 x 100 gives
        // 0.25, which makes 100 x 50.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // A very thin bitmap could round a side down to 0, which createScaledBitmap rejects, so
        // each side is at least 1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * The photo with the mask's alpha; the mask is drawn at its own size from the top left.
     */
    public static Bitmap applyMask(Bitmap photo, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(photo, 0, 0, null);
        Paint paint = new Paint();
        // DST_IN keeps the photo's colour and multiplies its alpha by the mask's; where the mask
        // does not reach, nothing is drawn and the photo stays fully as it is.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        return result;
    }

    /**
     * The file path of a file: or content: uri. A content uri without a _data path is copied to a
     * file in the cache folder.
     */
    public static String getPath(Uri uri, Context ctx) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Some providers expose a real path in the _data column; others throw or return null, and
        // both cases fall through to the copy below.
        try (Cursor cursor = ctx.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // the provider has no _data column
        }
        // The timestamp in the name keeps successive picks from overwriting each other's copy.
        File file = new File(ctx.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = ctx.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read stops returning bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        // If the stream cannot be opened or copied, the IOException reaches the caller instead of
        // a path being returned.
        return file.getAbsolutePath();
    }
}
