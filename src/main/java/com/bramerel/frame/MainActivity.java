/*
 * Home screen of the frame app: a slider of background images, a promoted-app grid, and buttons
 * for the two editing modes, share, rate and saved creations. Tapping a mode stores frameMode,
 * asks for storage permission and starts the image cropper. The crop result returns through
 * onActivityResult, and openEditor sends the cropped URI to the frame editor or the eraser
 * according to frameMode, so that field links the click to the result. onCreate also schedules a
 * Firebase Remote Config fetch that copies promo, frame, background and sticker locations into
 * AppPrefs. It also starts a Play in-app update check and requests a ReviewInfo that arrives
 * asynchronously for the rate button.
 */
package com.bramerel.frame;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import autoimageslider.DefaultSliderView;
import autoimageslider.SliderLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.waterfall.photoframes.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.frame.AdsHelper;
import app.frame.AppHelper;
import app.frame.AppPrefs;
import app.frame.ImageSaver;
import app.frame.PlayStoreOpener;

public class MainActivity extends FrameEditorActivity {
    /**
     * Filled by addSliderImages with one view per background image.
     */
    SliderLayout imageSlider;

    private FirebaseRemoteConfig remoteConfig;
    private ProgressDialog progressDialog;


    /**
     * Chooses the editor that openEditor launches: PHOTOFRAME goes to SimplePhotoFrameActivity,
     * PHOTOSUIT goes to FeatureEraserActivity.
     */
    public enum FrameMode {
        PHOTOFRAME,
        PHOTOSUIT,
    }


