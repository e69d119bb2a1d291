/*
 * Base editor screen that puts image and text stickers on a CustomStickerView and fetches the
 * "frame_pack_assets" module on demand. installFramePack goes through installModule, which either
 * reports an already installed module at once or starts a SplitInstallManager request.
 * installListener, registered in onResume and removed in onPause, relays progress and on
 * completion calls onModuleInstalled, which posts onFrameModuleReady to the main thread. loadImage
 * caches images named by relative paths as PNG files in the app's files directory and shows them
 * through loadBitmapFile, while showTextDialog adds text stickers. Permission, analytics,
 * update-check and dialog helpers round it out, beside empty hooks (onFrameModuleReady and the two
 * permission callbacks) that do nothing here.
 */
package com.bramerel.frame;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import appView.CustomStickerView;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.waterfall.photoframes.R;

import app.frame.AddTextFragment;
import app.frame.AdsHelper;
import app.frame.AppHelper;
import app.frame.AppPrefs;
import app.frame.PlayStoreOpener;
import app.frame.StickersFragment;

import sticker.DrawableSticker;
import sticker.Sticker;
import sticker.TextSticker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FrameEditorActivity extends AppCompatActivity {

    /**
     * Log tag, the fully qualified class name, used for the file-write messages in loadImage.
     */
    public static final String TAG = FrameEditorActivity.class.getName();
    /**
     * Holds the dialog most recently built by showExitDialog; each call replaces it.
     */
    protected AlertDialog alertDialog;
    /**
     * Created in onCreate; onResume and onPause both use it, so they rely on onCreate having run
     * first.
     */
    public SplitInstallManager splitInstallManager;
    /**
     * The AddTextFragment last opened by showTextDialog, kept so that a still visible one can be
     * dismissed before a new one opens.
     */
    AddTextFragment textFragment;
    /**
     * Reacts only to status values 8, 2, 5, 4 and 6 from state.status(); any other value is ignored.
     * It is handed to registerListener in onResume and to unregisterListener in onPause, so keep
     * those two calls paired.
     */
    SplitInstallStateUpdatedListener installListener =
            state -> {
                switch (state.status()) {
                    case 8:
                        // 113 is checked again in onActivityResult
                        try {
                            // Hands the session state to the Play Core library so it can show its
                            // confirmation screen; the user's answer comes back through
                            // onActivityResult.
                            splitInstallManager.startConfirmationDialogForResult(state, FrameEditorActivity.this, 113);
                        } catch (IntentSender.SendIntentException e) {
                            // A launch failure is only printed; no message reaches the user.
                            e.printStackTrace();
                        }
                        break;
                    case 2: {
                        // Status text only reaches the debug log through showStatus and
                        // showMessage, with moduleNames() formatted into the string resource.
                        showStatus(state, getString(R.string.downloading, state.moduleNames()));
                        break;
                    }
                    case 5: {
                        // Only the frame pack leads to onModuleInstalled, and isClear is passed as
                        // true so onFrameModuleReady runs.
                        if (state.moduleNames().contains("frame_pack_assets")) {
                            onModuleInstalled("frame_pack_assets", true);
                        }
                        break;
                    }
                    case 4: {
                        showStatus(state, getString(R.string.installing, state.moduleNames()));
                        break;
                    }
                    case 6: {
                        // Errors are only logged, with errorCode() and the module names filled
                        // into the resource string; no new request is made here.
                        logMessage(getString(R.string.error_for_module, state.errorCode(), state.moduleNames()));
                        break;
                    }
                }
            };
    /**
     * The update dialog from showUpdateDialog; dismissDialog closes it, and checkForUpdate calls
     * that when no update is required.
     */
    private Dialog dialog;
    private FirebaseAnalytics analytics;
    /**
     * Set by setStickerView and null until then; several methods use it without a check, so that
     * call must come first.
     */
    private CustomStickerView stickerView;

    /**
     * Logs whether the install task reports itself complete; success and failure are logged by the
     * two listeners below.
     */
    private OnCompleteListener taskListener = new OnCompleteListener() {

        @Override
        public void onComplete(Task task) {

            if (task.isComplete()) {
                logMessage("task complete");
            } else {
                logMessage("task not complete");
            }
        }
    };

    /**
     * The Integer result of startInstall is ignored here; the module's own progress and completion
     * arrive through installListener.
     */
    private OnSuccessListener successListener = new OnSuccessListener() {

        @Override
        public void onSuccess(Object o) {

            logMessage("dynamic feature successfull");
        }
    };
    /**
     * Logs only the exception message; the user is told nothing.
     */
    private OnFailureListener failureListener = new OnFailureListener() {

        @Override
        public void onFailure(Exception e) {

            logMessage("dynamic feature failure:=>" + e.getMessage());
        }
    };

    /**
     * The isShowing check makes a call with no dialog, or with one already closed, do nothing.
     */
    private void dismissDialog() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * state is not read; only the caption is passed on to showMessage.
     */
    private void showStatus(SplitInstallSessionState state, String caption) {

        showMessage(caption);
    }

    /**
     * isClear is forwarded to onModuleInstalled and decides whether onFrameModuleReady runs.
     */
    private void installModule(String name, boolean isClear) {

        showMessage(getString(R.string.loading_module, name));
        // A module already listed by getInstalledModules() gets no new request. onModuleInstalled is called straight
        // away, so onFrameModuleReady can fire from here as well as from the listener.
        if (splitInstallManager.getInstalledModules().contains(name)) {
            showMessage(getString(R.string.already_installed));
            onModuleInstalled(name, isClear);
            return;
        }
        // Builds a one-module request. The listeners attached below only log, so install progress
        // reaches the screen only through installListener, which must be registered (onResume) to
        // see it.
        SplitInstallRequest.Builder builder = SplitInstallRequest.newBuilder();
        builder.addModule(name);
        SplitInstallRequest request = builder.build();

        Task<Integer> task = splitInstallManager.startInstall(request);
        task.addOnCompleteListener(taskListener);
        task.addOnSuccessListener(successListener);
        task.addOnFailureListener(failureListener);
        // Logged right after the request is handed off, before any of the task listeners fire.
        showMessage(getString(R.string.starting_install_for, name));
    }

    /**
     * Decodes the file through Glide on the application context and adds the bitmap as a
     * DrawableSticker once it is ready.
     */
    private void loadBitmapFile(File file) {

        try {
            com.bumptech.glide.RequestBuilder<Bitmap> requestBuilder = com.bumptech.glide.Glide.with(getApplicationContext()).asBitmap();
            requestBuilder.load(file);
            requestBuilder.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {

                    // The bitmap arrives later, so stickerView is checked again at that point;
                    // with no view set, the image is dropped.
                    if (stickerView != null) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), resource);
                        stickerView.addSticker(new DrawableSticker(bitmapDrawable));
                    }
                }
            });
        } catch (Exception exp) {
            // Only exceptions thrown while setting up the request are caught. The file is then
            // deleted, so the next loadImage for the same url finds no file and downloads it
            // again.
            file.delete();
        }
    }

    /**
     * Only "frame_pack_assets" with isClear true has an effect; any other name, or false, is
     * ignored. runOnUiThread makes onFrameModuleReady run on the main thread whichever path called
     * this.
     */
    private void onModuleInstalled(String moduleName, boolean isClear) {

        if (isClear) {
            switch (moduleName) {
                case "frame_pack_assets":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            onFrameModuleReady();
                        }
                    });
                    break;
            }
        }
    }

    private void showUpdateDialog() {

        // Closes any earlier dialog first, so repeated checkForUpdate calls keep just one on
        // screen; setCancelable(false) stops back presses and outside taps from closing it.
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert);
        builder.setMessage(R.string.update_msg_restrict);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                final String appPackageName = getPackageName();
                // Builds the store listing URL from this app's own package name and hands it to
                // PlayStoreOpener.
                String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
                PlayStoreOpener opener = new PlayStoreOpener(FrameEditorActivity.this);
                opener.execute(url);
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    private void showMessage(String message) {

        // Messages are dropped once the activity is finishing.
        if (!isFinishing()) {
            logMessage(message);
        }
    }

    public void loadImage(String url, String folderName) {

        if (url.contains("http")) {
            AppHelper.loadBitmap(url, new AppHelper.BitmapListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {

                }
            });
        } else {
            // A non-http url is a relative path: its slashes are removed to form a flat file name
            // in getFilesDir(), so "frames/a.png" becomes the file "framesa.png", while the
            // download source stays folderName + "/" + url.
            final String imgFile = url.replace("/", "");
            final File file = new File(getFilesDir(), imgFile);
            // An empty file is one whose download never finished, so it is fetched again.
            if (file.isFile() && file.exists() && file.length() > 0) {
                loadBitmapFile(file);
            } else {
                // isNetworkAvailable shows a toast when offline, and then nothing is loaded.
                if (isNetworkAvailable()) {
                    try {
                        // The empty file is created before the download starts, so a download that
                        // never completes leaves a zero-length file that the length check above
                        // treats as missing.
                        file.createNewFile();
                        folderName = folderName + "/";
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        com.bumptech.glide.RequestBuilder<Bitmap> requestBuilder = com.bumptech.glide.Glide.with(getApplicationContext()).asBitmap();
                        requestBuilder.load(folderName + url);
                        requestBuilder.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {

                                try {
                                    // The bitmap is saved as PNG, for which the quality value 90
                                    // has no effect, and then read back through loadBitmapFile, so
                                    // the sticker comes from the cached copy.
                                    FileOutputStream out = new FileOutputStream(file);
                                    resource.compress(Bitmap.CompressFormat.PNG, 90, out);
                                    out.close();
                                } catch (FileNotFoundException e) {
                                    Log.d(TAG, "File not found: " + e.getMessage());
                                } catch (IOException e) {
                                    Log.d(TAG, "Error accessing file: " + e.getMessage());
                                }
                                // Runs even when writing failed; loadBitmapFile then reads
                                // whatever the file holds.
                                loadBitmapFile(file);
                            }
                        });
                    } catch (Exception exp) {
                    }
                }
            }
        }
    }

    public void showTextDialog() {
        // A fragment that is still visible is dismissed first, so only one text dialog is open at
        // a time.
        if (textFragment != null && textFragment.isVisible())
            textFragment.dismissAllowingStateLoss();
        textFragment = new AddTextFragment();
        textFragment.setTextListener(new AddTextFragment.TextListener() {

            @Override
            public void onTextEntered(String enteredText) {
                // Null or empty input adds nothing; whitespace-only text still passes, since only
                // emptiness is checked.
                if (enteredText != null && !enteredText.isEmpty() && enteredText.length() > 0) {
                    TextSticker sticker = new TextSticker(FrameEditorActivity.this);

                    // The theme-aware getDrawable overload exists from API 21, so older devices
                    // use the one-argument call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        sticker.setDrawable(getResources().getDrawable(R.drawable.bg_for_text_sticker, getTheme()));
                    } else {
                        sticker.setDrawable(getResources().getDrawable(R.drawable.bg_for_text_sticker));
                    }

                    sticker.setText(enteredText);
                    sticker.setTextColor(Color.BLACK);
                    sticker.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
                    sticker.setMaxTextSize(50.0F);
                    // resizeText runs after the text, colour, alignment and size cap are set, so
                    // it works from their final values.
                    sticker.resizeText();

                    // stickerView is used without a null check here, so setStickerView must have
                    // run before text is entered.
                    stickerView.addSticker(sticker);
                }
            }
        });

        textFragment.show(getSupportFragmentManager(), "myfragment");
    }

    public void recycleBitmap(Bitmap bitmap) {
        // Null or already recycled bitmaps are skipped.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }

    /**
     * Builds an exit dialog whose custom title comes from alertdialogview and whose body is a
     * frame that AdsHelper fills with a native ad. The negative button, labelled yes, finishes the
     * activity; the positive one, labelled no, only closes the dialog.
     */
    protected void showExitDialog(int titleRes) {

        final View mainContainer = View.inflate(this, R.layout.alertdialogview, null);
        TextView titleTxtView = (TextView) mainContainer.findViewById(R.id.dialogtitle);
        // titleRes is applied only if the inflated layout contains the dialogtitle view.
        if (titleTxtView != null)
            titleTxtView.setText(titleRes);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(mainContainer);
        builder.setCancelable(true);
        FrameLayout nativeAdsFrame = new FrameLayout(this);
        nativeAdsFrame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AdsHelper.showNativeAd(this, nativeAdsFrame);
        builder.setView(nativeAdsFrame);
        builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                finish();
            }
        });
        builder.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

            }
        });
    }

    /**
     * Taps and touch-downs on a sticker show its border and icons, and a touch outside hides them
     * again; the remaining callbacks do nothing.
     */
    public void setStickerView(CustomStickerView view) {

        Log.i("BaseActivity", "beardView initialise");
        this.stickerView = view;
        this.stickerView.setStickerListener(new CustomStickerView.StickerListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {
            }

            @Override
            public void onStickerClicked(Sticker sticker) {

                stickerView.setShowBorder(true);
                stickerView.setShowIcons(true);
            }

            @Override
            public void onStickerMoved(Sticker sticker) {
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
            }

            @Override
            public void onStickerEdit(Sticker sticker) {
            }

            @Override
            public void onTouchOutside() {

                if (stickerView != null) {
                    stickerView.setShowIcons(false);
                    stickerView.setShowBorder(false);
                }
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {
                stickerView.setShowBorder(true);
                stickerView.setShowIcons(true);

            }
        });
    }

    public boolean isNetworkAvailable() {

        // Only checks that an active network exists; when none does, it also shows a toast, so
        // callers need not warn again.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null)
            return true;

        Toast.makeText(this, "Please connect to network", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Returns true only when both permissions are already granted; otherwise it asks for both at
     * once and returns false, with the answer arriving in onRequestPermissionsResult under
     * requestCode.
     */
    public boolean requestCameraAndStoragePermissions(int requestCode) {

        boolean isCameraAllowed = ContextCompat.checkSelfPermission(FrameEditorActivity.this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        boolean isStorageAllowed = ContextCompat.checkSelfPermission(FrameEditorActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!isCameraAllowed || !isStorageAllowed) {
            ActivityCompat.requestPermissions(FrameEditorActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return false;
        } else
            return true;
    }

    /**
     * Same pattern for read and write storage: true only when both are held, else a request for
     * both and false.
     */
    public boolean requestStoragePermissions(int requestCode) {

        boolean isReadAllowed = ContextCompat.checkSelfPermission(FrameEditorActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        boolean isWriteAllowed = ContextCompat.checkSelfPermission(FrameEditorActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

        if (!isReadAllowed || !isWriteAllowed) {
            ActivityCompat.requestPermissions(FrameEditorActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return false;
        }
        return true;
    }

    /**
     * With isClear true, onFrameModuleReady runs once the pack is present, whether it was already
     * installed or has just been downloaded.
     */
    public void installFramePack() {

        installModule("frame_pack_assets", true);
    }

    public void checkForUpdate() {

        // An update is required when the stored restricted version code is 26 or more; otherwise
        // any open update dialog is closed.
        boolean showUpdateDialog = 26 <= AppPrefs.getInstance().getRestrictedVersionCode();
        if (showUpdateDialog)
            showUpdateDialog();
        else
            dismissDialog();
    }

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);
        // SplitCompat.install lets this activity reach code and resources from modules installed
        // while the app runs; it comes after super.attachBaseContext so the base context is in
        // place.
        SplitCompat.install(this);
    }

    public void hideStickerControls() {
        // Hides the border and icons, and invalidate redraws the view so they disappear at once.
        this.stickerView.setShowBorder(false);
        this.stickerView.setShowIcons(false);
        this.stickerView.invalidate();
    }

    public void resetStickerControls() {
        // Same steps as hideStickerControls.
        this.stickerView.setShowBorder(false);
        this.stickerView.setShowIcons(false);
        this.stickerView.invalidate();
    }

    /**
     * key is stored under "image_name" and value under "full_text" in a "custom_log_event";
     * analytics is set in onCreate, so this needs onCreate to have run.
     */
    public void logCustomEvent(String key, String value) {
        Bundle params = new Bundle();
        params.putString("image_name", key);
        params.putString("full_text", value);
        analytics.logEvent("custom_log_event", params);

    }

    public void logScreen(Class screenClass) {
        // Records the class's canonical name as the current screen name in analytics.
        analytics.setCurrentScreen(this, screenClass.getCanonicalName(), null);
    }

    public void clearSelection() {
        hideStickerControls();
    }

    /**
     * Each call adds a new StickersFragment to frag_container rather than replacing one already
     * there.
     */
    public void showMainFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment stickerFrag = new StickersFragment();
        fragmentTransaction.add(R.id.frag_container, stickerFrag, "myfragment");
        fragmentTransaction.commit();
    }

    /**
     * All status and error text in this class ends up here, as debug log lines under the tag
     * "message:=>".
     */
    public void logMessage(String message) {

        isFinishing();
        Log.d("message:=>", message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code passed to splitInstallManager.startConfirmationDialogForResult in
        // installListener. Only a cancel is logged.
        if (requestCode == 113) {
            if (resultCode == RESULT_CANCELED) {
                logMessage(getString(R.string.user_cancelled));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        // editorOpenCount is shared through AppHelper and grows on every create, so the
        // interstitial loads on the 1st, 3rd, 5th opening (counts 0, 2, 4) and is skipped in
        // between.
        if (AppHelper.editorOpenCount % 2 == 0) {
            AdsHelper.loadInterstitialAd(this, getString(R.string.admob_interstitial_key));
        }
        AppHelper.editorOpenCount++;
        // Must exist before onResume registers installListener.
        splitInstallManager = SplitInstallManagerFactory.create(this);
    }

    @Override
    protected void onPause() {

        // Unregistered before super.onPause so no status updates arrive while paused; registration
        // returns in onResume.
        splitInstallManager.unregisterListener(installListener);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked: CAMERA for the camera request, READ_EXTERNAL_STORAGE
        // for the storage one. Callers use code 100 for storage and 101 for camera to reach the
        // matching callback.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Other codes, or a first result that was denied, are ignored.
            switch (requestCode) {
                case 100:
                    onStoragePermissionGranted();
                    break;
                case 101:
                    onCameraPermissionGranted();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {

        // Registered before checkForUpdate so install updates reach the listener whenever the
        // screen is in front. checkForUpdate runs on every resume, so a required update shows its
        // dialog again after returning from the store.
        splitInstallManager.registerListener(installListener);
        super.onResume();
        checkForUpdate();
    }

    /**
     * Empty here; called on the main thread once frame_pack_assets is available with isClear true.
     */
    protected void onFrameModuleReady() {
    }

    /**
     * Empty here; reached from onRequestPermissionsResult for code 101 when the first result is
     * granted.
     */
    public void onCameraPermissionGranted() {

    }

    /**
     * Empty here; reached from onRequestPermissionsResult for code 100 when the first result is
     * granted.
     */
    public void onStoragePermissionGranted() {

    }
}
