/*
 * Tests the online frame chooser that opens from the frame editor's panel. Each test opens the
 * editor and points the frame root at a local directory with frames.txt as the list file. It then
 * taps "more", which returns the tab titles. Downloaded frames are kept in the app's files
 * directory under category plus file name. The list is kept in "framefilename", with a day of
 * month saved in prefs. Tests steer the screen by writing those files and prefs before opening the
 * chooser.
 */
package com.bramerel.frame;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.waterfall.photoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import app.frame.AppHelper;
import app.frame.AppPrefs;

import static com.bramerel.frame.FrameEditorTest.frame;
import static com.bramerel.frame.FrameEditorTest.framePanel;
import static com.bramerel.frame.Host.bitmap;
import static com.bramerel.frame.Host.item;
import static com.bramerel.frame.Host.pick;
import static com.bramerel.frame.Host.pixel;
import static com.bramerel.frame.Host.tabs;
import static com.bramerel.frame.Host.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FrameChooserTest {

    /**
     * A path relative to the working directory; it holds frames.txt and one folder per category,
     * such as Classic/f2.png.
     */
    private static final File FRAMES = new File("stubs/data/storage/frames");

    /** The editor, with the frame paths a remote config fetch stores. */
    private static SimplePhotoFrameActivity open() throws Exception {
        SimplePhotoFrameActivity a = FrameEditorTest.open();
        AppPrefs.getInstance().setFrameRootPath("file://" + FRAMES.getAbsolutePath());
        AppPrefs.getInstance().setFrameFilePath("frames.txt");
        return a;
    }

    /** Taps "more" in the frame panel: the chooser; gives its tabs' titles. */
    private static String chooser(Activity a) {
        ViewGroup row = framePanel(a);
        // "more" is always the last child of the panel row.
        row.getChildAt(row.getChildCount() - 1).performClick();
        Host.settle(300);
        return tabs(a, R.id.mTabs);
    }

    @Test
    public void pickedFrameIsDownloadedOnceThenLoadedFromFiles() throws Exception {
        SimplePhotoFrameActivity a = open();
        // an empty copy, left by a download that never finished, is fetched again
        assertTrue(new File(a.getFilesDir(), "Classicf2.png").createNewFile());
        assertEquals("Classic Modern", chooser(a));
        GridView grid = a.findViewById(R.id.gridView_suitchild);
        // Grid child 1 is Classic's f2.png, and its thumbnail is loaded before it is picked.
        assertNotNull(((ImageView) grid.getChildAt(1).findViewById(R.id.imageview)).getDrawable());
        pick(a, 1);
        // Picking closes the chooser fragment, and the frame then matches the served file, so the
        // empty copy was replaced.
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.frag_container)).getChildCount());
        int served = BitmapFactory.decodeFile(new File(FRAMES, "Classic/f2.png").getPath()).getPixel(5, 5);
        assertEquals(served, pixel(frame(a), 5, 5));
        // A magenta copy under the same name makes the next pick read the local file with no
        // second download.
        write(bitmap(120, 160, Color.MAGENTA), new File(a.getFilesDir(), "Classicf2.png"));
        chooser(a);
        pick(a, 1);
        assertEquals(Color.MAGENTA, pixel(frame(a), 5, 5));
    }

    @Test
    public void wideFrameIsTurnedAndSaveButtonMovesDown() throws Exception {
        SimplePhotoFrameActivity a = open();
        Bitmap wide = bitmap(300, 200, Color.YELLOW);
        // A default Paint fills black, so the wide frame gets a black strip at x 0 to 20 on
        // yellow.
        new Canvas(wide).drawRect(0, 0, 20, 200, new Paint());
        write(wide, new File(a.getFilesDir(), "Classicf1.png"));
        View save = a.findViewById(R.id.saveIcon);
        View edit = a.findViewById(R.id.main_edit_view);
        View icon = ((ViewGroup) item(a, 0)).getChildAt(0);
        float top = save.getY();
        chooser(a);
        pick(a, 0);
        Host.settle(1500);
        View frame = frame(a);
        // The frame is turned a quarter turn: its width is the old height 200, the black left
        // strip now runs along the top, and the left side is yellow.
        assertEquals(200, frame.getWidth());
        assertTrue(frame.getHeight() > 200);
        assertEquals(Color.BLACK, pixel(frame, 100, 5));
        assertEquals(Color.YELLOW, pixel(frame, 5, 100));
        // The save icon and the first item's icon turn 90 degrees, and save moves to 90 dp above
        // the edit view's bottom.
        assertEquals(90f, save.getRotation(), 0);
        assertEquals(90f, icon.getRotation(), 0);
        assertEquals(edit.getY() + edit.getHeight() - AppHelper.dpToPx(a, 90), save.getY(), 0.5);

        // Picking bundled frame 0 undoes both the rotation and the move; the 2100 ms settle lets
        // the move finish.
        framePanel(a).getChildAt(0).performClick();
        Host.settle(2100);
        assertEquals(0f, save.getRotation(), 0);
        assertEquals(0f, icon.getRotation(), 0);
        assertTrue(save.getY() <= top);
    }

    @Test
    public void framesListIsFetchedOncePerDayAndAgainAfterABrokenCopy() throws Exception {
        SimplePhotoFrameActivity a = open();
        SharedPreferences prefs = a.getSharedPreferences("prefnamephotfssss", 0);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        File kept = new File(a.getFilesDir(), "framefilename");
        // A cut-off list saved with today's date can't be read: no tabs appear, and the date
        // resets to 0 so the next open fetches again.
        Files.write(kept.toPath(), "{\"total_page\": 2, \"files\":".getBytes());
        prefs.edit().putInt("cloudframereadingdate", today).commit();
        assertEquals("", chooser(a));
        assertEquals(0, prefs.getInt("cloudframereadingdate", -1));

        a.onBackPressed();
        // The refetch gives Classic then Modern and saves today's day.
        assertEquals("Classic Modern", chooser(a));
        assertEquals(today, prefs.getInt("cloudframereadingdate", -1));

        a.onBackPressed();
        byte[] twoPages = ("{\"total_page\": 2, \"files\": {\"1\": \"Modern\", \"2\": \"Classic\"},"
                + " \"details\": {\"Modern\": [\"f2.png\"], \"Classic\": [\"f1.png\", \"f2.png\"]}}").getBytes();
        // With today's date still saved, the kept copy is read without a fetch; tabs follow the
        // page numbers, and Modern lists a single frame.
        Files.write(kept.toPath(), twoPages);
        assertEquals("Modern Classic", chooser(a));
        assertEquals(1, ((GridView) a.findViewById(R.id.gridView_suitchild)).getChildCount());
        pick(a, 0);
        // Picking Modern's only frame downloads it as Modernf2.png.
        assertTrue(new File(a.getFilesDir(), "Modernf2.png").isFile());

        // one page is shown too
        Files.write(kept.toPath(), "{\"total_page\": 1, \"files\": {\"1\": \"Modern\"}, \"details\": {\"Modern\": [\"f2.png\"]}}".getBytes());
        assertEquals("Modern", chooser(a));
        assertEquals(1, ((GridView) a.findViewById(R.id.gridView_suitchild)).getChildCount());

        // a download lacking a page's frames leaves the pages shown working
        a.onBackPressed();
        File data = Files.createTempDirectory("data").toFile();
        assertTrue(new File(data, "storage").mkdir());
        // The served list names both pages but gives details only for Classic, and it lists
        // Classic first.
        Files.write(new File(data, "storage/frames.txt").toPath(), ("{\"total_page\": 2, \"files\": {\"1\": \"Classic\","
                + " \"2\": \"Modern\"}, \"details\": {\"Classic\": [\"f1.png\"]}}").getBytes());
        System.setProperty("stubs.data", data.getPath());
        Files.write(kept.toPath(), twoPages);
        // Resetting the date forces a fetch, yet the kept order stays, and Classic's tab, child 1
        // of the strip, still shows both frames.
        prefs.edit().putInt("cloudframereadingdate", 0).commit();
        assertEquals("Modern Classic", chooser(a));
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.mTabs)).getChildAt(0)).getChildAt(1).performClick();
        Host.settle(300);
        assertEquals(2, ((GridView) a.findViewById(R.id.gridView_suitchild)).getChildCount());
    }
}
