/*
 * Runs a touch state machine over a list of stickers and draws them in list order, so later ones
 * cover earlier ones. ACTION_DOWN picks the mode: an icon of the current sticker, a sticker
 * searched from the top down, or nothing. Later events act on that sticker's own matrix and always
 * rebuild it from downMatrix, so rounding errors never build up. The listener hears each step, and
 * the two show flags decide whether the border and icons are drawn and whether icons take touches.
 */
package appView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import sticker.Sticker;

/**
 * Draws the stickers over the photo. One finger drags the touched sticker, two fingers scale and
 * rotate it. The current sticker gets a border and delete, edit and flip icons at its corners
 * when those are shown. A down that hits no sticker or icon is left to the views underneath.
 */
public class CustomStickerView extends View {

    public interface StickerListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerEdit(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerMoved(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onTouchOutside();
    }

    /**
     * The icon ids index ICON_COLORS, ICON_LETTERS and ICON_CORNERS alike.
     */
    private static final int ICON_DELETE = 0, ICON_EDIT = 1, ICON_FLIP = 2;
    /** Icon colours and letters, by icon. Corners: delete top-left, edit top-right, flip bottom-right. */
    private static final int[] ICON_COLORS = {0xFFD32F2F, 0xFF388E3C, 0xFF1976D2};
    private static final String[] ICON_LETTERS = {"X", "E", "F"};
    /**
     * Corner k of getMappedCorners sits at c[2k], c[2k+1]; the border walks 0, 1, 3, 2, so corner
     * 2 is the only one without an icon.
     */
    private static final int[] ICON_CORNERS = {0, 1, 3};
    /**
     * MODE_ICON means the down hit an icon; the action fires on up only if the finger is still on
     * that icon.
     */
    private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_ZOOM = 2, MODE_ICON = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The sticker's matrix when the drag or pinch began; each move resets to it and applies the
     * whole offset since then.
     */
    private final Matrix downMatrix = new Matrix();
    private final float iconRadius;
    private final int touchSlop;
    private Sticker currentSticker;
    private StickerListener stickerListener;
    /**
     * moved turns true once a drag passes the touch slop or a second finger lands, which separates
     * a click from a move.
     */
    private boolean showBorder, showIcons, moved;
    private int mode = MODE_NONE, touchedIcon;
    /**
     * The down point, plus the finger distance, angle and midpoint when a pinch began.
     */
    private float downX, downY, startDistance, startAngle, startMidX, startMidY;

    public CustomStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 12 dp, for example 36 px at density 3; the same radius is used for both drawing and
        // hit-testing.
        iconRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(0xFFFFC107);
        letterPaint.setColor(Color.WHITE);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        letterPaint.setTextSize(14 * density);
        letterPaint.setFakeBoldText(true);
    }

    public void setStickerListener(StickerListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
        invalidate();
    }

