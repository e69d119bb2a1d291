/*
 * Covers the home screen and the screens it leads to: the background slider and preview, promoted
 * app lists, remote config, the crop-then-edit path, creations, and the final share screen. setUp
 * resets the static app list and the prefs the config fills, because those outlive each test's
 * application. Screens are built directly with an optional "imageextrapath" extra, and next()
 * reads back the intents they start. serve() writes a config file and points the stubs.data
 * property at it. install() registers an activity that accepts shared images, which is what the
 * share buttons look for.
 */
package com.bramerel.frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.waterfall.photoframes.R;
import com.waterfall.util.GenericFileProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.frame.AppHelper;
import app.frame.AppPrefs;
import app.frame.ImageSaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPrefs prefs = AppPrefs.getInstance();

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // static: they outlive each test's app
        Field apps = AppHelper.class.getDeclaredField("appList");
        apps.setAccessible(true);
        ((List<?>) apps.get(null)).clear();
        // These prefs persist between tests, so each test starts from version code 0 and the bare
        // "http:" URL unless it sets its own.
        prefs.setRestrictedVersionCode(0);
        prefs.setMainAppUrl("http:");
    }

    private <T extends Activity> T open(Class<T> screen, String path) {
        Intent intent = new Intent(app, screen);
        // A null path leaves the extra out entirely, unlike the explicit null extra in the preview
        // test.
        return Robolectric.buildActivity(screen, path == null ? intent : intent.putExtra("imageextrapath", path)).setup().get();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The remote config stand-in serves json. */
    private void serve(String json) throws Exception {
        File dir = tmp.newFolder();
        Files.writeString(new File(dir, "remote_config.json").toPath(), json);
        // Each call uses a fresh folder, and "{data}" in served values expands to this path, as
        // the prefs test asserts.
        System.setProperty("stubs.data", dir.getPath());
    }

    /** The host has an app that takes shared images. */
    private void install(String pkg) throws Exception {
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    private static boolean red(View view, int x, int y) {
        return Host.pixel(view, x, y) == Color.RED;
    }

    @Test
    public void sliderShowsAssetBackgroundsElseSavedOnesAndTapOpensPreview() throws Exception {
        MainActivity home = open(MainActivity.class, null);
        View slider = home.findViewById(R.id.imageSlider);
        ((ViewGroup) slider).getChildAt(0).performClick();
        Intent preview = next(home);
        // Tapping the first slide opens the preview with the asset's URL as its path.
        assertEquals("file:///android_asset/bg/suit1.png", preview.getStringExtra("imageextrapath"));
        PreviewActivity slide = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        View shown = slide.findViewById(R.id.imgImage);
        Host.settle(300);
        // A pixel near the corner is not fully transparent, so the asset was drawn.
        assertTrue(Color.alpha(Host.draw(shown).getPixel(5, 5)) > 0);
        // each share button sends a stream that reads back as the asset's bytes
        for (String pkg : new String[]{"com.facebook.katana", "com.whatsapp", "com.instagram.android"}) {
            install(pkg);
        }
        byte[] asset = Files.readAllBytes(new File("src/main/assets/bg/suit1.png").toPath());
        // The three app buttons send directly, while "allshare" wraps the send in a chooser, hence
        // the EXTRA_INTENT unwrap.
        for (int id : new int[]{R.id.facebookshare, R.id.whatsappshare, R.id.instagram, R.id.allshare}) {
            slide.findViewById(id).performClick();
            Intent sent = next(slide);
            Uri uri = (id == R.id.allshare ? (Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent)
                    .getParcelableExtra(Intent.EXTRA_STREAM);
            try (InputStream in = slide.getContentResolver().openInputStream(uri)) {
                assertArrayEquals(asset, in.readAllBytes());
            }
            // The provider also answers a query with the byte count in OpenableColumns.SIZE.
            try (Cursor row = slide.getContentResolver().query(uri, null, null, null, null)) {
                row.moveToFirst();
                assertEquals(asset.length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
            }
        }

        // Once a background is saved in ImageSaver's directory, a new home screen shows it in
        // place of the assets, and tapping passes its absolute path.
        File saved = new File(ImageSaver.getBackgroundDirectory(home), "b.png");
        saved.getParentFile().mkdirs();
        Host.write(Host.bitmap(40, 40, Color.RED), saved);
        home = open(MainActivity.class, null);
        slider = home.findViewById(R.id.imageSlider);
        assertTrue(red(slider, slider.getWidth() / 2, slider.getHeight() / 2));
        ((ViewGroup) slider).getChildAt(0).performClick();
        assertEquals(saved.getAbsolutePath(), next(home).getStringExtra("imageextrapath"));
    }

    @Test
    public void homeButtonsShareTheLinkRateAndOpenCreations() {
        MainActivity home = open(MainActivity.class, null);
        home.findViewById(R.id.share).performClick();
        Intent chooser = next(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with this app's store id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.waterfall.photoframes"));

        home.findViewById(R.id.rate).performClick();
        Host.settle(50);
        // Rating logs completion of the review flow under the tag "MainActivity::".
        assertTrue(ShadowLog.getLogsForTag("MainActivity::").stream()
                .anyMatch(l -> l.msg.equals("onRate:: review flow completed")));

        home.findViewById(R.id.creation).performClick();
        assertEquals(CreationActivity.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void backTogglesExitDialogAndYesClosesTheApp() {
        MainActivity home = open(MainActivity.class, null);
        // Back shows and hides the dialog in turn; only the negative "yes" button finishes the
        // home screen, after a short settle.
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        home.onBackPressed();
        assertFalse(exit.isShowing());
        home.onBackPressed();
        assertTrue(exit.isShowing());
        assertFalse(home.isFinishing());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle(50);
        assertTrue(home.isFinishing());
    }

    @Test
    public void remoteFetchStoresServedValuesInPrefs() {
        open(MainActivity.class, null);
        Host.settle(300);
        // With no config served, the default stubs/data directory applies, and the eight prefs get
        // values under it, listed in the same order as the getters.
        String d = "file://" + new File("stubs/data").getAbsolutePath();
        assertEquals(List.of(d + "/apps.json", d + "/apps.json", d + "/storage/frames", "frames.txt",
                        d + "/storage/bg", "bg.txt", d + "/storage", "stickers.txt"),
                List.of(prefs.getMainAppUrl(), prefs.getSecondPromoUrl(), prefs.getFrameRootPath(),
                        prefs.getFrameFilePath(), prefs.getBgRootPath(), prefs.getBgFilePath(),
                        prefs.getStrRootPath(), prefs.getStrFilePath()));
        assertEquals(1, prefs.getRestrictedVersionCode());
    }

    @Test
    public void restrictedVersionCodeFromTwentySixShowsUpdateDialogThatStays() throws Exception {
        // A served 26 shows the restricting update dialog, which back doesn't close and which
        // survives pause and resume.
        serve("{restrictedversioncode: '26'}");
        var home = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle(300);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.update_msg_restrict), shadowOf(update).getMessage());
        update.onBackPressed();
        assertTrue(update.isShowing());
        home.pause().resume();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // the saved 26 shows it on the next start's resume; a fetched 25 then takes it away
        serve("{restrictedversioncode: '25'}");
        // A new home screen sees the saved 26 first; the fetched 25 then hides the dialog and is
        // saved.
        open(MainActivity.class, null);
        Host.settle(300);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(25, prefs.getRestrictedVersionCode());
    }

    @Test
    public void nonNumericRestrictedVersionCodeIsLoggedAndSkipped() throws Exception {
        prefs.setRestrictedVersionCode(7);
        // The value v2 is not a number, so it is logged as a NumberFormatException and the earlier
        // 7 stays, while the other key is saved with "{data}" expanded.
        serve("{mainactivitypromlurl: 'file:{data}/a.json', restrictedversioncode: v2}");
        open(MainActivity.class, null);
        Host.settle(300);
        assertEquals("file:" + System.getProperty("stubs.data") + "/a.json", prefs.getMainAppUrl());
        assertEquals(7, prefs.getRestrictedVersionCode());
        assertTrue(ShadowLog.getLogsForTag(MainActivity.class.getName()).stream()
                .anyMatch(l -> l.msg.startsWith("RemoteConfig.NumberFormatException")));
    }

    @Test
    public void promotedAppsShowNamesAndIconsAndTapOpensTheLink() {
        // The list comes from the local apps.json; its two entries fill the grid and make the
        // heading visible.
        prefs.setMainAppUrl("file:stubs/data/apps.json");
        MainActivity home = open(MainActivity.class, null);
        Host.settle(500);
        assertEquals(View.VISIBLE, home.findViewById(R.id.inappAds_text).getVisibility());
        GridView grid = home.findViewById(R.id.gridView);
        assertEquals(2, grid.getChildCount());
        View row = grid.getChildAt(1);
        String name = ((TextView) row.findViewById(R.id.text_view)).getText().toString();
        assertTrue(Color.alpha(Host.draw(row.findViewById(R.id.image_view)).getPixel(28, 28)) > 0);
        // Tapping entry 1 opens a view intent for the store page, whose package in this data is
        // com.example. plus the name in lower case without spaces, followed by a referrer.
        grid.performItemClick(row, 1, 0);
        Host.settle(200);
        Intent link = next(home);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.example."
                + name.replace(" ", "").toLowerCase() + "&referrer=utm_source%3D"));

        // with no app for the link: a toast, and the home screen stays
        shadowOf(app).checkActivities(true);
        // With checkActivities(true) the start fails when nothing resolves the link, so the screen
        // shows a toast instead.
        grid.performItemClick(row, 1, 0);
        Host.settle(200);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No app found to open"));
    }

    @Test
    public void promotedAppsOnFinalScreenLeaveOutThisApp() throws Exception {
        File list = tmp.newFile("apps.json");
        // The first entry carries this app's own package and is left out, so only Other is shown.
        Files.writeString(list.toPath(), "{status: true, applist: [{name: Self, package_name: com.waterfall.photoframes,"
                + " redirect_url: x, app_icon_url: x}, {name: Other, package_name: com.example.other, redirect_url: y,"
                + " app_icon_url: y}]}");
        prefs.setSecondPromoUrl("file:" + list.getPath());
        FinalActivity done = open(FinalActivity.class, null);
        Host.settle(500);
        GridView grid = done.findViewById(R.id.gridview);
        assertEquals(1, grid.getChildCount());
        assertEquals("Other", ((TextView) grid.getChildAt(0).findViewById(R.id.text_view)).getText().toString());
    }

    @Test
    public void failedAppListFetchShowsNothing() {
        // A list that can't be read hides both the heading and the grid, and shows no toast.
        prefs.setMainAppUrl("file:/nonexistent/apps.json");
        MainActivity home = open(MainActivity.class, null);
        Host.settle(300);
        assertEquals(View.GONE, home.findViewById(R.id.inappAds_text).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.gridView).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void photoButtonsPickThroughTheCropperAndOpenTheirEditor() throws Exception {
        MainActivity home = open(MainActivity.class, null);
        int[] buttons = {R.id.photoframe, R.id.photoSuit};
        Class<?>[] editors = {SimplePhotoFrameActivity.class, FeatureEraserActivity.class};
        // Three rounds: frame button, suit button, then the frame button again with the pick
        // cancelled. Each button starts the cropper with request code 203. The cropper, built from
        // that intent, asks for content, and its result goes back to home.
        for (int i = 0; i < 3; i++) {
            home.findViewById(buttons[i % 2]).performClick();
            ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(203, crop.requestCode);
            CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
            Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            // the third pick is cancelled
            shadowOf(cropper).receiveResult(pick, i < 2 ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    new Intent().setData(Host.photo(30, 20, Color.RED)));
            assertTrue(cropper.isFinishing());
            // Clears what the cropper started so next() returns only what home starts after the
            // crop result.
            shadowOf(home).clearNextStartedActivities();
            shadowOf(home).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            Intent editor = next(home);
            if (i == 2) {
                // A cancelled pick starts no editor.
                assertNull(editor);
            } else {
                assertEquals(editors[i].getName(), editor.getComponent().getClassName());
                // The editor gets the cropped photo as a file URI; (29, 19) is the last pixel of
                // the 30 x 20 photo, so nothing was cut off.
                assertEquals(Color.RED, BitmapFactory.decodeFile(editor.getData().getPath()).getPixel(29, 19));
            }
        }
    }

    @Test
    public void framePackInstallCompletesThroughTheStore() {
        MainActivity home = open(MainActivity.class, null);
        home.findViewById(R.id.photoframe).performClick();
        Host.settle(100);
        // Logs under "message:=>" show the frame_pack_assets download before its install, and the
        // second tap reports the pack as already installed.
        List<String> said = ShadowLog.getLogsForTag("message:=>").stream().map(l -> l.msg).toList();
        int downloading = said.indexOf("Downloading [frame_pack_assets]");
        assertTrue(downloading >= 0 && downloading < said.indexOf("Installing [frame_pack_assets]"));
        home.findViewById(R.id.photoframe).performClick();
        assertTrue(ShadowLog.getLogsForTag("message:=>").stream().anyMatch(l -> l.msg.equals("Already installed")));
    }

    @Test
    public void creationsShowSavedImagesTapOpensPreviewLongPressRemoves() {
        Set<String> saved = new HashSet<>();
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            // saveBitmap returns the saved file's path, collected here to match the path the
            // preview receives.
            saved.add(ImageSaver.saveBitmap(Host.bitmap(60, 60, color), app, color + ".png"));
        }
        CreationActivity shelf = open(CreationActivity.class, null);
        Host.settle(300);
        GridView grid = shelf.findViewById(R.id.gridview);
        assertEquals(2, grid.getChildCount());
        Set<Integer> shown = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            View thumb = grid.getChildAt(i).findViewById(R.id.imageview);
            shown.add(Host.pixel(thumb, thumb.getWidth() / 2, thumb.getHeight() / 2));
        }
        // One thumbnail per saved image: the centre colours are exactly red and blue, in either
        // order.
        assertEquals(Set.of(Color.RED, Color.BLUE), shown);

        View cell = grid.getChildAt(0);
        grid.performItemClick(cell, 0, 0);
        Intent preview = next(shelf);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        String first = preview.getStringExtra("imageextrapath");
        // The tapped cell opens the preview with one of the saved paths, which is then removed
        // from the set.
        assertTrue(saved.remove(first));

        // A press held past the long-press timeout opens the popup, and its remove item is fired
        // through the shadow's listener.
        Host.touch(grid, MotionEvent.ACTION_DOWN, cell.getLeft() + 20, cell.getTop() + 20);
        Host.settle(ViewConfiguration.getLongPressTimeout() + 200);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.remove));
        Host.settle(100);
        assertEquals(1, grid.getChildCount());
        // the MediaStore stand-in deletes the file with its row
        assertFalse(new File(first).exists());
        // The other saved file stays.
        assertTrue(new File(saved.iterator().next()).exists());
    }

    @Test
    public void creationsWithNothingSavedShowAnEmptyGrid() {
        CreationActivity shelf = open(CreationActivity.class, null);
        Host.settle(300);
        // getCount, not the child count, shows that the adapter itself is empty.
        assertEquals(0, ((GridView) shelf.findViewById(R.id.gridview)).getCount());
    }

    @Test
    public void previewShowsImageThatDragPinchAndRotateMove() throws Exception {
        // The 100 x 50 red photo starts at the top-left, so (10, 10) is red and (140, 90) is not.
        View image = open(PreviewActivity.class, Host.photo(100, 50, Color.RED).getPath()).findViewById(R.id.imgImage);
        assertTrue(red(image, 10, 10));
        assertFalse(red(image, 140, 90));

        // A one-finger drag of (50, 50) moves it to x 50 to 150, y 50 to 100.
        Host.gesture(image, 50, 25, 100, 75);
        assertFalse(red(image, 10, 10));
        assertTrue(red(image, 140, 90));

        // fingers 100 px apart spread to 200: twice the size around their middle (100, 75)
        Host.gesture(image, 50, 75, 150, 75, 0, 75, 200, 75);
        // The 200 x 100 picture now spans x 0 to 200 and y 25 to 125.
        assertTrue(red(image, 190, 120));
        assertTrue(red(image, 10, 75));

        // fingers turned upright: the 200 x 100 picture stands 100 x 200
        Host.gesture(image, 50, 75, 150, 75, 100, 25, 100, 125);
        // Upright about (100, 75), it spans x 50 to 150 and y -25 to 175, so (100, 170) is inside
        // and (10, 75) is not.
        assertTrue(red(image, 100, 170));
        assertFalse(red(image, 10, 75));

        // started with no path: an empty picture
        Intent none = new Intent(app, PreviewActivity.class).putExtra("imageextrapath", (String) null);
        image = Robolectric.buildActivity(PreviewActivity.class, none).setup().get().findViewById(R.id.imgImage);
        assertNull(((ImageView) image).getDrawable());
    }

    @Test
    public void previewShareWithoutTheAppsShowsTheirToasts() throws Exception {
        // With checkActivities(true), sending to a package that isn't there fails, and each button
        // shows its own toast.
        shadowOf(app).checkActivities(true);
        PreviewActivity preview = open(PreviewActivity.class, Host.photo(10, 10, Color.RED).getPath());
        preview.findViewById(R.id.facebookshare).performClick();
        assertEquals("Facebook not installed", ShadowToast.getTextOfLatestToast());
        preview.findViewById(R.id.whatsappshare).performClick();
        assertEquals("Whatsapp have not been installed...Please install.", ShadowToast.getTextOfLatestToast());
        preview.findViewById(R.id.instagram).performClick();
        assertEquals("Instagram app not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finalShowsImageAndSendsItToInstalledApps() throws Exception {
        String path = Host.photo(100, 100, Color.RED).getPath();
        String[] apps = {"com.facebook.katana", "com.whatsapp", "com.instagram.android"};
        for (String pkg : apps) {
            install(pkg);
        }
        FinalActivity done = open(FinalActivity.class, path);
        View image = done.findViewById(R.id.savedImgView);
        assertTrue(red(image, image.getWidth() / 2, image.getHeight() / 2));

        // The expected URI comes from the same provider helper the screen uses for the saved path.
        Uri uri = GenericFileProvider.getUriForFile(done, path);
        int[] buttons = {R.id.facebookshare, R.id.whatsappshare, R.id.instagram};
        for (int i = 0; i < 3; i++) {
            done.findViewById(buttons[i]).performClick();
            Intent sent = next(done);
            // Each app button targets its package, attaches the stream and grants read access to
            // it.
            assertEquals(apps[i], sent.getPackage());
            assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
            assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
        done.findViewById(R.id.allshare).performClick();
        Intent all = next(done).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, all.getParcelableExtra(Intent.EXTRA_STREAM));
        // Reading through the URI decodes to the red image.
        try (InputStream in = done.getContentResolver().openInputStream(uri)) {
            assertEquals(Color.RED, BitmapFactory.decodeStream(in).getPixel(50, 50));
        }
    }

    @Test
    public void finalWithoutImagePathSaysUnableToLoadImage() throws Exception {
        // Two apps are installed, yet with no path every button, "allshare" included, only shows a
        // toast and starts nothing.
        install("com.facebook.katana");
        install("com.instagram.android");
        FinalActivity done = open(FinalActivity.class, null);
        for (int id : new int[]{R.id.facebookshare, R.id.whatsappshare, R.id.instagram, R.id.allshare}) {
            ShadowToast.reset();
            done.findViewById(id).performClick();
            assertEquals("Unable to load Image", ShadowToast.getTextOfLatestToast());
        }
        assertNull(next(done));
    }
}
