/*
 * Base of every overlay item. Subclasses supply a drawable and its size, and the shared matrix
 * maps that width x height box onto the screen for drawing, corner lookup and hit testing. draw
 * applies the matrix, then the mirror flag, paints the drawable and then the subclass content, all
 * inside one save/restore pair.
 */
package sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * An item drawn over the photo: a drawable placed, scaled and rotated by its matrix.
 */
public abstract class Sticker {

    /**
     * getMatrix hands out this same mutable instance, so callers move the sticker by changing it
     * in place.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Kept outside the matrix, so getMappedCorners and contains ignore it.
     */
    private boolean flipped;

    public Matrix getMatrix() {
        return matrix;
    }

    public abstract Drawable getDrawable();

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Draws the drawable over (0, 0, width, height) through the matrix.
     */
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flipped)
            canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        Drawable drawable = getDrawable();
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        drawContent(canvas);
        canvas.restore();
    }

    /**
     * Anything drawn on top of the drawable, in the sticker's own coordinates.
     */
    protected void drawContent(Canvas canvas) {
    }

    /**
     * The four corners on screen: top-left, top-right, bottom-left, bottom-right (x, y pairs).
     */
    public float[] getMappedCorners() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    /**
     * Whether the screen point lies on the sticker, tested in its own coordinates.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled to zero cannot be inverted, and such a sticker never reports a hit.
        if (!matrix.invert(inverse))
            return false;
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Points exactly on an edge count as inside.
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }

    /**
     * Mirrors the drawn sticker left to right about its own centre; it stays where it is, and its
     * corners (where the icons sit) keep their places.
     */
    public void flip() {
        flipped = !flipped;
    }
}
