// Stand-in for Glide's GIF drawable: only the type of asGif() requests, which show a plain drawable.
package com.bumptech.glide.load.resource.gif;

import android.graphics.drawable.Drawable;

/**
 * Abstract and empty here, while Glide's GifDrawable is a concrete drawable that animates.
 */
public abstract class GifDrawable extends Drawable {
}
