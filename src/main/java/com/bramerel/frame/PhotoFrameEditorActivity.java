/*
 * Overlays the first frame image from the bundled "frames" assets onto the photo named by the
 * starting intent's data URI, using a BrushMaskView added to the edit container. Loading runs 500
 * ms after onCreate, and an IOException from it shows a toast.
 */
package com.bramerel.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.waterfall.photoframes.R;

import java.io.IOException;
import java.io.InputStream;

import appView.BrushMaskView;
import imaging.BitmapUtils;

public class PhotoFrameEditorActivity extends FrameEditorActivity {
    private RelativeLayout editContainer;
    private BrushMaskView frameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_fram_edit_activity);
        editContainer = (RelativeLayout) findViewById(R.id.main_edit_view);

        // Posted on the container, so loading runs on the UI thread after onCreate has returned
        // and the container is already assigned.
        editContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    loadFrameImage();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(PhotoFrameEditorActivity.this, "select another image", Toast.LENGTH_LONG).show();
                }
            }
        }, 500);
    }

    private void loadFrameImage() throws IOException {
        // Uses the first name returned by list("frames"); the stream is closed once it has been
        // decoded.
        InputStream frameStream = getAssets().open("frames/" + getAssets().list("frames")[0]);
        Bitmap frame = BitmapFactory.decodeStream(frameStream);
        frameStream.close();

        frameView = new BrushMaskView(this);
        // The view is sized to the frame bitmap's pixel width and height.
        frameView.setLayoutParams(new RelativeLayout.LayoutParams(frame.getWidth(), frame.getHeight()));
        frameView.setFrameBitmap(frame);
        // BitmapUtils turns the data URI into a file path, which is then decoded at full size.
        String fileName = BitmapUtils.getPath(getIntent().getData(), this);
        Bitmap original = BitmapFactory.decodeFile(fileName);
        frameView.setDstBitmap(original);
        editContainer.addView(frameView);
        frameView.invalidate();
    }
}