    /**
     * Set by onPhotoFrameClick and onPhotoSuitClick before the cropper starts, and read only when
     * the crop result arrives, so it has to hold the chosen mode between those two points.
     */
    private FrameMode frameMode = FrameMode.PHOTOFRAME;
    private void loadBackgrounds() throws IOException {
        File root = ImageSaver.getBackgroundDirectory(this);
        File[] bgList = root.listFiles();
        List<String> paths = new ArrayList<>();
        String[] imageUrls;
        if (bgList != null) {
            for (File file : bgList) {
                paths.add(file.getAbsolutePath());
            }
            if (paths.size() > 0) {
                imageUrls = new String[paths.size()];
                for (int i = 0; i < imageUrls.length; i++) {
                    imageUrls[i] = paths.get(i);
                }
                addSliderImages(imageUrls);
                return;
            }
            imageUrls = getAssets().list("bg");
            for (int i = 0; i < imageUrls.length; i++) {
                imageUrls[i] = "file:///android_asset/bg/" + imageUrls[i];
            }
            addSliderImages(imageUrls);
            return;
        }
        imageUrls = getAssets().list("bg");
        for (int i = 0; i < imageUrls.length; i++) {
            imageUrls[i] = "file:///android_asset/bg/" + imageUrls[i];
        }
        addSliderImages(imageUrls);
    }
    /**
     * Asks AppUpdateManager for update info. On success, it starts the update flow for result only
     * when all four conditions hold. The listener runs after this method has returned.
     */
    private void startUpdateFlow() {
        if (!isFinishing()) {
            final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
            // Inside the lambda, this is the activity, which receives the update flow's result.
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(result -> {
                // clientVersionStalenessDays() is compared only after the null check, because
                // unboxing a null Integer in ">= 1" would throw.
                boolean shouldShowUpdate
                        = result.updateAvailability() == 2
                        && result.clientVersionStalenessDays() != null
                        && result.clientVersionStalenessDays() >= 1
                        && result.isUpdateTypeAllowed(0);
                if (shouldShowUpdate) {
                    try {
                        // 530 is the request code of the update flow
                        appUpdateManager.startUpdateFlowForResult(result, 0, this, 530);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * open editor for selected image
     */
    private void openEditor(Uri uri) {
        Intent intent;
        // The cropped image URI travels as the intent's data, not as an extra.
        if (frameMode == FrameMode.PHOTOFRAME) {
            intent = new Intent(this, SimplePhotoFrameActivity.class);
        }
        else {
            intent = new Intent(this, FeatureEraserActivity.class);
        }
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Crop the selected image
     *
     */
    private void cropImage(Uri imageUri) {
        // Starts the cropper on a given URI with default options; the 111 branch of
        // onActivityResult uses it for a picked image.
        CropImage.activity(imageUri)
                .start(this);
    }

    private void startCropper() {
        // With no source URI, the cropper lets the user choose the image itself, with guidelines
        // shown. Its result is read in the 203 branch of onActivityResult.
        CropImage.ActivityBuilder cropBuilder = CropImage.activity();
        cropBuilder.setGuidelines(CropImageView.Guidelines.ON);
        cropBuilder.start(this);
    }

    private void addSliderImages(String[] imageUrls) {
        for (int i = 0; i < imageUrls.length; i++) {
            // Each URL gets its own view. A click sends that view's URL to PreviewActivity under
            // "imageextrapath" with request code 0, which onActivityResult here does not handle.
            final DefaultSliderView textSliderView = new DefaultSliderView(this);
            textSliderView.setImageUrl(imageUrls[i]);
            textSliderView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            textSliderView.setOnSliderClickListener(new DefaultSliderView.OnSliderClickListener() {
                public void onSliderClick(DefaultSliderView slider) {
                    Intent intent = new Intent(MainActivity.this, PreviewActivity.class);
                    intent.putExtra("imageextrapath", "" + slider.getImageUrl());
                    MainActivity.this.startActivityForResult(intent, 0);
                }
            });
            imageSlider.addSliderView(textSliderView);
        }
    }

    /**
     * fetch(10) accepts cached values up to 10 seconds old. Only on success are the values
     * activated and the eight location strings copied into AppPrefs. restrictedversioncode must
     * parse as an integer; otherwise it is logged and checkForUpdate is skipped. A failed fetch
     * shows its message in a toast.
     */
    private void fetchRemoteConfig() {
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        configSettings.setDeveloperModeEnabled(false);
        remoteConfig.setConfigSettings(configSettings.build());
        remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();
        remoteConfig.fetch(10).addOnCompleteListener(new OnCompleteListener<Void>() {
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                    AppPrefs.getInstance().setMainAppUrl(remoteConfig.getString("mainactivitypromlurl"));
                    AppPrefs.getInstance().setSecondPromoUrl(remoteConfig.getString("secondactpromourl"));
                    AppPrefs.getInstance().setFrameRootPath(remoteConfig.getString("framerootpath"));
                    AppPrefs.getInstance().setFrameFilePath(remoteConfig.getString("framefilepath"));
                    AppPrefs.getInstance().setBgRootPath(remoteConfig.getString("bgrootpath"));
                    AppPrefs.getInstance().setBgFilePath(remoteConfig.getString("bgfilepath"));
                    AppPrefs.getInstance().setStrRootPath(remoteConfig.getString("stickerrootpath"));
                    AppPrefs.getInstance().setStrFilePath(remoteConfig.getString("stickerfilepath"));
                    String restrictedVersionCode = remoteConfig.getString("restrictedversioncode");

                    try {
                        AppPrefs.getInstance().setRestrictedVersionCode(Integer.parseInt(restrictedVersionCode));
                        checkForUpdate();
                    } catch (NumberFormatException e) {
                        Log.e(MainActivity.this.getClass().getName(),"RemoteConfig.NumberFormatException:"+e.getMessage());
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            public void onFailure(Exception e) {
                Toast.makeText(MainActivity.this, "Error:" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void pickImage() {
        startCropper();
    }

    /**
     * installFramePack runs before the mode is set. If the permission is not granted yet, a toast
     * is shown, and onStoragePermissionGranted calls pickImage later.
     */
    public void onPhotoFrameClick() {
        installFramePack();
        frameMode = FrameMode.PHOTOFRAME;
        if (requestStoragePermissions(100)) {
            pickImage();
        } else {
            Toast.makeText(this, R.string.allow_permission, Toast.LENGTH_LONG).show();
        }
    }

    public void onPhotoSuitClick() {
        frameMode = FrameMode.PHOTOSUIT;
        // Same permission request as the frame mode. frameMode is already set, so a later
        // onStoragePermissionGranted still routes the crop to the eraser.
        if (requestStoragePermissions(100)) {
            pickImage();
        } else {
            Toast.makeText(this, R.string.allow_permission, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Filled asynchronously by requestReviewFlow in onCreate, and null until that task succeeds.
     */
    private ReviewManager reviewManager;
    private ReviewInfo reviewInfo;

    public void onRateClick() {
        logCustomEvent("onRate", "onRateClick");
        Log.i("MainActivity::", "onRate:: clicked");
        // A tap before the request completes, or after it failed, only writes a log line.
        if (reviewInfo != null) {
            reviewManager.launchReviewFlow(this, reviewInfo)
                    .addOnCompleteListener(task -> {
                        Log.i("MainActivity::", "onRate:: review flow completed");
                    });
        } else {
            Log.i("MainActivity::", "onRate::else ReviewInfo is null");
        }

    }
    public void onShareClick() {
        logCustomEvent("onShareClick", "shareAppclick");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The new-task flag goes on the share intent, not on the chooser that wraps it.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "" + getResources().getString(R.string.app_name));
        shareIntent.putExtra(
                android.content.Intent.EXTRA_TEXT,
                "Hey!\nTry this awesome app '" + getResources().getString(R.string.app_name) + "' at\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(shareIntent, "Share Via"));
    }

    public void onCreationClick() {
        logCustomEvent("onViewCreation", "see creation");
        Intent viewCreationActivity = new Intent(this, CreationActivity.class);
        startActivity(viewCreationActivity);
    }

    @Override
    public void onStoragePermissionGranted() {
        pickImage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For 111, a returned image URI goes to the cropper. For 203, the data is read as the
        // cropper's result: RESULT_OK opens the editor, and 204 logs the crop error. Any other
        // result code, such as a cancel, does nothing.
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri imageUri = data.getData();
                    cropImage(imageUri);
                } else {
                    Toast.makeText(this, "please select another image", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 203) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                openEditor(result.getUri());
            } else if (resultCode == 204) {
                Log.e("MainActivity::", "Cropping failed", result.getError());
                Toast.makeText(this, "please select another image", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // alertDialog is inherited. While it exists and the activity is not finishing, back
        // toggles the dialog instead of leaving, so the default back action runs only when it is
        // null or the activity is finishing.
        if (alertDialog != null && !isFinishing()){
            if (alertDialog.isShowing()){
                alertDialog.dismiss();
            } else {
                alertDialog.show();
            }
        }else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_main);
        logScreen(MainActivity.class);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        AdsHelper.loadBannerAd(this, findViewById(R.id.adConatiner));
        imageSlider = findViewById(R.id.imageSlider);
        imageSlider.setIndicatorAnimation(SliderLayout.IndicatorAnimations.HIDE);
        imageSlider.setScrollTimeInSec(1);
        try {
            loadBackgrounds();
        } catch (IOException e) {
            e.printStackTrace();
        }
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Posting with a 1 ms delay moves the fetch out of onCreate. As a result, the promo grid
        // below reads getMainAppUrl before this fetch can store a new value.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                fetchRemoteConfig();
            }
        }, 1);

        AppHelper.initScreenMetrics(this);
        startUpdateFlow();
        findViewById(R.id.photoframe).setOnClickListener(view -> onPhotoFrameClick());
        findViewById(R.id.photoSuit).setOnClickListener(view -> onPhotoSuitClick());

        findViewById(R.id.share).setOnClickListener(view -> onShareClick());

        findViewById(R.id.rate).setOnClickListener(view-> onRateClick());

        findViewById(R.id.creation).setOnClickListener(view -> onCreationClick());

        // Same promo grid as the result screen, but it uses the main promo URL and also makes the
        // grid visible. Shuffling before building the adapter keeps positions in step with
        // apps.get(position).
        AppHelper.loadAppList(this, new AppHelper.AppListListener() {
            @Override
            public void onAppsLoaded(final List<AppHelper.AppInfo> apps) {
                if (apps.size() == 0) {
                    Toast.makeText(MainActivity.this, "0", Toast.LENGTH_SHORT).show();
                } else {
                    findViewById(R.id.inappAds_text).setVisibility(View.VISIBLE);
                    Collections.shuffle(apps);
                    GridView gridView = findViewById(R.id.gridView);
                    gridView.setVisibility(View.VISIBLE);
                    gridView.setAdapter(new PromotionalAdapter(MainActivity.this, apps));
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // For an app named "Demo", the source is "Demo_from_MainActivity". It
                            // is appended URL-encoded as utm_source and utm_content, with
                            // utm_medium set to icon.
                            String referrerSource = MainActivity.this.getString(R.string.app_name) + "_from_MainActivity";
                            new PlayStoreOpener(MainActivity.this).execute(new String[]{apps.get(position).redirectUrl + ("&referrer=utm_source%3D" + referrerSource + "%26utm_medium%3Dicon%26utm_content%3D" + referrerSource)});
                        }
                    });
                }
            }
        }, AppPrefs.getInstance().getMainAppUrl());
        showExitDialog(R.string.areYouSureToExit);

        // ReviewInfo is requested up front so that the rate button can launch the flow at once; a
        // failed request resets it to null.
        reviewManager = ReviewManagerFactory.create(this);
        reviewManager.requestReviewFlow().addOnCompleteListener(task->{
            if (task.isSuccessful()){
                Log.i("MainActivity::", "onRate:: task successful");
                reviewInfo = task.getResult();
            }else {
                reviewInfo = null;
                Log.i("MainActivity::", "onRate:: task Unsuccessful");
            }
        });
    }

    @Override
    protected void onDestroy() {
        AdsHelper.destroy();
        super.onDestroy();
    }

}
