// Stand-in for the image slider library's slide: one image (a file path or a file:///android_asset/ URL) that reports clicks.
package autoimageslider;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class c_2 {
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private final Context context;
    private String url;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private b_2 listener;

    public interface b_2 {
        void a(c_2 slide);
    }

    public c_2(Context context) {
        this.context = context;
    }

    public void h(String url) {
        this.url = url;
    }

    public void g(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void i(b_2 listener) {
        this.listener = listener;
    }

    public String d() {
        return url;
    }

    /** The slide's image view, its picture decoded from the url. */
    ImageView createView() {
        ImageView view = new ImageView(context);
        view.setScaleType(scaleType);
        try (InputStream in = url.startsWith(ASSET_PREFIX)
                ? context.getAssets().open(url.substring(ASSET_PREFIX.length()))
                : new FileInputStream(url)) {
            view.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.a(this);
            }
        });
        return view;
    }
}
