/*
 * Robolectric tests for PhotoSuitActivity. Before each test, start puts a two-colour photo and a
 * red rectangular cut-out into BitmapCache, then opens and settles the editor. Tests read colours
 * either from the whole window (shown) or from the photo view alone (photo). They drive the
 * bottom-bar panels, sliders, gestures, save and back, and compare results with LEFT, RIGHT and a
 * suit pixel read from the asset. The fields set in start are shared by every helper.
 */
package com.bramerel.frame;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.waterfall.photoframes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.frame.AppPrefs;
import app.frame.ImageSaver;
import imaging.BitmapCache;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoSuitTest {

    /** The photo's two halves (left of x=120, right of it); the eraser's cut-out is red. */
    private static final int LEFT = 0xFF406080, RIGHT = 0xFF6080A0;

    /**
     * a, root, src and suit are set anew in start before each test; root is the decor view, so
     * drawing it covers the whole window.
     */
    private PhotoSuitActivity a;
    private View root, src;
    private int suit;

    /** The eraser is done (as FeatureEraserActivity.saveResult leaves the cache) and opens the suit editor. */
    @Before
    public void start() throws Exception {
        Host.setUp();
        // A 240x320 photo: LEFT fills x 0 to 119 and RIGHT fills x 120 onward.
        Bitmap photo = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        photo.eraseColor(LEFT);
        new Canvas(photo).drawRect(120, 0, 240, 320, paint(RIGHT));
        Bitmap cut = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        // The cut-out is red on transparent from (40,60) to (200,260). It spans both halves, so
        // x=100 falls on LEFT, x=140 on RIGHT, and x=20 lies outside it.
        new Canvas(cut).drawRect(40, 60, 200, 260, paint(Color.RED));
        // Both bitmaps are cached before open, so the activity finds them at creation.
        BitmapCache.getInstance().setResultBitmap(cut);
        BitmapCache.getInstance().setOriginalBitmap(photo);
        a = Host.open(PhotoSuitActivity.class, null);
        // Gives the activity's background work time to post the edged photo.
        Host.settle(700);
        root = a.getWindow().getDecorView();
        src = a.findViewById(R.id.srcImageView);
        // The expected suit colour is read from the asset itself at the same point the tests
        // sample.
        suit = BitmapFactory.decodeStream(a.getAssets().open("bg/suit1.png")).getPixel(5, 150);
    }

    /**
     * A new Paint fills by default, so drawRect paints solid rectangles.
     */
    private static Paint paint(int color) {
        Paint p = new Paint();
        p.setColor(color);
        return p;
    }

    /** Pixel of the screen at (x, y) of the suit (the photo view has the suit's bounds). */
    private int shown(int x, int y) {
        // Adds src's window offset, so a point given in photo-view coordinates maps onto the decor
        // bitmap. For example, with src at (30,200), shown(5,150) reads (35,350).
        int[] at = new int[2];
        src.getLocationInWindow(at);
        return Host.draw(root).getPixel(at[0] + x, at[1] + y);
    }

    private int photo(int x, int y) {
        // Draws src alone, so the suit does not show and pixels outside the cut-out keep alpha 0.
        return Host.pixel(src, x, y);
    }

    private ViewGroup panel() {
        return a.findViewById(R.id.framelayout);
    }

    /** Taps bottom item i and gives the panel it opens. */
    private View tap(int i) {
        // The opened panel is expected to be the first child of framelayout.
        Host.item(a, i).performClick();
        return panel().getChildAt(0);
    }

    private SeekBar slider(int i) {
        // Taps item i again on every call; the slider is the panel's first child.
        return (SeekBar) ((ViewGroup) tap(i)).getChildAt(0);
    }

    /** The bg panel's row: the bundled suits, then "more". */
    private ViewGroup suits() {
        // Three levels of first children lead to the row; its last child is "more".
        return (ViewGroup) ((ViewGroup) ((ViewGroup) tap(0)).getChildAt(0)).getChildAt(0);
    }

    private static void near(int expected, int actual) {
        // Checks blue, green and red (s = 0, 8, 16) to within 2 each and ignores alpha. For
        // example, an expected 0xa4c4e4 accepts 0xFFa5c3e4.
        for (int s = 0; s <= 16; s += 8) {
            assertEquals(Integer.toHexString(actual), expected >> s & 255, actual >> s & 255, 2);
        }
    }

    /** A gesture sent to the screen, with points given in the photo view's coordinates. */
    private void gesture(float... p) {
        int[] at = new int[2];
        src.getLocationInWindow(at);
        for (int i = 0; i < p.length; i++) {
            // Even indexes are x and odd ones are y; this shifts the varargs array in place.
            p[i] += at[i % 2];
        }
        Host.gesture(root, p);
    }

    /** The composed image (of mainRelView, as saved and previewed) shows the suit, and the photo in its window. */
    private void assertComposed(Bitmap image) {
        // image covers mainRelView, so each point is src's window position minus mainRelView's,
        // plus the same offsets that shown uses.
        int[] at = new int[2], main = new int[2];
        src.getLocationInWindow(at);
        a.findViewById(R.id.mainRelView).getLocationInWindow(main);
        assertEquals(suit, image.getPixel(at[0] - main[0] + 5, at[1] - main[1] + 150));
        assertEquals(LEFT, image.getPixel(at[0] - main[0] + 100, at[1] - main[1] + 96));
    }

    private Rect box() {
        Bitmap b = Host.draw(src);
        // Starts inverted so the first opaque pixel moves left and top in. If no pixel passes the
        // alpha test, the rect stays inverted.
        Rect r = new Rect(b.getWidth(), b.getHeight(), 0, 0);
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (Color.alpha(b.getPixel(x, y)) > 128) r.union(x, y);
        return r;
    }

    @Test
    public void showsTheEdgedCutOutInsideTheFirstSuit() {
        // (5,150) lies outside the cut-out, so it shows the suit; (100,96) is inside the cut-out
        // and left of x=120.
        assertEquals(suit, shown(5, 150));
        assertEquals(LEFT, shown(100, 96));
    }

    @Test
    public void softEdgeTakesTheCutOutsShapeAndTheOriginalsPixels() {
        assertEquals(LEFT, photo(100, 160));
        assertEquals(RIGHT, photo(140, 160));
        // x=20 is left of the cut-out's edge at 40, so it is fully transparent.
        assertEquals(0, Color.alpha(photo(20, 160)));
        Bitmap b = Host.draw(src);
        int soft = 0;
        // Counts partly transparent pixels along row 160 of the left half, around the edge at
        // x=40; at least 8 means the edge fades over several pixels.
        for (int x = 0; x < 120; x++) {
            int alpha = Color.alpha(b.getPixel(x, 160));
            if (alpha > 0 && alpha < 255) soft++;
        }
        assertTrue("soft pixels " + soft, soft >= 8);
    }

    @Test
    public void bgPanelAppliesBundledAndDownloadedSuits() throws Exception {
        // Points the chooser at a local file tree and its listing file, so "more" lists tabs and
        // thumbnails from disk.
        AppPrefs.getInstance().setBgRootPath("file://" + new File("stubs/data/storage/bg").getAbsolutePath());
        AppPrefs.getInstance().setBgFilePath("bg.txt");
        ViewGroup row = suits();
        row.getChildAt(1).performClick();
        Host.settle(600);
        // The second bundled suit is checked against its own asset.
        assertEquals(BitmapFactory.decodeStream(a.getAssets().open("bg/suit2.png")).getPixel(5, 150), shown(5, 150));

        View more = row.getChildAt(row.getChildCount() - 1);
        more.performClick();
        Host.settle(500);
        assertEquals("Plain Bright", Host.tabs(a, R.id.mTabs));
        // an empty copy, left by a download that never finished, is fetched again
        assertTrue(new File(a.getFilesDir(), "Plainb2.png").createNewFile());
        Host.pick(a, 1);
        // The local file name is the tab name joined to the file name, which is why the empty
        // "Plainb2.png" stands for Plain/b2.png.
        assertEquals(BitmapFactory.decodeFile("stubs/data/storage/bg/Plain/b2.png").getPixel(2, 2), shown(2, 2));

        // picked again, the suit comes from the local copy, not from a second download
        Host.write(Host.bitmap(120, 160, Color.GREEN), new File(a.getFilesDir(), "Plainb2.png"));
        more.performClick();
        Host.settle(300);
        Host.pick(a, 1);
        assertEquals(Color.GREEN, shown(2, 2));
    }

    @Test
    public void opacitySlidersFadeSuitAndPhoto() {
        // Item 1 opens the opacity panel: child 1 fades the suit and child 3 fades the photo.
        ViewGroup p = (ViewGroup) tap(1);
        ((SeekBar) p.getChildAt(1)).setProgress(0);
        int under = shown(5, 150);
        // With the suit faded out, any neutral colour beneath passes this equal-channel test.
        assertTrue(Integer.toHexString(under), Color.red(under) == Color.green(under) && Color.green(under) == Color.blue(under));
        ((SeekBar) p.getChildAt(1)).setProgress(255);
        ((SeekBar) p.getChildAt(3)).setProgress(0);
        assertEquals(suit, shown(5, 150));
        assertNotEquals(LEFT, shown(100, 96));
    }

    @Test
    public void previewShowsTheComposedScreenAndBackKeepsTheFiltersSource() {
        // Item 2 adds the preview fragment to frag_container.
        tap(2);
        Host.settle(300);
        ViewGroup frag = a.findViewById(R.id.frag_container);
        assertComposed(Host.draw(frag.getChildAt(0).findViewById(R.id.imageview)));
        a.onBackPressed();
        assertEquals(0, frag.getChildCount());
        // Gives the same colour as the table case {3, 100}, showing the filter still starts from
        // the unfiltered photo after the preview.
        slider(3).setProgress(100);
        near(0xa4c4e4, photo(100, 160));
    }

    @Test
    public void slidersCombineAndMovedBackRestoreThePhoto() {
        // Together, 3 and 7 at 100 give 0xd5c4a0. Setting 3 back to 50 gives 0x53605a, the colour
        // of 7 alone at 100, so 50 is neutral.
        slider(3).setProgress(100);
        slider(7).setProgress(100);
        near(0xd5c4a0, photo(100, 160));
        slider(3).setProgress(50);
        near(0x53605a, photo(100, 160));
        slider(7).setProgress(50);
        assertEquals(LEFT, photo(100, 160));
    }

    @Test
    public void eachFilterMapsItsSliderToItsStrength() {
        // Each case is {item, progress, expected rgb}. The slider goes back to 50 after each case
        // so that filters do not stack.
        int[][] cases = {{3, 100, 0xa4c4e4}, {3, 0, 0x00001c}, {4, 100, 0x004080}, {4, 0, 0x808080},
                {6, 100, 0x2564a4}, {6, 0, 0x5c5c5c}, {7, 100, 0x53605a}, {7, 0, 0x2d60a6}};
        for (int[] c : cases) {
            SeekBar s = slider(c[0]);
            s.setProgress(c[1]);
            near(c[2], photo(100, 160));
            s.setProgress(50);
        }
        // Around the seam at x=119/120, LEFT 0x406080 drops by 0x20 per channel at 50 and by 0x40
        // at 100, and RIGHT rises by the same steps. So sharpening already acts at 50.
        SeekBar sharpen = slider(5);
        sharpen.setProgress(50);
        near(0x204060, photo(119, 160));
        near(0x80a0c0, photo(120, 160));
        sharpen.setProgress(100);
        near(0x002040, photo(119, 160));
        near(0xa0c0e0, photo(120, 160));
    }

    @Test
    public void resetPutsBackTheEdgedPhoto() {
        slider(4).setProgress(0);
        near(0x808080, photo(100, 160));
        a.findViewById(R.id.resetIcon).performClick();
        // The reset runs in the background and needs time to finish.
        Host.settle(300);
        assertEquals(LEFT, photo(100, 160));
    }

    @Test
    public void saveShowsTheComposedImageInFinalActivity() {
        a.findViewById(R.id.saveIcon).performClick();
        Host.settle(500);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        // On success the saved image's path comes in the "imageextrapath" extra.
        Bitmap closed = BitmapFactory.decodeFile(next.getStringExtra("imageextrapath"));
        assertComposed(closed);

        // a suit tapped with its panel left open, then save tapped twice: the same picture, and
        // no spinner left showing
        suits().getChildAt(0).performClick();
        Host.settle(500);
        a.findViewById(R.id.saveIcon).performClick();
        a.findViewById(R.id.saveIcon).performClick();
        Host.settle(500);
        // Every dialog shown so far, including the save spinner, must be closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog.isShowing());
        assertTrue(closed.sameAs(BitmapFactory.decodeFile(shadowOf(a).getNextStartedActivity().getStringExtra("imageextrapath"))));
    }

    @Test
    public void failedSaveTellsAndOpensFinalWithoutAPath() throws Exception {
        // A plain file at the save directory's path makes the save fail.
        File dir = ImageSaver.getSaveDirectory(a);
        dir.getParentFile().mkdirs();
        assertTrue(dir.createNewFile());
        a.findViewById(R.id.saveIcon).performClick();
        Host.settle(500);
        assertEquals("Image couldn't generated!", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getStringExtra("imageextrapath"));
    }

    @Test
    public void rotatePinchAndDragMoveThePhotoInsideTheSuit() {
        Rect start = box();
        // Fingers 60 apart, moved from horizontal to vertical: a 90° turn, so width and height
        // swap to within 2.
        gesture(90, 160, 150, 160, 120, 130, 120, 190);
        Rect turned = box();
        assertEquals(start.height(), turned.width(), 2);
        assertEquals(start.width(), turned.height(), 2);

        // The finger spacing grows from 60 to 72, a scale of 1.2.
        gesture(90, 160, 150, 160, 84, 160, 156, 160);
        Rect pinched = box();
        assertEquals(turned.width() * 1.2, pinched.width(), 3);

        // One finger drags by (5,20), and the box moves by exactly that.
        gesture(120, 160, 125, 180);
        Rect dragged = box();
        assertEquals(pinched.left + 5, dragged.left);
        assertEquals(pinched.top + 20, dragged.top);
    }

    @Test
    public void backClosesChooserThenPanelThenTogglesExitDialog() {
        ViewGroup row = suits();
        // "more" opens the chooser in frag_container above the open bg panel.
        row.getChildAt(row.getChildCount() - 1).performClick();
        ViewGroup frag = a.findViewById(R.id.frag_container);
        assertEquals(1, frag.getChildCount());
        a.onBackPressed();
        assertEquals(0, frag.getChildCount());
        assertEquals(1, panel().getChildCount());
        a.onBackPressed();
        assertEquals(0, panel().getChildCount());
        // With no panel open, back shows the exit dialog; a second back hides it without finishing
        // the activity.
        a.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        a.onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }
}
