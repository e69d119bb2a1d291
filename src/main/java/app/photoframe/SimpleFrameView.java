/*
 * Shows a photo in one ImageView under a frame held in another, and lets the user drag, pinch-zoom
 * and twist the photo. onTouch keeps a matrix that each move rebuilds from savedMatrix, which is
 * captured when the gesture or pinch starts, plus the shift, scale or turn since then. That matrix
 * goes to the photo view after every event. setFrameBitmap turns landscape frames upright, tells
 * the rotation listener when the orientation flips, and fades the frame in. The alpha setters keep
 * 0..255 values and apply them as 0..1 view alpha.
 */
package app.photoframe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bramerel.frame.SimplePhotoFrameActivity;
import com.waterfall.photoframes.R;

public class SimpleFrameView extends BaseFrameView implements View.OnTouchListener {
    /**
     * srcView shows the photo and is moved by matrix; dstView carries the frame as its background
     * drawable.
     */
    private ImageView srcView;
    private ImageView dstView;

    private Bitmap frameBitmap;
    private Bitmap sourceBitmap;
    private SimplePhotoFrameActivity.OnFrameRotationListener rotationListener;

    /**
     * True while the current frame was turned 90 degrees; setFrameBitmap checks it so the listener
     * hears only orientation changes.
     */
    private boolean rotated = false;
    private int frameAlpha = 255;
    private int bitmapAlpha = 255;

    /**
     * DRAG follows the first finger down, ZOOM only a second finger more than 10 px away, and NONE
     * any finger lifting.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mode = NONE;

    /**
     * Finger distance at the second press; each ZOOM move divides the current distance by it.
     */
    private float startSpacing = 1.0f;
    private float angle = 0.0f;
    /**
     * Finger angle in degrees at the second press; a move rotates by the current angle minus this.
     */
    private float startAngle = 0.0f;
    /**
     * Null until the first second-finger press; the rotation step in onTouch runs only once it is
     * set.
     */
    private float[] touchPoints = null;

    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Every move rebuilds matrix from savedMatrix, so changes do not pile up from one event to the
     * next.
     */
    private Matrix savedMatrix = new Matrix();
    private Matrix matrix = new Matrix();

    public SimpleFrameView(Context context) {
        super(context);
        initView();
    }

