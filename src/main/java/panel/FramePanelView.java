/*
 * Builds a scrolling row of asset thumbnails followed by a "more" tile, all at once in the
 * constructor. The protected constructor takes the asset folder, so subclasses can reuse the row
 * for another folder and override onAssetPicked and onMorePicked. The default hooks cast the
 * context to SimplePhotoFrameActivity. Each thumbnail keeps its folder/name path, and that path is
 * what the pick hook receives.
 */
package panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramerel.frame.SimplePhotoFrameActivity;
import com.waterfall.photoframes.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * A row of thumbnails of the bundled frames (assets/frames); a tap applies that frame. The "more"
 * entry at the end opens the online frame chooser.
 */
public class FramePanelView extends PanelView {

    public FramePanelView(Context context) {
        this(context, "frames");
    }

    protected FramePanelView(Context context, final String folder) {
        super(context);
        // Tiles are 64 dp square; at density 3.0 that is 192 px, with a 12 px margin on every
        // side.
        int size = Math.round(64 * getResources().getDisplayMetrics().density);
        int margin = size / 16;

        LinearLayout row = new LinearLayout(context);
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.addView(row);
        addView(scrollView);

        // If listing or decoding fails, the row keeps the thumbnails made so far and still gets
        // the more tile.
        try {
            // Thumbnails appear in the order the asset manager lists the names.
            for (final String name : context.getAssets().list(folder)) {
                ImageView thumb = new ImageView(context);
                thumb.setImageBitmap(decodeThumbnail(context, folder + "/" + name, size));
                thumb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAssetPicked(folder + "/" + name);
                    }
                });
                LayoutParams params = new LayoutParams(size, size);
                params.setMargins(margin, margin, margin, margin);
                row.addView(thumb, params);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        TextView more = new TextView(context);
        more.setText(R.string.more);
        more.setGravity(Gravity.CENTER);
        more.setTextColor(Color.WHITE);
        more.setBackgroundColor(0xFF1E88E5);
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMorePicked();
            }
        });
        LayoutParams params = new LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        row.addView(more, params);
    }

    /**
     * Default pick hook, which requires the context to be a SimplePhotoFrameActivity.
     */
    protected void onAssetPicked(String path) {
        ((SimplePhotoFrameActivity) getContext()).loadAssetImage(path);
    }

    protected void onMorePicked() {
        ((SimplePhotoFrameActivity) getContext()).showFrameChooser();
    }

    /**
     * Decodes the asset subsampled so that its longer side is about size pixels.
     */
    private static Bitmap decodeThumbnail(Context context, String path, int size) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getAssets().open(path)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // Integer division of the longer side by the tile size, at least 1; e.g. 1024 px over a
        // 128 px tile gives 8, so the image decodes at 128 px. If the first pass fails, the sizes
        // are -1 and the factor falls back to 1.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / size);
        options.inJustDecodeBounds = false;
        // The stream is opened again because the first decode consumed it.
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
