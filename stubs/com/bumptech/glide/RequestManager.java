// Stand-in for Glide's request manager: starts bitmap, GIF and drawable requests.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

public class RequestManager {

    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<>(context, true);
    }

    public RequestBuilder<GifDrawable> asGif() {
        // This stub gives a still BitmapDrawable of the first frame, while Glide decodes an
        // animated GifDrawable.
        return new RequestBuilder<>(context, false);
    }

    /**
     * A file, a path or URL string, a Uri or a drawable resource id, shown as a drawable.
     */
    public RequestBuilder<Drawable> load(Object model) {
        return new RequestBuilder<Drawable>(context, false).load(model);
    }
}
