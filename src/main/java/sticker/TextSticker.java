/*
 * Sticker that draws wrapped text, centred vertically, inside an inner rectangle of its background
 * drawable. The StaticLayout is cached and set to null by the setters that change text, drawable
 * or alignment; drawContent rebuilds it at the current paint size, while resizeText chooses the
 * size and rebuilds it. setMaxTextSize does not touch the paint, so a new maximum takes effect
 * only when resizeText runs.
 */
package sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Text laid out inside a background drawable. Sizes are in sp; resizeText shrinks the text from
 * the maximum size until it fits inside the drawable's padding.
 */
public class TextSticker extends Sticker {

    /**
     * Floor, in sp, below which resizeText never shrinks the text.
     */
    private static final float MIN_TEXT_SIZE = 6f;

    private final Context context;
    private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    /**
     * Transparent placeholder until setDrawable is called, so sizing and drawing work from the
     * start; it has no intrinsic size, so the fallback box applies.
     */
    private Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private float maxTextSize = 20f;
    /**
     * Null marks the layout as stale; drawContent then builds it again on demand.
     */
    private StaticLayout staticLayout;

    public TextSticker(Context context) {
        this.context = context;
        // The paint starts at the default maximum of 20 sp.
        textPaint.setTextSize(toPx(maxTextSize));
    }

    /**
     * Uses the scaled density, so the user's font scale changes every converted value, including
     * the fallback box size.
     */
    private float toPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * The background; with no intrinsic size it is 300 x 150 dp.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        staticLayout = null;
    }

    @Override
    public int getWidth() {
        int width = drawable.getIntrinsicWidth();
        // Fallback width; e.g. at a scaled density of 2.0 it is 600 px.
        return width > 0 ? width : (int) toPx(300);
    }

    @Override
    public int getHeight() {
        int height = drawable.getIntrinsicHeight();
        return height > 0 ? height : (int) toPx(150);
    }

    public void setText(String text) {
        this.text = text;
        staticLayout = null;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        staticLayout = null;
    }

    public void setMaxTextSize(float size) {
        maxTextSize = size;
    }

    /**
     * The inner rectangle the text goes in: the drawable's padding, or a tenth of the shorter side.
     */
    private Rect getTextRect() {
        Rect padding = new Rect();
        // getPadding returns false when the drawable has no padding; a 600 x 300 box then gets a
        // 30 px margin and a 540 x 240 text rectangle.
        if (!drawable.getPadding(padding)) {
            int margin = Math.min(getWidth(), getHeight()) / 10;
            padding.set(margin, margin, margin, margin);
        }
        return new Rect(padding.left, padding.top, getWidth() - padding.right, getHeight() - padding.bottom);
    }

    private StaticLayout buildLayout(int width) {
        // Width is at least 1 px, so padding wider than the box never gives StaticLayout a zero or
        // negative width.
        return new StaticLayout(text, textPaint, Math.max(width, 1), alignment, 1f, 0f, false);
    }

    /**
     * Starts at the maximum size and steps down one px at a time until the laid out text is no
     * taller than the text rectangle, or the minimum size is reached.
     */
    public void resizeText() {
        Rect rect = getTextRect();
        float size = toPx(maxTextSize);
        // If the maximum is below 6 sp, minSize equals size and no shrinking happens.
        float minSize = Math.min(size, toPx(MIN_TEXT_SIZE));
        textPaint.setTextSize(size);
        staticLayout = buildLayout(rect.width());
        // E.g. a 20 sp maximum at a scaled density of 2.0 starts at 40 px and can step down to 12
        // px, rebuilding the layout each step; text still too tall at the floor is cut off by the
        // clip in drawContent.
        while (staticLayout.getHeight() > rect.height() && size - 1 >= minSize) {
            size -= 1;
            textPaint.setTextSize(size);
            staticLayout = buildLayout(rect.width());
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        Rect rect = getTextRect();
        if (staticLayout == null)
            staticLayout = buildLayout(rect.width());
        canvas.save();
        canvas.clipRect(rect);
        // Centres the text vertically; e.g. 100 px of text in a 240 px rectangle starts 70 px
        // below the top. Taller text gives a negative offset, and the clip then cuts off both
        // ends.
        canvas.translate(rect.left, rect.top + (rect.height() - staticLayout.getHeight()) / 2f);
        staticLayout.draw(canvas);
        canvas.restore();
    }
}
