/*
 * Drawable sticker type that marks frames apart from other drawable stickers; it adds no behaviour
 * of its own.
 */
package sticker;

import android.graphics.drawable.Drawable;

/**
 * A drawable sticker that holds a frame.
 */
public class FrameSticker extends DrawableSticker {

    public FrameSticker(Drawable drawable) {
        super(drawable);
    }
}