    /**
     * Adds the sticker on top, centred and scaled to fit in half the view's width and height, and
     * makes it the current one.
     */
    public void addSticker(Sticker sticker) {
        float w = sticker.getWidth(), h = sticker.getHeight();
        // Before layout (zero view size) or for a sticker with no size, the sticker keeps the
        // matrix it already has.
        if (getWidth() > 0 && getHeight() > 0 && w > 0 && h > 0) {
            // Example: a 1000x800 view and a 400x200 sticker give min(500/400, 400/200) = 1.25, so
            // the sticker is drawn at 500x250.
            float scale = Math.min(getWidth() / 2f / w, getHeight() / 2f / h);
            Matrix matrix = sticker.getMatrix();
            matrix.setTranslate((getWidth() - w) / 2f, (getHeight() - h) / 2f);
            // Scaling about the view centre after centring keeps the sticker centred at its new
            // size.
            matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        }
        stickers.add(sticker);
        currentSticker = sticker;
        if (stickerListener != null)
            stickerListener.onStickerAdded(sticker);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers)
            sticker.draw(canvas);
        if (currentSticker == null)
            return;
        float[] c = currentSticker.getMappedCorners();
        if (showBorder) {
            // The segments c0-c1, c1-c3, c3-c2 and c2-c0 close the sticker's possibly rotated
            // outline.
            canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[6], c[7],
                    c[6], c[7], c[4], c[5], c[4], c[5], c[0], c[1]}, borderPaint);
        }
        if (showIcons) {
            // ascent is negative, so this is minus half the text height; subtracting it centres
            // each letter vertically on its circle.
            float letterOffset = (letterPaint.descent() + letterPaint.ascent()) / 2;
            for (int icon = 0; icon < ICON_CORNERS.length; icon++) {
                float x = c[ICON_CORNERS[icon] * 2], y = c[ICON_CORNERS[icon] * 2 + 1];
                iconPaint.setColor(ICON_COLORS[icon]);
                canvas.drawCircle(x, y, iconRadius, iconPaint);
                canvas.drawText(ICON_LETTERS[icon], x, y - letterOffset, letterPaint);
            }
        }
    }

    /**
     * The icon of the current sticker under the point, or -1; icons count only while shown.
     */
    private int findIcon(float x, float y) {
        if (!showIcons || currentSticker == null)
            return -1;
        float[] c = currentSticker.getMappedCorners();
        for (int icon = 0; icon < ICON_CORNERS.length; icon++) {
            float dx = x - c[ICON_CORNERS[icon] * 2], dy = y - c[ICON_CORNERS[icon] * 2 + 1];
            // Compares squared distances, which avoids a square root.
            if (dx * dx + dy * dy <= iconRadius * iconRadius)
                return icon;
        }
        return -1;
    }

    /**
     * The topmost (last added) sticker under the point, or null.
     */
    private Sticker findSticker(float x, float y) {
        // Searches in reverse of the drawing order, so a touch picks the sticker drawn on top.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y))
                return stickers.get(i);
        }
        return null;
    }

    private void onIconTapped(int icon) {
        Sticker sticker = currentSticker;
        switch (icon) {
            case ICON_DELETE:
                stickers.remove(sticker);
                // With no current sticker, onDraw draws no border or icons until another sticker
                // is touched or added.
                currentSticker = null;
                if (stickerListener != null)
                    stickerListener.onStickerDeleted(sticker);
                break;
            case ICON_FLIP:
                sticker.flip();
                if (stickerListener != null)
                    stickerListener.onStickerFlipped(sticker);
                break;
            case ICON_EDIT:
                if (stickerListener != null)
                    stickerListener.onStickerEdit(sticker);
                break;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                // Icons are checked before stickers, so an icon wins even over a sticker drawn on
                // top of it.
                touchedIcon = findIcon(x, y);
                if (touchedIcon >= 0) {
                    mode = MODE_ICON;
                    return true;
                }
                Sticker touched = findSticker(x, y);
                if (touched == null) {
                    mode = MODE_NONE;
                    if (stickerListener != null)
                        stickerListener.onTouchOutside();
                    invalidate();
                    // Returning false on a down gives up the whole gesture, so its later events
                    // never reach this view and the views underneath can take it.
                    return false;
                }
                currentSticker = touched;
                // Snapshot from which every drag move is measured.
                downMatrix.set(touched.getMatrix());
                mode = MODE_DRAG;
                if (stickerListener != null)
                    stickerListener.onStickerTouchedDown(touched);
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a second finger during a drag starts a pinch, so a pinch needs the first
                // finger on a sticker; a third finger is ignored.
                if (mode == MODE_DRAG && event.getPointerCount() == 2) {
                    // Clamped to at least 1 px, because fingers landing on the same point would
                    // otherwise make the scale divide by zero.
                    startDistance = Math.max(distance(event), 1f);
                    startAngle = angle(event);
                    startMidX = (event.getX(0) + event.getX(1)) / 2;
                    startMidY = (event.getY(0) + event.getY(1)) / 2;
                    // Snapshot again, since the drag may already have moved the sticker; the pinch
                    // is measured from here.
                    downMatrix.set(currentSticker.getMatrix());
                    moved = true;
                    mode = MODE_ZOOM;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                Matrix matrix;
                if (mode == MODE_DRAG) {
                    // Until the finger passes the slop the sticker stays still, so a small wobble
                    // still counts as a click on up.
                    if (!moved && Math.hypot(x - downX, y - downY) < touchSlop)
                        return true;
                    moved = true;
                    matrix = currentSticker.getMatrix();
                    matrix.set(downMatrix);
                    // The offset is taken from the down point, not from the last event.
                    matrix.postTranslate(x - downX, y - downY);
                } else if (mode == MODE_ZOOM && event.getPointerCount() >= 2) {
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    // Example: fingers that started 200 px apart and are now 300 px apart give 1.5
                    // times the size at the pinch start.
                    float scale = distance(event) / startDistance;
                    matrix = currentSticker.getMatrix();
                    matrix.set(downMatrix);
                    // The sticker follows the midpoint first, then scales and rotates about where
                    // the midpoint is now.
                    matrix.postTranslate(midX - startMidX, midY - startMidY);
                    matrix.postScale(scale, scale, midX, midY);
                    matrix.postRotate(angle(event) - startAngle, midX, midY);
                } else {
                    return true;
                }
                if (stickerListener != null)
                    stickerListener.onStickerMoved(currentSticker);
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the pinch; the finger left down does not resume
                // dragging, and the up that follows fires no click.
                if (mode == MODE_ZOOM)
                    mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_UP:
                // Sliding off the icon before lifting cancels the tap.
                if (mode == MODE_ICON && findIcon(x, y) == touchedIcon) {
                    onIconTapped(touchedIcon);
                } else if (mode == MODE_DRAG && !moved && stickerListener != null) {
                    stickerListener.onStickerClicked(currentSticker);
                }
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // In degrees, measured from pointer 0 to pointer 1; screen y grows downward, so a rising
        // angle turns clockwise.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
