// Stand-in for the image slider library's slide: one image (a file path or a file:///android_asset/ URL) that reports clicks.
package autoimageslider;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DefaultSliderView {
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private final Context context;
    private String url;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private OnSliderClickListener listener;

    public interface OnSliderClickListener {
        void onSliderClick(DefaultSliderView slide);
    }

    public DefaultSliderView(Context context) {
        this.context = context;
    }

    public void setImageUrl(String url) {
        this.url = url;
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setOnSliderClickListener(OnSliderClickListener listener) {
        this.listener = listener;
    }

    public String getImageUrl() {
        return url;
    }

    /** The slide's image view, its picture decoded from the url. */
    ImageView createView() {
        ImageView view = new ImageView(context);
        view.setScaleType(scaleType);
        // This stub decodes at once on the calling thread, while the library's slide loads its
        // image asynchronously and also accepts web URLs.
        try (InputStream in = url.startsWith(ASSET_PREFIX)
                ? context.getAssets().open(url.substring(ASSET_PREFIX.length()))
                : new FileInputStream(url)) {
            view.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSliderClick(this);
            }
        });
        return view;
    }
}
