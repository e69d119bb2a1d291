/*
 * Static helpers for Robolectric tests of the app's screens. setUp grants permissions and
 * registers MediaStoreStandIn, and should run before any activity is opened. settle alternates
 * short real sleeps with idling the paused main looper, so results that background threads post
 * get delivered. open, photo and draw build screens and images and read them back. touch and
 * gesture send synthetic MotionEvents. item, tabs and pick find views by fixed child indexes, so
 * they depend on the exact layout hierarchy.
 */
package com.bramerel.frame;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.waterfall.photoframes.R;

import com.waterfall.photoframes.MediaStoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests: granted permissions, the device's MediaStore, the stand-ins' data,
 * and time for background work to reach the main thread; and what the tests share: opening a
 * screen, photos, touches, reading what a view shows.
 */
public final class Host {

    /**
     * Private constructor: the class only holds static helpers.
     */
    private Host() {
    }

    /** Grants the permissions the app asks for and registers the MediaStore stand-in. */
    public static MediaStoreStandIn setUp() {
        // The property is set before register() runs, so it is already in place for anything that
        // reads it during registration.
        System.setProperty("stubs.data", "stubs/data");
        Application app = RuntimeEnvironment.getApplication();
        // Granted through the application's shadow, so the app's permission checks pass without
        // showing a request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return MediaStoreStandIn.register();
    }

    /** Lets ms of app time pass, giving background threads real time to post their results. */
    public static void settle(long ms) {
        // Each pass sleeps 10 ms of real time and advances the looper by 50 ms. For example,
        // settle(700) makes 14 passes: 140 ms of real sleep and 700 ms of looper time. settle(30)
        // still makes one 50 ms pass, and settle(0) makes none.
        for (long t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Wrapped as an unchecked exception, so callers do not need to declare
                // InterruptedException.
                throw new RuntimeException(e);
            }
            // Advances the main looper clock and runs every task due by then, including tasks that
            // background threads posted during the sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Starts the activity as the app does, with data as its intent's data. */
    public static <T extends Activity> T open(Class<T> type, Uri data) {
        // data may be null, which leaves the intent without data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).setData(data);
        // setup() drives the activity through create, start, resume and visible, so its views are
        // laid out when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A w x h bitmap in one colour. */
    public static Bitmap bitmap(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Writes the bitmap to the file as a PNG. */
    public static void write(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the single colour reads back exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A w x h photo in one colour, written as a PNG file, as a file uri. */
    public static Uri photo(int w, int h, int color) throws IOException {
        // createTempFile gives each call its own file name in the app's cache directory.
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        write(bitmap(w, h, color), file);
        return Uri.fromFile(file);
    }

    /** What the view shows, drawn into a bitmap. */
    public static Bitmap draw(View view) {
        // The view must already be laid out, because createBitmap rejects a width or height of
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Pixels the view does not paint keep alpha 0, so callers can test alpha to see where the
        // view drew.
        bitmap.eraseColor(Color.TRANSPARENT);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** What the view shows at (x, y). */
    public static int pixel(View view, int x, int y) {
        // Redraws the whole view on every call.
        return draw(view).getPixel(x, y);
    }

    /** Sends one touch event to the view; xy gives each pointer's position. */
    public static void touch(View view, int action, float... xy) {
        // xy holds x,y pairs, so n is the pointer count; an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            (props[i] = new MotionEvent.PointerProperties()).id = i;
            (coords[i] = new MotionEvent.PointerCoords()).x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Both the down time and the event time are 0, so a gesture's events carry no elapsed
        // time.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** One or two fingers put down, moved and lifted: the start points, then the end points. */
    public static void gesture(View view, float... p) {
        // h is half of p: 4 values mean one finger (h=2), 8 values mean two fingers (h=4). For
        // example, (90,160,150,160,120,130,120,190) starts the fingers at (90,160) and (150,160)
        // and ends them at (120,130) and (120,190).
        int h = p.length / 2;
        float[] end = Arrays.copyOfRange(p, h, p.length);
        // Only the first finger goes down first, as on a real screen.
        touch(view, MotionEvent.ACTION_DOWN, p[0], p[1]);
        if (h == 4) {
            // Pointer index 1 is encoded into the action bits; the event carries both start
            // points.
            touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), Arrays.copyOf(p, h));
        }
        // One move takes every finger straight to its end point.
        touch(view, MotionEvent.ACTION_MOVE, end);
        if (h == 4) {
            touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), end);
        }
        // The last finger lifts at the first finger's end point, p[h], p[h+1].
        touch(view, MotionEvent.ACTION_UP, p[h], p[h + 1]);
    }

    /** The i-th item of an editor's bottom bar. */
    public static View item(Activity a, int i) {
        ViewGroup bar = a.findViewById(R.id.bottom_button_view);
        // Follows the bar's child 1, then that view's child 0, then its child i; if the bar's
        // hierarchy changes, this lookup changes with it.
        return ((ViewGroup) ((ViewGroup) bar.getChildAt(1)).getChildAt(0)).getChildAt(i);
    }

    /** The titles of a chooser's tabs (the TabLayout of that id), space separated. */
    public static String tabs(Activity a, int id) {
        // The TabLayout's first child is taken as the strip of tab views, and each tab's second
        // child is cast to its title TextView.
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(id)).getChildAt(0);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.append(' ').append(((TextView) ((ViewGroup) strip.getChildAt(i)).getChildAt(1)).getText());
        }
        // trim removes the leading space; with no tabs the result is "".
        return titles.toString().trim();
    }

    /** Taps the i-th thumbnail of a chooser's grid and waits for it to load. */
    public static void pick(Activity a, int i) {
        GridView grid = a.findViewById(R.id.gridView_suitchild);
        // Position and id are both i, and i indexes the grid's current children, so it must be a
        // thumbnail already laid out.
        grid.performItemClick(grid.getChildAt(i), i, i);
        settle(1000);
    }
}
