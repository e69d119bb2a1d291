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
import android.widget.TextView;

import com.waterfall.photoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;

import app.frame.AppHelper;
import app.frame.AppPrefs;

import static com.bramerel.frame.FrameEditorTest.frame;
import static com.bramerel.frame.FrameEditorTest.framePanel;
import static com.bramerel.frame.FrameEditorTest.item;
import static com.bramerel.frame.FrameEditorTest.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FrameChooserTest {

    private static final File FRAMES = new File("stubs/data/storage/frames");

    /** The editor, with the frame paths a remote config fetch stores. */
    private static SimplePhotoFrameActivity open() throws Exception {
        SimplePhotoFrameActivity a = FrameEditorTest.open();
        AppPrefs.getInstance().setFrameRootPath("file://" + FRAMES.getAbsolutePath());
        AppPrefs.getInstance().setFrameFilePath("frames.txt");
        return a;
    }

    /** Taps "more" in the frame panel: the chooser. */
    private static View chooser(Activity a) {
        ViewGroup row = framePanel(a);
        row.getChildAt(row.getChildCount() - 1).performClick();
        Host.settle(300);
        return ((ViewGroup) a.findViewById(R.id.frag_container)).getChildAt(0);
    }

    private static String tabs(View chooser) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) chooser.findViewById(R.id.mTabs)).getChildAt(0);
        String titles = "";
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles += " " + ((TextView) ((ViewGroup) strip.getChildAt(i)).getChildAt(1)).getText();
        }
        return titles.trim();
    }

    private static void pick(View chooser, int i) {
        GridView grid = chooser.findViewById(R.id.gridView_suitchild);
        grid.performItemClick(grid.getChildAt(i), i, i);
        Host.settle(700);
    }

    private static void write(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void pickedFrameIsDownloadedOnceThenLoadedFromFiles() throws Exception {
        SimplePhotoFrameActivity a = open();
        View chooser = chooser(a);
        assertEquals("Classic Modern", tabs(chooser));
        GridView grid = chooser.findViewById(R.id.gridView_suitchild);
        assertNotNull(((ImageView) grid.getChildAt(1).findViewById(R.id.imageview)).getDrawable());
        pick(chooser, 1);
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.frag_container)).getChildCount());
        int served = BitmapFactory.decodeFile(new File(FRAMES, "Classic/f2.png").getPath()).getPixel(5, 5);
        assertEquals(served, pixel(frame(a), 5, 5));
        File kept = new File(a.getFilesDir(), "Classicf2.png");
        Bitmap other = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        other.eraseColor(Color.MAGENTA);
        write(other, kept);
        pick(chooser(a), 1);
        assertEquals(Color.MAGENTA, pixel(frame(a), 5, 5));
    }

    @Test
    public void wideFrameIsTurnedAndSaveButtonMovesDown() throws Exception {
        SimplePhotoFrameActivity a = open();
        Bitmap wide = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.YELLOW);
        new Canvas(wide).drawRect(0, 0, 20, 200, new Paint());
        write(wide, new File(a.getFilesDir(), "Classicf1.png"));
        View save = a.findViewById(R.id.saveIcon);
        View edit = a.findViewById(R.id.main_edit_view);
        View icon = ((ViewGroup) item(a, 0)).getChildAt(0);
        float top = save.getY();
        pick(chooser(a), 0);
        Host.settle(1500);
        View frame = frame(a);
        assertEquals(200, frame.getWidth());
        assertTrue(frame.getHeight() > 200);
        assertEquals(Color.BLACK, pixel(frame, 100, 5));
        assertEquals(Color.YELLOW, pixel(frame, 5, 100));
        assertEquals(90f, save.getRotation(), 0);
        assertEquals(90f, icon.getRotation(), 0);
        assertEquals(edit.getY() + edit.getHeight() - AppHelper.dpToPx(a, 90), save.getY(), 0.5);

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
        Files.write(kept.toPath(), "{\"total_page\": 2, \"files\":".getBytes());
        prefs.edit().putInt("cloudframereadingdate", today).commit();
        assertEquals("", tabs(chooser(a)));
        assertEquals(0, prefs.getInt("cloudframereadingdate", -1));

        a.onBackPressed();
        assertEquals("Classic Modern", tabs(chooser(a)));
        assertEquals(today, prefs.getInt("cloudframereadingdate", -1));

        a.onBackPressed();
        Files.write(kept.toPath(), ("{\"total_page\": 2, \"files\": {\"1\": \"Modern\", \"2\": \"Classic\"},"
                + " \"details\": {\"Modern\": [\"f2.png\"], \"Classic\": [\"f1.png\", \"f2.png\"]}}").getBytes());
        View chooser = chooser(a);
        assertEquals("Modern Classic", tabs(chooser));
        assertEquals(1, ((GridView) chooser.findViewById(R.id.gridView_suitchild)).getChildCount());
        pick(chooser, 0);
        assertTrue(new File(a.getFilesDir(), "Modernf2.png").isFile());
    }
}
