/*
 * Resolves two app-private folders, one in external files and one in internal files, and writes
 * PNGs into the first. saveBitmap makes the folder, writes the file and then adds a MediaStore row
 * that points at its absolute path. Callers keep the returned path.
 */
package app.frame;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The folders of saved images and downloaded backgrounds, and saving an image into the first.
 */
public class ImageSaver {

    /**
     * Holds only saved images; CreationActivity lists every file in it.
     */
    public static File getSaveDirectory(Context ctx) {
        return new File(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "creations");
    }

    /**
     * Background images for the home slider; it may be empty or absent.
     */
    public static File getBackgroundDirectory(Context ctx) {
        return new File(ctx.getFilesDir(), "backgrounds");
    }

    /**
     * Writes the bitmap as a PNG under name (generated when null) into the save folder and
     * registers it with MediaStore. Returns its absolute path, or null when it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap, Context ctx, String name) {
        File dir = getSaveDirectory(ctx);
        // The result is ignored; if the folder cannot be made, the FileOutputStream below throws
        // and the method returns null.
        dir.mkdirs();
        // A name given by the caller overwrites any file of that name; the generated one is IMG_
        // followed by the millisecond clock.
        File file = new File(dir, name != null ? name : "IMG_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // For PNG the quality of 100 is ignored, because the format is lossless.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        ContentValues values = new ContentValues();
        // DATA holds the absolute file path, so media apps can find the file where it is instead
        // of copying it.
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        try {
            // This runs only after a successful write, so no media row is added for an image that
            // failed to save.
            ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            // the image is saved even when the media store refuses it
        }
        return file.getAbsolutePath();
    }
}
