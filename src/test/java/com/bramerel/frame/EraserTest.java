/*
 * Drives the background-eraser screen end to end under Robolectric. Each test writes a striped
 * photo to a temp file, starts the screen with its URI, and waits for the erase view. It then taps
 * bottom-bar items and sends finger gestures to main_rel's parent. Every assertion reads pixels
 * back from the erase view, so it checks what a stroke, an undo or a mode change did to the shown
 * image. The fields are set again by open() and start() in each test, so the helpers must run in
 * that order: open, then item, then stroke or pixel.
 */
package com.bramerel.frame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.waterfall.photoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import imaging.BitmapCache;

import static com.bramerel.frame.Host.gesture;
import static com.bramerel.frame.Host.touch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The background eraser, started as the home screen starts it for a photo suit. */
@RunWith(RobolectricTestRunner.class)
public class EraserTest {
    /**
     * RED2 differs from RED by only 20 in the red channel. It falls inside the magic tool's
     * default threshold but outside a threshold of 10, while BLUE is far from both.
     */
    private static final int RED = Color.rgb(200, 0, 0), RED2 = Color.rgb(220, 0, 0), BLUE = Color.BLUE;
    private FeatureEraserActivity a;
    private ViewGroup parent, rel, bar;
    private View erase;

    /** A photo of vertical stripes, 100 x 100 each; shown 320 wide, each stripe is 64 px of the 320 x 128 erase view. */
    private void open(int... stripes) throws Exception {
        Host.setUp();
        Bitmap photo = Bitmap.createBitmap(100 * stripes.length, 100, Bitmap.Config.ARGB_8888);
        // Column x takes stripes[x / 100], so x 0 to 99 gets the first colour, 100 to 199 the
        // second, and so on.
        for (int x = 0; x < photo.getWidth(); x++)
            for (int y = 0; y < 100; y++) photo.setPixel(x, y, stripes[x / 100]);
        File file = File.createTempFile("photo", ".png");
        Host.write(photo, file);
        start(Uri.fromFile(file));
        parent = a.findViewById(R.id.main_rel_parent);
        bar = a.findViewById(R.id.bottom_button_view);
        // Child 1 of main_rel is the erase view; child 0 is the view that stays GONE until repair
        // mode shows it.
        erase = rel.getChildAt(1);
    }

    /** As the home screen's openEditor starts it; waits until the loading dialog is gone. */
    private void start(Uri uri) {
        a = Host.open(FeatureEraserActivity.class, uri);
        rel = a.findViewById(R.id.main_rel);
        // Polls in 50 ms steps, at most 100 of them, until main_rel has its second child (the
        // erase view) or the screen finishes, which is how an unreadable photo ends.
        for (int i = 0; i < 100 && rel.getChildCount() < 2 && !a.isFinishing(); i++) Host.settle(50);
    }

    private void item(int i) {
        Host.item(a, i).performClick();
    }

    private SeekBar seekBar(int i) {
        // The panel's sliders sit at every other child starting at index 1, so seekBar(0) is child
        // 1 and seekBar(1) is child 3.
        return (SeekBar) ((ViewGroup) ((ViewGroup) bar.getChildAt(0)).getChildAt(0)).getChildAt(2 * i + 1);
    }

    /** A finger stroke from (x1, y) to (x2, y) in erase-view coordinates, sent to main_rel's parent. */
    private void stroke(float x1, float x2, float y) {
        // The gesture goes to the parent, so the erase view's top is added to turn erase-view y
        // into parent y; x is passed unchanged.
        y += erase.getTop();
        gesture(parent, x1, y, x2, y);
    }

    private int pixel(int x, int y) {
        return Host.pixel(erase, x, y);
    }

    @Test
    public void loadsThePhotoWithATransparentBorder() throws Exception {
        open(RED, RED, RED, RED);
        assertEquals(320, erase.getWidth());
        assertEquals(128, erase.getHeight());
        // With four 64 px stripes in a 320 px view, the photo spans x 32 to 288, so x 160 lies
        // inside it and x 16 lies in the transparent border.
        assertEquals(RED, pixel(160, 64));
        assertEquals(0, Color.alpha(pixel(16, 64)));
        assertEquals(View.GONE, rel.getChildAt(0).getVisibility());
    }

    @Test
    public void anUnreadablePhotoClosesTheScreen() {
        Host.setUp();
        start(Uri.fromFile(new File("/nonexistent.png")));
        assertTrue(a.isFinishing());
    }

