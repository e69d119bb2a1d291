// Stand-in for Glide's request options: a fixed size the image is fitted into and a placeholder.
package com.bumptech.glide.request;

public class RequestOptions {

    /**
     * The builder reads these plain public fields, while Glide keeps its options private.
     */
    public int width;
    public int height;
    public int placeholder;

    /**
     * Keeps the whole image when it is fitted into the fixed size, the only way this stand-in
     * fits.
     */
    public RequestOptions fitCenter() {
        return this;
    }

    /**
     * Fixed size in pixels.
     */
    public RequestOptions override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Drawable resource shown while loading and when the load fails.
     */
    public RequestOptions placeholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }
}
