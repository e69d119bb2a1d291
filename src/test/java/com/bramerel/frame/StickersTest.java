/*
 * Robolectric tests of the photo editors' stickers and text, driven as a user would drive them:
 * menu items are clicked by index, stickers are picked from the grid, touches go to the sticker
 * view, and pixels are read back from the drawn view, the saved file and the preview. Editor tests
 * begin with start, which prepares Host, AppPrefs and BitmapCache before opening the activity.
 * Most steps are followed by Host.settle so that posted work finishes before the next check. The
 * listener and text-size tests build CustomStickerView and TextSticker directly, with no activity.
 */
package com.bramerel.frame;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.waterfall.photoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import app.frame.AppPrefs;
import appView.CustomStickerView;
import imaging.BitmapCache;
import sticker.DrawableSticker;
import sticker.Sticker;
import sticker.TextSticker;

import static com.bramerel.frame.Host.gesture;
import static com.bramerel.frame.Host.pick;
import static com.bramerel.frame.Host.pixel;
import static com.bramerel.frame.Host.tabs;
import static com.bramerel.frame.Host.touch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickersTest {

    /**
     * Expected ARGB pixel values: S1 and M1 for the first sticker of the Shapes and Marks tabs, S2
     * for the second sticker picked in the suit editor, TEXT_BG for a text sticker's background,
     * and DELETE for the delete icon drawn while a sticker's icons show.
     */
    private static final int S1 = 0xFFFDD835, S2 = 0xFFF06292, M1 = 0xFF26C6DA, TEXT_BG = 0xFFFFF8E1, DELETE = 0xFFD32F2F;

    /** The editor as the home screen (frame) or the eraser's done step (suit) opens it. */
    private static <T extends FrameEditorActivity> T start(Class<T> type) throws Exception {
        Host.setUp();
        // The root is given as a file URL to the local storage folder rather than as a plain path.
        AppPrefs.getInstance().setStrRootPath("file://" + new File("stubs/data/storage").getAbsolutePath());
        AppPrefs.getInstance().setStrFilePath("stickers.txt");
        // Both cache bitmaps are set to fresh 50 x 50 ones before the activity opens, so no test
        // inherits the images left by another test.
        BitmapCache.getInstance().setResultBitmap(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        BitmapCache.getInstance().setOriginalBitmap(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        // Host.photo gives a 200 x 200 green photo, and the 500 ms settle lets the editor finish
        // its startup before the test acts.
        T activity = Host.open(type, Host.photo(200, 200, Color.GREEN));
        Host.settle(500);
        return activity;
    }

    /**
     * Clicks the editor's menu item at this index and settles 500 ms so the panel or dialog it
     * opens exists. Indexes differ by editor: text is 9 in PhotoSuitActivity and 6 in the frame
     * editor.
     */
    private static void item(FrameEditorActivity a, int index) {
        Host.item(a, index).performClick();
        Host.settle(500);
    }

    /**
     * Colour of the sticker view's middle pixel, read through Host.pixel; 0 means nothing is drawn
     * there, which is how the empty-text test sees that no sticker was added.
     */
    private static int centre(FrameEditorActivity a) {
        View v = a.findViewById(R.id.customStickerView);
        return pixel(v, v.getWidth() / 2, v.getHeight() / 2);
    }

    /**
     * Opens the text dialog and fills its field without confirming it, so the caller decides
     * whether to click okk or paste; the dialog is taken as the latest one shown.
     */
    private static Dialog typeText(FrameEditorActivity a, String text) {
        item(a, a instanceof PhotoSuitActivity ? 9 : 6);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_yourName)).setText(text);
        return dialog;
    }

    /** Saves and previews with the icons shown; checks pixels (x, y from the centre, colour) of both. */
    private static void assertSavedAndPreviewed(FrameEditorActivity a, int previewItem, int... xyColor) {
        View v = a.findViewById(R.id.customStickerView);
        // A tap on the centre shows the centre sticker's icons before the save.
        tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
        a.findViewById(R.id.saveIcon).performClick();
        Host.settle(1000);
        // The save starts another activity whose intent carries the saved image's path under
        // imageextrapath; getNextStartedActivity takes that intent off Robolectric's queue.
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(a).getNextStartedActivity().getStringExtra("imageextrapath"));
        tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
        item(a, previewItem);
        // Both bitmaps are indexed from the sticker view's centre, so the check relies on the
        // saved image and the preview being drawn at the sticker view's size and place.
        Bitmap preview = Host.draw(a.findViewById(R.id.imageview));
        // Each triple is an x offset, a y offset and a colour: (0, -60, S2) checks the pixel 60
        // above the centre in both bitmaps.
        for (int i = 0; i < xyColor.length; i += 3) {
            int x = v.getWidth() / 2 + xyColor[i], y = v.getHeight() / 2 + xyColor[i + 1];
            assertEquals(xyColor[i + 2], saved.getPixel(x, y));
            assertEquals(xyColor[i + 2], preview.getPixel(x, y));
        }
        a.onBackPressed();
    }

    private static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /** Dark (text) pixels in the rectangle. */
    private static int ink(Bitmap b, int x0, int y0, int x1, int y1) {
        // Counts the pixels in [x0, x1) by [y0, y1) that are not fully transparent and have red
        // below 0x80; black text counts, while a transparent pixel or TEXT_BG, whose red is 0xFF,
        // does not.
        int n = 0;
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++)
                n += Color.alpha(b.getPixel(x, y)) > 0 && Color.red(b.getPixel(x, y)) < 0x80 ? 1 : 0;
        return n;
    }

    @Test
    public void frameEditorStickerDownloadsOnceThenLoadsFromFilesAndIsSavedAndPreviewed() throws Exception {
        SimplePhotoFrameActivity a = start(SimplePhotoFrameActivity.class);
        // Item 5 opens the sticker panel, whose tab strip reads Shapes, then Marks.
        item(a, 5);
        assertEquals("Shapes Marks", tabs(a, R.id.mTabs_ll2));
        // an empty copy, left by a download that never finished, is fetched again
        assertTrue(new File(a.getFilesDir(), "stickersShapess1.png").createNewFile());
        pick(a, 0);
        // S1 shows despite the empty file being present, so the zero-length copy was not used.
        assertEquals(S1, centre(a));
        // Overwriting the stored copy with a 64 x 64 blue image and picking again shows blue, so a
        // non-empty file in getFilesDir is read instead of being fetched.
        Host.write(Host.bitmap(64, 64, Color.BLUE), new File(a.getFilesDir(), "stickersShapess1.png"));
        pick(a, 0);
        assertEquals(Color.BLUE, centre(a));
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.mTabs_ll2)).getChildAt(0)).getChildAt(1).performClick();
        pick(a, 0);
        assertEquals(M1, centre(a));
        // Back closes the panel; preview item 4 then checks for M1 at the centre of both the saved
        // and the previewed image.
        a.onBackPressed();
        assertSavedAndPreviewed(a, 4, 0, 0, M1);
    }

    @Test
    public void suitEditorStickerAndTextAreSavedAndPreviewed() throws Exception {
        PhotoSuitActivity a = start(PhotoSuitActivity.class);
        // Item 8 opens this editor's sticker panel; the second sticker, S2, is picked, then the
        // panel is closed.
        item(a, 8);
        pick(a, 1);
        a.onBackPressed();
        typeText(a, "Hi").findViewById(R.id.okk).performClick();
        // The text sticker lands over the centre on top of S2. Expecting TEXT_BG where the delete
        // icon shows while editing means that neither the saved image nor the preview draws the
        // icons.
        assertEquals(TEXT_BG, centre(a));
        // s2 above the text, the text, and where the text's delete icon shows while editing
        assertSavedAndPreviewed(a, 2, 0, -60, S2, 0, 0, TEXT_BG, -77, -23, TEXT_BG);
    }

    @Test
    public void textDialogAddsNothingWhenEmptyAndPastesOnlyPlainText() throws Exception {
        SimplePhotoFrameActivity a = start(SimplePhotoFrameActivity.class);
        // Confirming an empty text leaves the centre transparent (0), so no sticker is added.
        typeText(a, "").findViewById(R.id.okk).performClick();
        assertEquals(0, centre(a));
        Dialog dialog = typeText(a, "Hi ");
        // With nothing on the clipboard, paste only shows a toast.
        dialog.findViewById(R.id.paste).performClick();
        assertEquals("please copy text", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip that holds an image URI rather than text is refused with a second toast and
        // leaves the field as typed.
        clipboard.setPrimaryClip(new ClipData("img", new String[]{"image/png"}, new ClipData.Item(Uri.parse("file:///a.png"))));
        dialog.findViewById(R.id.paste).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "there"));
        // Plain text is added after what was typed: "Hi " + "there" gives "Hi there".
        dialog.findViewById(R.id.paste).performClick();
        assertEquals("Hi there", ((EditText) dialog.findViewById(R.id.txt_yourName)).getText().toString());
        // The pasted text is confirmed and becomes a sticker, with its background at the centre.
        dialog.findViewById(R.id.okk).performClick();
        assertEquals(TEXT_BG, centre(a));
    }

    @Test
    public void touchShowsIconsDragsFlipsPinchesRotatesAndDeletes() throws Exception {
        SimplePhotoFrameActivity a = start(SimplePhotoFrameActivity.class);
        typeText(a, "Hi").findViewById(R.id.okk).performClick();
        View v = a.findViewById(R.id.customStickerView);
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        // Takes the text sticker as 400 x 160 scaled to fit half the view, so hw and hh are its
        // half sizes on screen. A 1000 x 800 view gives cx 500, cy 400, scale min(1.25, 2.5) =
        // 1.25, hw 250 and hh 100.
        float scale = Math.min(cx / 400, cy / 160), hw = 200 * scale, hh = 80 * scale;
        // Icons are hidden at first: there is no delete colour at a point just inside the
        // sticker's top-left corner.
        assertNotEquals(DELETE, pixel(v, (int) (cx - hw), (int) (cy - hh + 9)));
        // A tap on the sticker shows its icons, with the delete icon at the top-left corner.
        tap(v, cx, cy);
        Bitmap before = Host.draw(v);
        assertEquals(DELETE, before.getPixel((int) (cx - hw), (int) (cy - hh + 9)));
        // flip (bottom right): the left-aligned text moves to the right half
        tap(v, cx + hw, cy + hh);
        Bitmap flipped = Host.draw(v);
        int y0 = (int) (cy - hh / 2), y1 = (int) (cy + hh / 2);
        // Across the middle half of the box's height, from cx to near the right edge, there is no
        // ink before the flip and there is ink after it.
        assertTrue(ink(before, (int) cx, y0, (int) (cx + hw - 4), y1) == 0 && ink(flipped, (int) cx, y0, (int) (cx + hw - 4), y1) > 0);
        // Flipping keeps the icons shown.
        assertEquals(DELETE, flipped.getPixel((int) (cx - hw), (int) (cy - hh + 9)));
        // drag 80 down
        touch(v, MotionEvent.ACTION_DOWN, cx, cy);
        touch(v, MotionEvent.ACTION_MOVE, cx, cy + 40);
        touch(v, MotionEvent.ACTION_MOVE, cx, cy + 80);
        touch(v, MotionEvent.ACTION_UP, cx, cy + 80);
        // cy follows the sticker so that the later checks use its new centre.
        cy += 80;
        assertEquals(0, pixel(v, (int) cx, (int) cy - 80));
        assertEquals(DELETE, pixel(v, (int) (cx - hw), (int) (cy - hh + 9)));
        // touching outside hides the icons
        touch(v, MotionEvent.ACTION_DOWN, 3, 3);
        // Three pixels right of the corner now shows the text background instead of the icon, so
        // an outside touch hides the icons on ACTION_DOWN alone.
        assertEquals(TEXT_BG, pixel(v, (int) (cx - hw + 3), (int) (cy - hh + 9)));
        // two fingers: twice as far apart and turned a quarter
        gesture(v, cx - 20, cy, cx + 20, cy, cx, cy - 40, cx, cy + 40);
        Bitmap turned = Host.draw(v);
        // Doubled and turned, the sticker spans 2 * hw = 5 * hh up and down but only 2 * hh
        // sideways, so 3 * hh above the centre is inside it and 3 * hh to the right is outside.
        assertNotEquals(0, turned.getPixel((int) cx, (int) (cy - 3 * hh)));
        assertEquals(0, turned.getPixel((int) (cx + 3 * hh), (int) cy));
        // delete: the top-left corner is now at the top right
        tap(v, cx + 2 * hh, cy - 2 * hw);
        // The finger pair turns from pointing right to pointing down, which is clockwise on
        // screen, so the corner (-2hw, -2hh) moves to (2hh, -2hw), where the tap lands. The empty
        // centre afterwards shows the sticker is gone.
        assertEquals(0, pixel(v, (int) cx, (int) cy));
    }

    @Test
    public void touchPicksTopmostStickerAndListenerHearsEachEvent() throws Exception {
        Context a = RuntimeEnvironment.getApplication();
        // A bare 300 x 300 view with no activity; layout gives it a size so added stickers can be
        // placed.
        CustomStickerView v = new CustomStickerView(a, null);
        v.layout(0, 0, 300, 300);
        StringBuilder log = new StringBuilder();
        Sticker[] s = new Sticker[2];
        v.setStickerListener(new CustomStickerView.StickerListener() {
            private void log(String event, Sticker sticker) {
                // Each event is logged with the sticker's index, or -1 for any other sticker, so
                // the final string shows both the order of events and their targets.
                log.append(event).append(sticker == s[0] ? 0 : sticker == s[1] ? 1 : -1).append(' ');
            }
            public void onStickerAdded(Sticker sticker) { log("add", sticker); }
            public void onStickerClicked(Sticker sticker) { log("click", sticker); }
            public void onStickerDeleted(Sticker sticker) { log("delete", sticker); }
            public void onStickerEdit(Sticker sticker) { log("edit", sticker); }
            public void onStickerFlipped(Sticker sticker) { log("flip", sticker); }
            public void onStickerMoved(Sticker sticker) { log("move", sticker); }
            public void onStickerTouchedDown(Sticker sticker) { log("down", sticker); }
            public void onTouchOutside() { log.append("outside "); }
        });
        // 150 x 150 and 150 x 75, both centred on (150, 150)
        s[0] = new DrawableSticker(new BitmapDrawable(a.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        v.addSticker(s[0]);
        s[1] = new DrawableSticker(new BitmapDrawable(a.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        v.addSticker(s[1]);
        // At (150, 150) both stickers lie under the touch and the later one, s1, wins. At (150,
        // 90) only s0 does, since s1 spans y 112.5 to 187.5.
        tap(v, 150, 150);
        tap(v, 150, 90);
        // A drag from (150, 90) to (150, 110) is heard as down0, then move0, and leaves s0 20
        // lower, spanning y 95 to 245.
        gesture(v, 150, 90, 150, 110);
        // (10, 10) misses both stickers and gives only onTouchOutside.
        tap(v, 10, 10);
        v.setShowIcons(true);
        // With icons on, the corners of the moved s0 (x 75 or 225, y 95 or 245) hit its icons: top
        // right edits, bottom right flips and top left deletes. These taps report no down or
        // click.
        tap(v, 225, 95);
        tap(v, 225, 245);
        tap(v, 75, 95);
        assertEquals("add0 add1 down1 click1 down0 click0 down0 move0 outside edit0 flip0 delete0 ", log.toString());
    }

    @Test
    public void textIsAtMostFiftyAndShrinksToFit() {
        Context context = RuntimeEnvironment.getApplication();
        int[] inkRows = new int[2];
        String[] texts = {"Hi", "The quick brown fox jumps over the lazy dog and keeps running far away"};
        for (int i = 0; i < 2; i++) {
            // Each TextSticker is built the same way with only the text differing; setMaxTextSize
            // caps the size at 50 before resizeText fits the text.
            TextSticker t = new TextSticker(context);
            t.setDrawable(context.getDrawable(R.drawable.bg_for_text_sticker));
            t.setText(texts[i]);
            t.setTextColor(Color.BLACK);
            t.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
            t.setMaxTextSize(50);
            t.resizeText();
            // The sticker is drawn into a bitmap of its own size, so rows are counted in the
            // sticker's own coordinates.
            Bitmap b = Bitmap.createBitmap(t.getWidth(), t.getHeight(), Bitmap.Config.ARGB_8888);
            t.draw(new android.graphics.Canvas(b));
            for (int y = 0; y < b.getHeight(); y++)
                inkRows[i] += ink(b, 0, y, b.getWidth(), y + 1) > 0 ? 1 : 0;
            // the text rectangle's edge rows (margin 16) hold no cut glyphs
            assertEquals(0, ink(b, 0, 16, b.getWidth(), 17) + ink(b, 0, 143, b.getWidth(), 144));
        }
        // The two-letter text at the cap of 50 gives 34 to 40 inked rows, while the long text,
        // shrunk to fit, spreads over more than 60; the message shows both counts on failure.
        assertTrue(inkRows[0] + " " + inkRows[1], inkRows[0] >= 34 && inkRows[0] <= 40 && inkRows[1] > 60);
    }

    @Test
    public void savedListIsReadOnTheDayItWasFetchedAndBadOneToasts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File list = new File(app.getFilesDir(), "stickers.txt");
        // The saved list names two folders but gives files, two of them, only for mARKS.
        Files.write(list.toPath(), ("{\"status\":true,\"total_page\":1,\"files\":{\"1\":\"mARKS\",\"2\":\"Shapes\"},"
                + "\"rootfolder\":\"stickers\",\"details\":{\"mARKS\":[\"m2.png\",\"m1.png\"]}}").getBytes());
        // The read date is stored as today's Calendar.DATE, the day of the month, so the editor
        // uses the saved list instead of fetching one.
        app.getSharedPreferences("prefnamephotfssss", 0).edit()
                .putInt("cloudstickerreadingdate", Calendar.getInstance().get(Calendar.DATE)).commit();
        SimplePhotoFrameActivity a = start(SimplePhotoFrameActivity.class);
        item(a, 5);
        // Only the folder with details gets a tab, and mARKS is shown as Marks; its grid holds its
        // two files.
        assertEquals("Marks", tabs(a, R.id.mTabs_ll2));
        assertEquals(2, ((GridView) a.findViewById(R.id.gridView_suitchild)).getCount());
        a.onBackPressed();
        // A cut-off list in the same file is read again when the panel reopens, and it ends in the
        // JSONException toast.
        Files.write(list.toPath(), "{\"status\":true".getBytes());
        item(a, 5);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("readJsonString.JSONException"));
    }
}