    @Test
    public void magicErasesTheConnectedAreaWithinThePanelsThreshold() throws Exception {
        open(RED, RED2, BLUE, RED);
        // Item 0 is the magic tool. The tap floods from the first red stripe, takes the RED2
        // stripe as well, and stops at BLUE, so the last RED stripe is never reached even though
        // it has the same colour.
        item(0);
        stroke(64, 64, 64);
        assertEquals(0, Color.alpha(pixel(64, 64)));
        assertEquals(0, Color.alpha(pixel(128, 64)));
        assertEquals(BLUE, pixel(192, 64));
        assertEquals(RED, pixel(256, 64));

        // Undo restores the photo before the threshold drops to 10, so the next tap starts from
        // unerased pixels and this time leaves RED2 in place.
        a.findViewById(R.id.btn_undo_img).performClick();
        seekBar(0).setProgress(10);
        stroke(64, 64, 64);
        assertEquals(0, Color.alpha(pixel(64, 64)));
        assertEquals(RED2, pixel(128, 64));
    }

    @Test
    public void eraseClearsAlongTheFingerWithThePanelsSizeAndOffset() throws Exception {
        open(RED, RED, RED);
        // Item 1 is the erase brush; size progress 30 and offset progress 40 are set before the
        // stroke along y 100 from x 60 to 200.
        item(1);
        seekBar(0).setProgress(30);
        seekBar(1).setProgress(40);
        stroke(60, 200, 100);
        // The offset puts the brush 40 px above the finger, at y 60. The brush still reaches y 73
        // but not 80 or 40, and x 220 lies past the stroke's end at 200.
        assertEquals(0, Color.alpha(pixel(130, 60)));
        assertEquals(0, Color.alpha(pixel(130, 73)));
        assertEquals(RED, pixel(130, 80));
        assertEquals(RED, pixel(130, 40));
        assertEquals(RED, pixel(220, 60));
    }

    @Test
    public void repairPaintsTheOriginalBack() throws Exception {
        open(RED, BLUE, RED);
        item(1);
        // With the default 75 px brush offset, a finger at y 139 clears the row at y 64 across all
        // three stripes.
        stroke(60, 260, 139);
        assertEquals(0, Color.alpha(pixel(160, 64)));
        item(2);
        assertEquals(View.VISIBLE, rel.getChildAt(0).getVisibility());
        // The same stroke in repair mode paints back each stripe's own colour, RED at 100 and BLUE
        // at 160.
        stroke(60, 260, 139);
        assertEquals(RED, pixel(100, 64));
        assertEquals(BLUE, pixel(160, 64));
    }

    @Test
    public void zoomPinchesAndDragsAndTheBrushKeepsItsSizeOnScreen() throws Exception {
        open(RED, RED, RED);
        // Item 3 is zoom: two fingers 100 px apart spread to 200 about the centre, giving scale 2.
        item(3);
        float cx = rel.getWidth() / 2f, cy = rel.getHeight() / 2f;
        gesture(parent, cx - 50, cy, cx + 50, cy, cx - 100, cy, cx + 100, cy);
        assertEquals(2f, rel.getScaleX(), 0.01f);
        touch(parent, MotionEvent.ACTION_DOWN, cx, cy);
        touch(parent, MotionEvent.ACTION_MOVE, cx + 10, cy + 5);
        touch(parent, MotionEvent.ACTION_MOVE, cx + 30, cy + 20);
        touch(parent, MotionEvent.ACTION_UP, cx + 30, cy + 20);
        // A one-finger drag totalling (30, 20) moves main_rel by exactly that many screen pixels.
        assertEquals(30f, rel.getTranslationX(), 0.01f);
        assertEquals(20f, rel.getTranslationY(), 0.01f);

        // a 20 px brush, 75 px above the finger on screen, is 10 px wide and 37.5 px above in the zoomed view
        item(1);
        float y = cy + 20 + 75;
        gesture(parent, cx + 30, y, cx + 60, y);
        // The finger sits 75 px below the moved centre, so the brush lands on the erase view's
        // centre row my. The 30 px of finger travel covers 15 view px right of the centre, which
        // puts x 170 on the stroke.
        int my = (int) (cy - erase.getTop());
        // The brush, 10 px wide in view terms, clears 3 px either side of my but not 8 px.
        assertEquals(0, Color.alpha(pixel(170, my + 3)));
        assertEquals(0, Color.alpha(pixel(170, my - 3)));
        assertEquals(RED, pixel(170, my + 8));
        assertEquals(RED, pixel(170, my - 8));
    }

