/*
 * Shows an image whose file path arrives in the "imageextrapath" extra, lets the user drag,
 * pinch-zoom and rotate it, and shares the file with send intents. onCreate decodes the file and
 * builds a content Uri with GenericFileProvider; if nothing is decoded, a path containing
 * "android_asset" is loaded through Glide instead. onTouch keeps matrix, savedMatrix and touchMode
 * (0 idle, 1 one-finger drag, 2 two-finger) and sets the matrix on the ImageView after each event.
 * Each share button goes through onClick to a method that targets one app package or a chooser and
 * grants read access to the file Uri. A missing path or app ends in a toast.
 */
package com.bramerel.frame;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.frame.AdsHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.waterfall.photoframes.R;
import com.waterfall.util.GenericFileProvider;

import java.util.List;

public class PreviewActivity extends FrameEditorActivity implements View.OnClickListener,View.OnTouchListener {
    private ImageView imageView;
    private Bitmap bitmap;
    private Uri imageUri;
    private String imagePath;

    private float startSpacing = 1f;
    private float rotation = 0f;
    private float startRotation = 0f;
    private float[] pointerCoords = null;

    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();

    private Matrix savedMatrix = new Matrix();
    private Matrix matrix = new Matrix();

    private int touchMode = 0;
    public PreviewActivity() {
    }
    /**
     * Asks the package manager which activities take an image send intent and targets the first
     * whose package starts with a fixed prefix. With no match, only a toast is shown. The path
     * check happens only after a match is found.
     */
    private void shareToFacebook(){
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpg");

        // Check if Facebook application is installed or not ?
        boolean facebookAppFound = false;
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(share, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                share.setPackage(info.activityInfo.packageName);
                facebookAppFound = true;
                break;
            }
        }
        if (facebookAppFound) {
            if(imagePath == null){
                Toast.makeText(this,"Unable to load Image",Toast.LENGTH_LONG).show();
                return;
            }
            Uri uriForFile = GenericFileProvider.getUriForFile(this,imagePath);
            share.putExtra(Intent.EXTRA_STREAM, uriForFile);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(share);
        } else {
            Toast.makeText(getApplicationContext(), "Facebook not installed", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Installation is checked with getApplicationInfo. Even when it succeeds, startActivity can
     * still throw ActivityNotFoundException, which is caught and shown as a toast.
     */
    private void shareToInstagram(){
        Intent shareIntent;
        if(isInstagramInstalled()){
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            if(imagePath == null){
                Toast.makeText(this,"Unable to load Image",Toast.LENGTH_LONG).show();
                return;
            }
            Uri uri = GenericFileProvider.getUriForFile(this,imagePath);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setPackage("com.instagram.android");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                startActivity(shareIntent);
            } catch (android.content.ActivityNotFoundException exception) {
                Toast.makeText(getApplicationContext(), "Instagram app not found", Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(getApplicationContext(), "Instagram app not installed", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Averages the first two pointers. For example, (100,200) and (300,400) give (200,300). The
     * event must hold at least two pointers.
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Returns the angle of the line from pointer 1 to pointer 0, in degrees between -180 and 180.
     * Screen y grows downward, so pointer 0 at (100,200) with pointer 1 at (100,100) gives 90.
     */
    private float computeAngle(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        double radian = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radian);
    }

    /**
     * Distance between the first two pointers; for example (0,0) and (300,400) give 500.
     */
    private float computeSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private boolean isInstagramInstalled() {
        try{
            getPackageManager().getApplicationInfo("com.instagram.android", 0);
            return true;
        }catch (PackageManager.NameNotFoundException e){
            return false;
        }
    }
    /**
     * Uses the Uri built in onCreate, which stays null if the path was missing or building the Uri
     * threw.
     */
    private  void shareToWhatsapp(){
        if(imageUri == null){
            Toast.makeText(this,"Unable to load Image",Toast.LENGTH_LONG).show();
            return;
        }
        Intent whatsappIntent = new Intent();
        whatsappIntent.setAction(Intent.ACTION_SEND);
        whatsappIntent.setPackage("com.whatsapp");
        whatsappIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

        whatsappIntent.setType("image/jpeg");
        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(whatsappIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, "Whatsapp have not been installed...Please install.", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.facebookshare) {
            shareToFacebook();
        } else if (i == R.id.whatsappshare) {
            shareToWhatsapp();
        } else if (i == R.id.instagram) {
            shareToInstagram();
        } else if (i == R.id.allshare) {
            shareImage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logScreen(PreviewActivity.class);

        setContentView(R.layout.activity_preview);

        String text = "<font color='#ffffff'>"
                + getString(R.string.app_name) + " </font>";

        getSupportActionBar().setTitle(Html.fromHtml(text));

        imageView = findViewById(R.id.imgImage);

        imagePath = getIntent().getExtras().getString("imageextrapath");
        if (imagePath != null) {
            try {
                // decodeFile returns null when the file cannot be decoded. Any exception here is
                // swallowed, which leaves bitmap or imageUri null; later steps test both for null.
                bitmap = BitmapFactory.decodeFile(imagePath);
                imageUri = GenericFileProvider.getUriForFile(this, imagePath);
            }catch (Exception e){}
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {

            RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.ic_launcher);
            // When the file could not be decoded, only a path containing "android_asset" is loaded
            // through Glide with the options above. Any other path, or none, leaves the view empty.
            if(imagePath != null && imagePath.contains("android_asset")) {
                Uri uri = Uri.parse(imagePath);
                RequestBuilder<Drawable> requestBuilder = Glide
                                .with(getApplicationContext())
                                .load(uri);
                requestBuilder.apply(requestOptions);
                requestBuilder.into(imageView);
            }
        }

        imageView.setOnTouchListener(this);

        LinearLayout btnfacebook = findViewById(R.id.facebookshare);
        LinearLayout btnWhatsapp = findViewById(R.id.whatsappshare);
        LinearLayout btnInstagram= findViewById(R.id.instagram);
        LinearLayout btnAll = findViewById(R.id.allshare);

        btnfacebook.setOnClickListener(this);
        btnWhatsapp.setOnClickListener(this);
        btnInstagram.setOnClickListener(this);
        btnAll.setOnClickListener(this);

        LinearLayout container = findViewById(R.id.adConatiner);
        AdsHelper.loadBannerAd(this,container);
    }

    @Override
    protected void onDestroy() {
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Stores the current matrix so each move is measured from where the gesture began,
                // and starts one-finger drag mode.
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    matrix.set(savedMatrix);
                    // Each move sets the saved matrix again before translating, so offsets do not
                    // build up. For example, a finger down at (100,100) and now at (130,90) gives
                    // a shift of (30,-10) from the saved matrix.
                    matrix.postTranslate(event.getX() - startPoint.x,
                            event.getY() - startPoint.y);
                } else if (touchMode == 2) {
                    float dist = computeSpacing(event);
                    // startSpacing holds the finger spacing measured when the second finger
                    // went down. Fingers 200 px apart at that moment and 300
                    // px apart now give a factor of 1.5. Spacings of 10 px or less are ignored.
                    matrix.set(savedMatrix);
                    if (dist > 10f) {
                        float scale = dist / startSpacing;
                        // Scaling pivots on midPoint as saved when the second finger went down;
                        // the rotation pivots on the current midpoint.
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                    // Rotation applies only after a second finger has gone down and while exactly
                    // two pointers are present. The turn is the change in angle since then: 10° at
                    // start and 40° now rotate by 30°.
                    if (pointerCoords != null && event.getPointerCount() == 2) {
                        rotation = computeAngle(event);
                        float angle = rotation - startRotation;
                        PointF pivot = new PointF();
                        computeMidPoint(pivot, event);
                        matrix.postRotate(angle, pivot.x, pivot.y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture. A finger still down does not drag again
                // until a new ACTION_DOWN.
                touchMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Two-finger mode starts only when the fingers are more than 10 px apart. Closer
                // fingers leave touchMode as it was. pointerCoords and startRotation are still
                // set, and pointerCoords is read elsewhere only as a non-null test.
                startSpacing = computeSpacing(event);
                if (startSpacing > 10f) {
                    savedMatrix.set(matrix);
                    computeMidPoint(midPoint, event);
                    touchMode = 2;
                }

                // rotate
                pointerCoords = new float[4];
                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);
                startRotation = computeAngle(event);

                break;
        }
        imageView.setImageMatrix(matrix);

        // Returning true consumes every event, so later events of the same gesture keep coming to
        // this listener.
        return true;
    }

    /**
     * Offers the image through the system chooser, with the app name as subject and a store
     * listing address built from the package name as text. Without a path, only a toast is shown.
     */
    protected void shareImage() {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpg");

        share.putExtra(Intent.EXTRA_SUBJECT, "" + getResources().getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if(imagePath != null) {
            Uri uriForFile = GenericFileProvider.getUriForFile(this, imagePath);
            share.putExtra(Intent.EXTRA_STREAM, uriForFile);
            startActivity(Intent.createChooser(share, "Share Via"));
        }else{
            Toast.makeText(this,"Unable to load Image", Toast.LENGTH_LONG).show();
        }
    }
}