    /**
     * Returns a copy turned by angle degrees with filtering; e.g. an 800x600 bitmap at 90 becomes
     * 600x800. With recycle set, the input is freed once a distinct copy exists.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float angle, boolean recycle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap hands back the source itself when nothing changes, so that is kept.
        if (recycle && bitmap != null && rotated != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Inflates straight into this view, so findViewById searches its own children; the view then
     * handles its own touches.
     */
    private void initView() {
        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.simple_photo_frame_view, this, true);
        this.srcView = (ImageView) findViewById(R.id.srcImageView);
        this.dstView = (ImageView) findViewById(R.id.dstImageView);
        setOnTouchListener(this);
    }

    /**
     * Averages pointers 0 and 1, e.g. (100,200) and (300,400) give (200,300); the event must hold
     * two pointers.
     */
    private void computeMidpoint(PointF pointF, MotionEvent motionEvent) {
        float x = motionEvent.getX(0) + motionEvent.getX(1);
        float y = motionEvent.getY(0) + motionEvent.getY(1);
        pointF.set(x / 2.0f, y / 2.0f);
    }

    /**
     * Fades the frame in over 500 ms. The update reads the animated fraction, which runs 0 to 1
     * whatever the value range, so the frame starts fully clear.
     */
    private void startFadeAnimation() {
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.5098039215686275f, 1.0f);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                if (dstView != null) {
                    dstView.setAlpha(animator.getAnimatedFraction());
                }
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restores the user's frame alpha, which the fade would otherwise leave at fully
                // opaque.
                dstView.setAlpha(((float) frameAlpha) / 255.0f);
            }
        });
        alphaAnimator.setDuration(500);
        alphaAnimator.start();
    }

    /**
     * Angle of the line from pointer 1 to pointer 0, in -180..180 degrees; pointer 0 at (200,100)
     * and pointer 1 at (100,0) give 45.
     */
    private float computeRotation(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        return (float) Math.toDegrees(Math.atan2((double) (motionEvent.getY(0) - motionEvent.getY(1)), (double) x));
    }

    /**
     * Distance between pointers 0 and 1; offsets of 30 and 40 give 50.
     */
    private float computeSpacing(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt((double) ((x * x) + (y * y)));
    }

    public int getBitmapAlphaValue() {
        return bitmapAlpha;
    }

    public int getFrameAlphaValue() {
        return frameAlpha;
    }

    /**
     * Returns true for every event so the view keeps receiving the rest of the gesture.
     */
    public boolean onTouch(View view, MotionEvent event) {
        // ACTION_MASK drops the pointer index from the action.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger, even one of two, ends the gesture; the remaining finger
                // moves nothing until a fresh ACTION_DOWN.
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    // E.g. down at (100,100) and now at (130,90): the photo shifts by (30,-10)
                    // from its touch-down place.
                    matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (mode == ZOOM) {
                    float spacing = computeSpacing(event);
                    matrix.set(savedMatrix);
                    // 100 px at the press and 150 px now give a 1.5 zoom about the press midpoint.
                    if (spacing > 10.0f) {
                        float zoom = spacing / startSpacing;
                        matrix.postScale(zoom, zoom, midPoint.x, midPoint.y);
                    }
                    // Pivots on the current midpoint; a start angle of 30 and a current 45 turn
                    // the photo 15 degrees.
                    if (touchPoints != null && event.getPointerCount() == 2) {
                        float rotation = computeRotation(event);
                        angle = rotation;
                        float degrees = rotation - startAngle;
                        PointF pivot = new PointF();
                        computeMidpoint(pivot, event);
                        matrix.postRotate(degrees, pivot.x, pivot.y);
                    }
                }
                invalidate();

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // At 10 px or less the mode stays DRAG, yet startAngle and touchPoints are still
                // set; a third finger restarts the pinch from pointers 0 and 1.
                float spacing = computeSpacing(event);
                startSpacing = spacing;
                // Only a press with the fingers more than 10 px apart enters ZOOM, which keeps
                // startSpacing clear of a near-zero divisor.
                if (spacing > 10.0f) {
                    savedMatrix.set(matrix);
                    computeMidpoint(midPoint, event);
                    mode = ZOOM;
                }
                touchPoints = new float[4];
                touchPoints[0] = event.getX(0);
                touchPoints[1] = event.getX(1);
                touchPoints[2] = event.getY(0);
                touchPoints[3] = event.getY(1);
                startAngle = computeRotation(event);
                break;
        }
        // Runs after every event, so DOWN and UP also push the current matrix to the photo.
        this.srcView.setImageMatrix(this.matrix);
        return true;
    }

    /**
     * Maps 0..255 to view alpha by division; 128 gives about 0.5.
     */
    public void setBitmapAlphaValue(int bitmapAlpha) {
        this.bitmapAlpha = bitmapAlpha;
        this.srcView.setAlpha(((float) bitmapAlpha) / 255.0f);
    }

    public void setFrameAlphaValue(int frameAlpha) {
        this.frameAlpha = frameAlpha;
        this.dstView.setAlpha(((float) frameAlpha) / 255.0f);
    }

    /**
     * Takes ownership of bitmap: the old frame is recycled, and a 90-degree turn also recycles the
     * passed bitmap, so callers must not reuse it. Null or recycled input changes nothing.
     */
    public void setFrameBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {

            if (this.frameBitmap != null && !this.frameBitmap.isRecycled()) {
                this.frameBitmap.recycle();
            }
            // Portrait frames stay as they are; the listener hears 0 only when the previous frame
            // had been turned.
            if (bitmap.getHeight() > bitmap.getWidth()) {
                if (this.rotated) {
                    this.rotated = false;
                    if (this.rotationListener != null) {
                        this.rotationListener.onRotation(0.0f);
                    }
                }
                this.frameBitmap = rotateBitmap(bitmap, 0.0f, true);
            } else {
                // Width at least height, e.g. 800x600 or 500x500, gets turned; the listener hears
                // 90 only on the first turn in a row.
                if (!this.rotated) {
                    this.rotated = true;
                    if (this.rotationListener != null) {
                        this.rotationListener.onRotation(90.0f);
                    }
                }
                this.frameBitmap = rotateBitmap(bitmap, 90.0f, true);
            }

            dstView.setBackground(new BitmapDrawable(getResources(), this.frameBitmap));
            Log.i("Simplefv", "final Bitmap Width:" + frameBitmap.getWidth() + " & Height:" + frameBitmap.getHeight());
            startFadeAnimation();
        }
    }

    /**
     * Keeps bitmap as the new source, recycles the previous one and reapplies the stored alpha;
     * null or recycled input is ignored.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
                this.sourceBitmap.recycle();
            }
            this.sourceBitmap = bitmap;
            this.srcView.setImageBitmap(bitmap);
            srcView.setAlpha(((float) bitmapAlpha) / 255.0f);
        }
    }

    /**
     * The listener gets 0 or 90 from setFrameBitmap when the frame orientation flips.
     */
    public void setOnFrameRotation(SimplePhotoFrameActivity.OnFrameRotationListener onFrameRotationListener) {
        this.rotationListener = onFrameRotationListener;
    }

}