    @Test
    public void undoAndRedoStepThroughStrokesAndNewStrokeDropsRedo() throws Exception {
        open(RED, RED, RED);
        View undo = a.findViewById(R.id.btn_undo_img), redo = a.findViewById(R.id.btn_redo_img);
        item(1);
        // Two separate strokes on row 64, x 40 to 100 and x 200 to 260, make two undo steps.
        stroke(40, 100, 139);
        stroke(200, 260, 139);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        // One undo removes only the later stroke, after which both counters read 1.
        undo.performClick();
        assertEquals(RED, pixel(230, 64));
        assertEquals(0, Color.alpha(pixel(70, 64)));
        assertTrue(undo.isEnabled() && redo.isEnabled());
        assertEquals("1", ((TextView) a.findViewById(R.id.undo_count)).getText().toString());
        assertEquals("1", ((TextView) a.findViewById(R.id.redo_count)).getText().toString());
        undo.performClick();
        assertEquals(RED, pixel(70, 64));
        assertFalse(undo.isEnabled());
        redo.performClick();
        assertEquals(0, Color.alpha(pixel(70, 64)));
        // Redo stays enabled because the second stroke is still waiting to be redone, until a
        // fresh stroke clears it.
        assertTrue(redo.isEnabled());
        stroke(140, 180, 139);
        assertFalse(redo.isEnabled());
    }

    @Test
    public void undoKeepsTheLastTenSteps() throws Exception {
        open(RED, RED, RED);
        View undo = a.findViewById(R.id.btn_undo_img);
        item(1);
        // Twelve taps at x 40, 60, ..., 260, each a separate step.
        for (int i = 0; i < 12; i++) stroke(40 + 20 * i, 40 + 20 * i, 139);
        // Undo disables after ten, so the taps at 40 and 60 stay: x 60 is still clear, while x 80,
        // the third tap, is restored.
        for (int i = 0; i < 10; i++) undo.performClick();
        assertFalse(undo.isEnabled());
        assertEquals(0, Color.alpha(pixel(60, 64)));
        assertEquals(RED, pixel(80, 64));
    }

    @Test
    public void theBarHidesWhileAFingerIsDownAndThePhotoStays() throws Exception {
        open(RED, RED, RED);
        item(1);
        int[] before = new int[2], during = new int[2];
        erase.getLocationOnScreen(before);
        // Comparing screen locations before and during the touch shows the photo does not shift
        // when the bar hides.
        touch(parent, MotionEvent.ACTION_DOWN, 100, erase.getTop() + 139);
        Host.settle(100);
        assertEquals(View.GONE, bar.getVisibility());
        erase.getLocationOnScreen(during);
        assertArrayEquals(before, during);
        touch(parent, MotionEvent.ACTION_UP, 100, erase.getTop() + 139);
        Host.settle(100);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void doneCropsBackToThePhotoAndOpensTheSuitEditor() throws Exception {
        open(BLUE, RED);
        item(0);
        // A magic tap at x 240 removes the red stripe of this two-stripe photo.
        stroke(240, 240, 64);
        a.findViewById(R.id.btn_done).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoSuitActivity.class.getName(), next.getComponent().getClassName());
        // Done starts the suit editor at once, but the screen finishes only later, hence the 1100
        // ms settle.
        Host.settle(1100);
        assertTrue(a.isFinishing());
        Bitmap result = BitmapCache.getInstance().getEdge(), original = BitmapCache.getInstance().getEdgeTexture();
        // The edge bitmap is cropped back to the photo without its border and scaled to 320 wide,
        // so 200 x 100 becomes 320 x 160. Its left half is blue and its right half cleared, while
        // the texture keeps the unerased red.
        assertEquals(320, result.getWidth());
        assertEquals(160, result.getHeight());
        assertEquals(BLUE, result.getPixel(2, 80));
        assertEquals(BLUE, result.getPixel(155, 2));
        assertEquals(0, Color.alpha(result.getPixel(165, 80)));
        assertEquals(0, Color.alpha(result.getPixel(317, 157)));
        assertEquals(RED, original.getPixel(317, 157));
    }

    @Test
    public void backClosesThePanelThenTogglesTheDialog() throws Exception {
        open(RED);
        item(0);
        ViewGroup panels = (ViewGroup) bar.getChildAt(0);
        assertEquals(1, panels.getChildCount());
        // Back first removes the open panel, then shows and hides the exit dialog in turn without
        // finishing.
        a.onBackPressed();
        assertEquals(0, panels.getChildCount());
        assertFalse(a.alertDialog.isShowing());
        a.onBackPressed();
        assertTrue(a.alertDialog.isShowing());
        a.onBackPressed();
        assertFalse(a.alertDialog.isShowing());
        assertFalse(a.isFinishing());
    }
}
