/*
 * Tests the plain photo-frame editor. open() clears the shared bitmap cache and starts the editor
 * with a 400 x 600 red photo; framePanel and frame are reused by the chooser tests. Bottom-bar
 * items by index are gallery, camera, frames, opacity and preview. Tests drive them through
 * Robolectric shadows for permissions, started intents and results. They then read pixels of the
 * frame view, where (5, 5) falls on the frame and (120, 160) on the photo.
 */
package com.bramerel.frame;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.waterfall.photoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import imaging.BitmapCache;

import static com.bramerel.frame.Host.gesture;
import static com.bramerel.frame.Host.item;
import static com.bramerel.frame.Host.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameEditorTest {

    /** Started as MainActivity.openEditor does, with a red photo. */
    static SimplePhotoFrameActivity open() throws Exception {
        Host.setUp();
        // The cache is shared with other editors' tests: drop a snapshot, then the rest.
        BitmapCache.getInstance().clear();
        BitmapCache.getInstance().clear();
        SimplePhotoFrameActivity a = Host.open(SimplePhotoFrameActivity.class, Host.photo(400, 600, Color.RED));
        // The 900 ms settle lets the photo load and the first bundled frame apply before any pixel
        // is read.
        Host.settle(900);
        return a;
    }

    /** Opens the frame panel: its thumbnails, "more" last. */
    static ViewGroup framePanel(Activity a) {
        // Item 2 opens the frame panel in framelayout; the row of thumbnails sits three groups
        // down inside it.
        item(a, 2).performClick();
        View panel = ((ViewGroup) a.findViewById(R.id.framelayout)).getChildAt(0);
        return (ViewGroup) ((ViewGroup) ((ViewGroup) panel).getChildAt(0)).getChildAt(0);
    }

    /** The frame view: photo under frame. */
    static View frame(Activity a) {
        return ((ViewGroup) a.findViewById(R.id.img_container_edit_view)).getChildAt(0);
    }

    private static Bitmap asset(Activity a, int index) throws Exception {
        // Index follows the order list() returns for assets/frames, which is also the order the
        // panel row shows them.
        return BitmapFactory.decodeStream(a.getAssets().open("frames/" + a.getAssets().list("frames")[index]));
    }

    @Test
    public void galleryPickReplacesPhotoAndAsksForPermissionFirst() throws Exception {
        SimplePhotoFrameActivity a = open();
        // The gallery item's label fits on one line.
        assertEquals(1, ((TextView) ((ViewGroup) item(a, 0)).getChildAt(1)).getLineCount());
        // With read permission denied, the tap shows a toast and requests it with code 100 instead
        // of opening the picker.
        shadowOf(a.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        item(a, 0).performClick();
        assertEquals(a.getString(R.string.allow_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        // Granting the permission resumes the pick: an open-document intent whose green result
        // replaces the red photo.
        a.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Host.photo(300, 300, Color.GREEN)));
        assertEquals(Color.GREEN, pixel(frame(a), 120, 160));
    }

    @Test
    public void cameraShotReplacesPhotoAndCancelShowsToast() throws Exception {
        SimplePhotoFrameActivity a = open();
        // The camera path needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        item(a, 1).performClick();
        Intent shot = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.waterfall.photoframes.provider", out.getAuthority());
        // The output URI comes from the app's file provider; writing the blue photo through it
        // takes the camera's place, and an OK result with no data reads that file.
        try (OutputStream os = a.getContentResolver().openOutputStream(out)) {
            Files.copy(Paths.get(Host.photo(300, 400, Color.BLUE).getPath()), os);
        }
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
        assertEquals(Color.BLUE, pixel(frame(a), 120, 160));

        // A cancelled shot shows a toast and keeps the blue photo.
        item(a, 1).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("RESULT!=OK", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.BLUE, pixel(frame(a), 120, 160));
    }

    @Test
    public void framePanelAppliesBundledFramesAndOpensChooser() throws Exception {
        SimplePhotoFrameActivity a = open();
        // At open the frame is bundled asset 0, with the red photo showing through its centre.
        assertEquals(asset(a, 0).getPixel(5, 5), pixel(frame(a), 5, 5));
        assertEquals(Color.RED, pixel(frame(a), 120, 160));
        ViewGroup row = framePanel(a);
        // The row holds one thumbnail per bundled frame plus the trailing "more".
        assertEquals(a.getAssets().list("frames").length + 1, row.getChildCount());
        row.getChildAt(1).performClick();
        Host.settle(700);
        assertEquals(asset(a, 1).getPixel(5, 5), pixel(frame(a), 5, 5));
        assertEquals(Color.RED, pixel(frame(a), 120, 160));
        row.getChildAt(row.getChildCount() - 1).performClick();
        // "more" opens the chooser as the only fragment in frag_container.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.frag_container)).getChildCount());
    }

    @Test
    public void opacitySlidersFadeFrameAndPhoto() throws Exception {
        SimplePhotoFrameActivity a = open();
        // Item 3 is opacity; its seek bars are children 1 and 3 of the panel.
        item(a, 3).performClick();
        ViewGroup panel = (ViewGroup) ((ViewGroup) a.findViewById(R.id.framelayout)).getChildAt(0);
        ((SeekBar) panel.getChildAt(1)).setProgress(0);
        // The first slider at 0 hides the frame, so the corner shows the red photo beneath it.
        assertEquals(Color.RED, pixel(frame(a), 5, 5));
        ((SeekBar) panel.getChildAt(3)).setProgress(0);
        // The second slider at 0 hides the photo too, leaving both points transparent.
        assertEquals(Color.TRANSPARENT, pixel(frame(a), 5, 5));
        assertEquals(Color.TRANSPARENT, pixel(frame(a), 120, 160));
    }

    @Test
    public void previewShowsSnapshotThatDragsAndBackCloses() throws Exception {
        SimplePhotoFrameActivity a = open();
        // Item 4 makes a snapshot and shows it in frag_container, and the 300 ms settle lets it
        // appear.
        item(a, 4).performClick();
        Host.settle(300);
        ViewGroup container = a.findViewById(R.id.frag_container);
        View image = container.findViewById(R.id.imageview);
        assertEquals(Color.RED, pixel(image, 160, 176));
        gesture(image, 100, 100, 250, 100);
        // Dragging 150 px right moves the snapshot, so its old centre (160, 176) is no longer red
        // while x 310 is.
        assertNotEquals(Color.RED, pixel(image, 160, 176));
        assertEquals(Color.RED, pixel(image, 310, 176));
        a.onBackPressed();
        assertEquals(0, container.getChildCount());
        // Back removes the preview and drops the cached snapshot.
        assertNull(BitmapCache.getInstance().getBitmap());
    }

    @Test
    public void saveOpensFinalActivityWithSavedImageAndPath() throws Exception {
        SimplePhotoFrameActivity a = open();
        // Saving writes the framed image, then after the settle starts FinalActivity with the file
        // path in "imageextrapath".
        a.findViewById(R.id.saveIcon).performClick();
        Host.settle(1000);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("imageextrapath");
        assertEquals(Color.RED, BitmapFactory.decodeFile(path).getPixel(160, 176));
        FinalActivity fin = Robolectric.buildActivity(FinalActivity.class, next).setup().get();
        assertEquals(path, ((TextView) fin.findViewById(R.id.saveImgpath)).getText().toString());

        // a frame chosen with its panel left open: the same picture
        framePanel(a).getChildAt(0).performClick();
        // Frame 0 is already the one shown, so choosing it with the panel open must give a file
        // whose bitmap equals the first save's.
        Host.settle(700);
        a.findViewById(R.id.saveIcon).performClick();
        Host.settle(1000);
        assertTrue(BitmapFactory.decodeFile(path).sameAs(
                BitmapFactory.decodeFile(shadowOf(a).getNextStartedActivity().getStringExtra("imageextrapath"))));
    }

    @Test
    public void dragPinchAndRotateMoveThePhotoUnderTheFrame() throws Exception {
        SimplePhotoFrameActivity a = open();
        View frame = frame(a);
        // A one-finger drag 60 px right moves the photo off (40, 160), which shows as transparent.
        gesture(frame, 100, 100, 160, 100);
        assertEquals(Color.TRANSPARENT, pixel(frame, 40, 160));
        assertEquals(Color.RED, pixel(frame, 200, 160));
        // Two fingers 100 px apart about (120, 160) turn from horizontal to vertical, turning the
        // photo a quarter about that point.
        gesture(frame, 70, 160, 170, 160, 120, 110, 120, 210);
        assertEquals(Color.TRANSPARENT, pixel(frame, 120, 50));
        assertEquals(Color.RED, pixel(frame, 40, 160));
        // Fingers 200 px apart close to 100 about the same centre, halving the photo so (210, 160)
        // falls outside it.
        gesture(frame, 20, 160, 220, 160, 70, 160, 170, 160);
        assertEquals(Color.TRANSPARENT, pixel(frame, 210, 160));
        assertEquals(Color.RED, pixel(frame, 120, 200));
    }

    @Test
    public void backClosesChooserThenPanelThenTogglesExitDialog() throws Exception {
        SimplePhotoFrameActivity a = open();
        item(a, 2).performClick();
        // Opening both the panel and the chooser gives back three layers to close before the
        // dialog.
        a.showFrameChooser();
        ViewGroup panels = a.findViewById(R.id.framelayout);
        ViewGroup fragments = a.findViewById(R.id.frag_container);
        a.onBackPressed();
        assertEquals(0, fragments.getChildCount());
        assertEquals(1, panels.getChildCount());
        a.onBackPressed();
        assertEquals(0, panels.getChildCount());
        a.onBackPressed();
        // From the third back on, each back shows or hides the exit dialog, and the screen stays
        // open.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        a.onBackPressed();
        assertFalse(dialog.isShowing());
        a.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(a.isFinishing());
        // "yes" is the negative button, and it finishes the screen after a short settle.
        View yes = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(a.getString(R.string.yes), ((TextView) yes).getText().toString());
        yes.performClick();
        Host.settle(100);
        assertTrue(a.isFinishing());
    }

    @Test
    public void photoFrameEditorShowsPhotoMaskedIntoFirstBundledFrame() throws Exception {
        Host.setUp();
        // This editor masks the photo into frame asset 0, and its view takes the asset's width.
        PhotoFrameEditorActivity a = Host.open(PhotoFrameEditorActivity.class, Host.photo(400, 600, Color.RED));
        Host.settle(600);
        View view = ((ViewGroup) a.findViewById(R.id.main_edit_view)).getChildAt(0);
        assertEquals(asset(a, 0).getWidth(), view.getWidth());
        // each draw paints the masked photo into the frame being shown
        Host.draw(view);
        // After a draw the centre shows the red photo and the top edge shows the frame.
        assertEquals(Color.RED, pixel(view, view.getWidth() / 2, view.getHeight() / 2));
        assertNotEquals(Color.TRANSPARENT, pixel(view, view.getWidth() / 2, 2));

        // a second editor: each draws its own photo into its own frame
        PhotoFrameEditorActivity b = Host.open(PhotoFrameEditorActivity.class, Host.photo(400, 600, Color.BLUE));
        Host.settle(600);
        View other = ((ViewGroup) b.findViewById(R.id.main_edit_view)).getChildAt(0);
        // Drawing the second editor and then the first checks that one editor's draw leaves the
        // other's picture unchanged.
        Host.draw(other);
        Host.draw(view);
        assertEquals(Color.BLUE, pixel(other, other.getWidth() / 2, other.getHeight() / 2));
    }
}
