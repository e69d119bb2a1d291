/*
 * Runs a photo frame editor: a SuitFrameView shows a frame bitmap, the edge bitmap from
 * BitmapCache and the user's photo, with a bottom panel for filters, a sticker view and a banner
 * ad. onCreate builds the views, decodes the first asset under "bg" and, 100 ms later, sets it as
 * the frame, applies the cached edge and gives GPUImage the bottom panel's filter group. A frame
 * picked in FrameFragment is read from a file in the app's files directory, or downloaded once
 * with Glide and written there first. A filter strength change re-renders the cached bitmap
 * through GPUImage and shows the result. Sticker-control hooks snapshot mainView, either for an
 * in-app PreviewFragment or for a saved file that is passed to FinalActivity.
 */
package com.bramerel.frame;

import android.animation.Animator;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.frame.AdsHelper;
import app.frame.AppHelper;
import app.frame.FrameFragment;
import app.frame.ImageSaver;
import app.frame.PreviewFragment;
import app.frame.ProgressHelper;
import app.photoframe.SuitFrameView;

import appView.CustomStickerView;
import appView.PhotoSuitBottomView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.waterfall.photoframes.R;

import filter.FilterFactory;

import imaging.BitmapCache;
import imaging.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class PhotoSuitActivity extends FrameEditorActivity {

    private RelativeLayout mainView;
    private SuitFrameView photoSuitView;
    private GPUImage gpuImage;
    private PhotoSuitBottomView bottomView;
    private GPUImageFilter gpuFilter;
    private FilterFactory.FilterWrapper filterWrapper;
    private FrameLayout editorFrame;

    private ImageButton saveButton, resetButton;
    // keeps the buttons inside the editor frame after they were moved by a rotation
    private Animator.AnimatorListener rotationAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // height is the frame height less 90 dp. A button above the frame's top is placed 15
            // dp below that top, and a button below top + height is pinned there. Only
            // saveButton's Y is tested and both buttons get the same Y, so they stay level.
            int height = editorFrame.getHeight() - AppHelper.dpToPx(PhotoSuitActivity.this, 90);
            if (saveButton.getY() < editorFrame.getY()) {
                saveButton.setY(editorFrame.getY() + AppHelper.dpToPx(PhotoSuitActivity.this, 15));
                resetButton.setY(editorFrame.getY() + AppHelper.dpToPx(PhotoSuitActivity.this, 15));
            } else if (saveButton.getY() > editorFrame.getY() + height) {
                saveButton.setY(editorFrame.getY() + height);
                resetButton.setY(editorFrame.getY() + height);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private static final String TAG2 = PhotoSuitActivity.class.getName();

    /**
     * Runs when the reset button is tapped: it sets the edge bitmap held in BitmapCache on the
     * view again and redraws.
     */
    private void resetPhotoEdge() {
        photoSuitView.setBitmapEdge(BitmapCache.getInstance().getEdge());
        photoSuitView.invalidate();
    }

    /**
     * Moves both buttons over 2 s by the frame height less 90 dp and rotates them to degree. The
     * move is downward only when degree is exactly 90 and upward for any other value. Example: a
     * 1000 px frame on a 3x screen (90 dp = 270 px) gives a 730 px move. The listener then pulls
     * them back inside the frame.
     */
    private void rotateButtons(float degree) {
        int height = editorFrame.getHeight() - AppHelper.dpToPx(this, 90);
        if (degree == 90) {
            saveButton.animate().translationYBy(height)
                    .rotation(degree).setDuration(2000).setListener(rotationAnimatorListener);
            resetButton.animate().translationYBy(height)
                    .rotation(degree).setDuration(2000).setListener(rotationAnimatorListener);
        } else {
            saveButton.animate().translationYBy(-height)
                    .rotation(degree).setDuration(2000).setListener(rotationAnimatorListener);
            resetButton.animate().translationYBy(-height)
                    .rotation(degree).setDuration(2000).setListener(rotationAnimatorListener);
        }
    }

    private void showFrameBitmap(Bitmap frameBitmap) {
        // Does nothing until onCreate has created photoSuitView.
        if (photoSuitView != null) {
            photoSuitView.setFrameBitmap(frameBitmap);
            photoSuitView.invalidate();
        }
    }

    private void loadFileBitmap(File file) {
        // Glide is bound to the application context, so the load follows the app's lifecycle
        // rather than this activity's. The decoded file becomes the frame bitmap once it is ready.
        RequestBuilder<Bitmap> requestBuilder
                = Glide.with(getApplicationContext())
                .asBitmap();
        requestBuilder.load(file);
        requestBuilder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                showFrameBitmap(bitmap);
            }
        });
    }

    /**
     * Besides showing the bitmap, this makes it GPUImage's source image, so later filter renders
     * start from it.
     */
    private void applyBitmap(final Bitmap newBitmap) {
        photoSuitView.setImageBitmap(newBitmap);
        photoSuitView.invalidate();
        gpuImage.setImage(newBitmap);
        setLoadingVisible(false);
    }

    private void setLoadingVisible(boolean visibility) {
    }

    /**
     * With true, every bitmap the view's transform listener reports is passed through applyBitmap.
     * With false the listener is removed. changeGpuFilter is the only caller shown, and it passes
     * false.
     */
    private void setTouchListenerEnabled(boolean enable) {
        if (enable) {
            photoSuitView.setPhotoViewTouchListener(new SuitFrameView.OnTransformListener() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    applyBitmap(bitmap);
                }

                @Override
                public void onTouchStarted() {
                    setLoadingVisible(false);
                }
            });
        } else {
            photoSuitView.setPhotoViewTouchListener(null);
        }
    }

    private void setGpuFilter(GPUImageFilter filter) {
        // The filter and wrapper are replaced only when none is set yet, or when the new filter is
        // of another class. A second instance of the current filter's class is ignored, so
        // strength keeps going to the first instance. A null filter leaves a set filter in place.
        if (gpuFilter == null || (filter != null && !gpuFilter.getClass().equals(filter.getClass()))) {
            gpuFilter = filter;
            filterWrapper = new FilterFactory.FilterWrapper(gpuFilter);
        }
    }

    public void changeGpuFilter(GPUImageFilter filter) {
        setTouchListenerEnabled(false);
        setGpuFilter(filter);
    }

    /**
     * The wrapper takes the new strength, then the cached original bitmap is rendered through
     * gpuImage. If that bitmap is missing or recycled, newBitmap stays null. The view changes only
     * when BitmapCache.updateBitmap accepts the result.
     */
    public void applyFilterStrength(final int strength) {
        if (filterWrapper != null) {
            filterWrapper.applyStrength(strength);
        }
        gpuImage.requestRender();
        Bitmap originalBitmap = BitmapCache.getInstance().getBitmap();
        Bitmap newBitmap = null;
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            newBitmap = gpuImage.getBitmapWithFilterApplied(originalBitmap);
        }

        if (BitmapCache.getInstance().updateBitmap(newBitmap)) {
            applyBitmap(newBitmap);
        }
    }

    /**
     * Decodes the asset on the calling thread. An IOException is only printed and the frame stays
     * as it was.
     */
    public void loadAssetBitmap(String frameAssetName) {
        AssetManager assetManager = getAssets();

        try {
            // open input stream
            InputStream istr = assetManager.open(frameAssetName);
            // decode bitmap from input stream
            Bitmap bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
            showFrameBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void showSelectionFragment() {
        // The fragment is added under the tag "myfragment", the tag that onBackPressed looks up to
        // remove it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        FrameFragment frag = FrameFragment.newInstance(
                new FrameFragment.FrameSelectListener() {
                    @Override
                    public void onFrameSelected(final String frameName, final String baseUrl) {
                        // remove selection fragment
                        onBackPressed();
                        // Slashes are stripped so each frame maps to one file directly in
                        // getFilesDir(); for example "summer/f1.png" becomes "summerf1.png".
                        String correctedFileName = frameName.replace("/", "");
                        final File file = new File(getFilesDir(), correctedFileName);
                        // A local copy is used when present and not empty. Otherwise the frame is
                        // fetched only when a network is available, and without one the selection
                        // does nothing.
                        if (file.isFile() && file.exists() && file.length() > 0) {
                            loadFileBitmap(file);
                        } else if (isNetworkAvailable()) {
                            // create an empty local file, then download the frame into it
                            try {
                                // The file is created empty before the download. If the download
                                // never completes, the file keeps a length of 0, fails the length
                                // test above, and the next selection downloads it again.
                                file.createNewFile();

                                RequestBuilder<Bitmap> requestBuilder
                                        = Glide.with(getApplicationContext())
                                        .asBitmap();

                                // The remote address uses the frame name with its slashes kept;
                                // only the local file name is flattened.
                                requestBuilder.load(baseUrl + "/" + frameName);

                                requestBuilder.into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        // write bitmap to file

                                        try {
                                            FileOutputStream ostr = new FileOutputStream(file);
                                            // PNG is lossless, so the quality value of 100 has no
                                            // effect. After writing, the frame is shown by
                                            // decoding the saved file again rather than by using
                                            // this bitmap directly.
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostr);
                                            // close the stream
                                            ostr.close();
                                            // load from file
                                            loadFileBitmap(file);

                                        } catch (FileNotFoundException e) {
                                            // Write failures are only logged, and the frame is not
                                            // shown.
                                            Log.d(TAG2, "File not found: " + e.getMessage());
                                        } catch (IOException e) {
                                            Log.d(TAG2, "Error accessing file: " + e.getMessage());
                                        }
                                    }
                                });
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
        );
        ft.add(R.id.frag_container, frag, "myfragment");
        ft.commit();
    }

    @Override
    public void hideStickerControls() {
        // After the superclass hides the sticker controls, onPreExecute redraws mainView and shows
        // the progress dialog. onPostExecute runs on the main thread: it draws mainView into an
        // ARGB_8888 bitmap of the same size, caches that bitmap and opens PreviewFragment under
        // "myfragment". The background step passes null and does no work.
        super.hideStickerControls();

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                try {
                    Bitmap finalBitmap = Bitmap.createBitmap(mainView.getWidth(), mainView.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(finalBitmap);
                    mainView.draw(c);
                    ProgressHelper.getInstance().setDismissListener(null);

                    BitmapCache.getInstance().cacheBitmap(finalBitmap);
                    recycleBitmap(finalBitmap);

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(com.waterfall.photoframes.R.id.frag_container, new PreviewFragment(), "myfragment");
                    ft.commit();

                } catch (Exception e) {

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mainView.invalidate();
                ProgressHelper.getInstance().show(PhotoSuitActivity.this);
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                return null;
            }
        }.execute();
    }

    @Override
    public void resetStickerControls() {
        super.resetStickerControls();
        new AsyncTask<Void, Void, String>() {

            // Set in onPreExecute and read in the other two steps. AsyncTask runs those steps in
            // order, so the snapshot exists before doInBackground reads it.
            private Bitmap bitmap;

            @Override
            protected String doInBackground(Void... params) {
                String imagePath = null;
                if (bitmap != null && !bitmap.isRecycled()) {
                    imagePath = ImageSaver.saveBitmap(bitmap, PhotoSuitActivity.this, null);
                }
                return imagePath;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                ProgressHelper.getInstance().setDismissListener(null);
                Intent intent = new Intent(PhotoSuitActivity.this, FinalActivity.class);
                if (s != null) {
                    intent.putExtra("imageextrapath", "" + s);
                } else {
                    Toast.makeText(PhotoSuitActivity.this, "Image couldn't generated!", Toast.LENGTH_LONG).show();
                }
                startActivity(intent);
                recycleBitmap(bitmap);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mainView.invalidate();
                ProgressHelper.getInstance().show(PhotoSuitActivity.this);
                // mainView must already be laid out, because Bitmap.createBitmap rejects a width
                // or height of 0.
                bitmap = Bitmap.createBitmap(mainView.getWidth(), mainView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                mainView.draw(c);
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag("myfragment");
        if (null != fragment) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            // commitAllowingStateLoss lets the removal go through even after the activity's state
            // has been saved.
            ft.commitAllowingStateLoss();
            findViewById(R.id.header).setVisibility(View.VISIBLE);
        } else if (!bottomView.closePanel()) {
            if (alertDialog != null && !isFinishing()) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                } else {
                    alertDialog.show();
                }
            } else {
                super.onBackPressed();
            }
        }

    }

    private float scale = 1f;
    private float rotation = 0f;
    private float startRotation = 0f;
    private float[] pointerCoords = null;

    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();

    private Matrix savedMatrix = new Matrix();
    private Matrix matrix = new Matrix();

    private int touchMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logScreen(PhotoSuitActivity.class);

        setContentView(com.waterfall.photoframes.R.layout.activity_photo_suit);

        // Screen metrics must be set before this point, because the background tile below is
        // scaled to AppHelper.screenWidth and screenHeight.
        AppHelper.initScreenMetrics(this);

        Drawable ob = new BitmapDrawable(getResources(), BitmapUtils.loadScaledResource(
                this,
                R.drawable.trans_bg_tile,
                AppHelper.screenWidth, AppHelper.screenHeight));

        findViewById(R.id.rel_colz_root_view).setBackground(ob);

        saveButton = findViewById(R.id.saveIcon);
        resetButton = findViewById(R.id.resetIcon);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetStickerControls();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPhotoEdge();
            }
        });

        mainView = findViewById(R.id.mainRelView);

        gpuImage = new GPUImage(this);
        bottomView = findViewById(R.id.bottom_button_view);

        editorFrame = findViewById(R.id.main_fram_editor);

        setStickerView(((CustomStickerView) findViewById(R.id.customStickerView)));
        LinearLayout linearLayout = findViewById(R.id.adConatiner);
        AdsHelper.loadBannerAd(this, linearLayout);

        RelativeLayout containerImageEditView = findViewById(R.id.img_container_edit_view);

        photoSuitView = new SuitFrameView(this);
        // A frame rotation updates the bottom panel and moves the save and reset buttons to match.
        photoSuitView.setOnFrameRotation(new SimplePhotoFrameActivity.OnFrameRotationListener() {
            @Override
            public void onRotation(float rotation) {
                bottomView.onFrameRotated(rotation);
                rotateButtons(rotation);
            }
        });
        bottomView.setPhotoSuitView(photoSuitView);

        final Bitmap bitmap;
        try {
            // Uses the first entry that list returns for the "bg" asset folder. An empty folder
            // makes frames[0] throw ArrayIndexOutOfBoundsException, which the IOException handler
            // below does not catch.
            String[] frames = getAssets().list("bg");
            String frameAssetName = "bg/" + frames[0];
            InputStream istr = getAssets().open(frameAssetName);
            // decode bitmap from input stream
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();

            containerImageEditView.removeAllViews();
            containerImageEditView.addView(photoSuitView);

            // The Handler is made on the main thread, so the runnable runs there 100 ms later. It
            // does nothing if the activity is finishing or destroyed by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isFinishing() || isDestroyed()){
                        return;
                    }
                    showFrameBitmap(bitmap);
                    photoSuitView.setBitmapEdge(BitmapCache.getInstance().getEdge());
                    photoSuitView.invalidate();
                    gpuImage.setFilter(bottomView.getGPUFilterGroup());
                }
            }, 100);
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.showExitDialog(R.string.areYouSureToGoBack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // BitmapCache is a singleton, so clearing it here removes what this screen cached for
        // every other user of the cache.
        BitmapCache.getInstance().clear();
    }

}
