/*
 * Shows a photo in one ImageView under a frame in another, lets the user drag, pinch-zoom and
 * twist the photo, and can run an edge-texture pass in the background. onTouch rebuilds matrix on
 * each move from savedMatrix and applies it to the photo view; when a finger lifts, the source is
 * rendered through that matrix and handed to the OnTransformListener. setBitmapEdge starts a
 * worker thread running applyEdgeMask and posts the result to the UI thread, where it becomes the
 * photo and goes to BitmapCache. setFrameBitmap turns landscape frames upright, reports
 * orientation flips and fades the frame in.
 */
package app.photoframe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import imaging.BitmapCache;
import com.bramerel.frame.SimplePhotoFrameActivity;
import com.waterfall.photoframes.R;

public class SuitFrameView extends BaseFrameView implements View.OnTouchListener {
    private ImageView srcView;
    private ImageView dstView;
    /**
     * True while the current frame was turned 90 degrees, so the rotation listener hears only
     * changes of orientation.
     */
    private boolean rotated = false;

    private Bitmap frameBitmap;
    private Bitmap sourceBitmap;

    private int frameAlpha = 255;
    private int bitmapAlpha = 255;

    /**
     * Mode 1 is the one-finger drag, set as a bare literal; ZOOM needs a second finger more than
     * 10 px from the first.
     */
    private static final int NONE = 0;
    static final int ZOOM = 2;
    private int mode = NONE;

    /**
     * Finger distance at the second press, the divisor of every ZOOM move.
     */
    private float startSpacing = 1.0f;
    private float angle = 0.0f;
    /**
     * Finger angle at the second press; a move turns the photo by the current angle minus this.
     */
    private float startAngle = 0.0f;
    /**
     * Null until the first second-finger press, which gates the rotation step.
     */
    private float[] touchPoints = null;

    /**
     * pointF is the pinch pivot fixed at the second press; downPointF is where the first finger
     * landed.
     */
    private PointF pointF = new PointF();
    private PointF downPointF = new PointF();
    private Matrix savedMatrix = new Matrix();
    private Matrix matrix = new Matrix();

    private OnTransformListener listener;
    private SimplePhotoFrameActivity.OnFrameRotationListener rotationListener;

    /**
     * onTouchStarted fires on each first-finger touch; onBitmapReady gets a fresh bitmap of the
     * transformed photo on each finger lift.
     */
    public interface OnTransformListener {
        void onBitmapReady(Bitmap bitmap);
        void onTouchStarted();
    }

    public SuitFrameView(Context context) {
        super(context);
        initView();
    }

    /**
     * Returns a copy turned by angle degrees; e.g. 800x600 at 90 becomes 600x800. With recycle
     * set, the input is freed once a distinct copy exists.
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
     * Blurs the bitmap's alpha channel by radius into a same-size bitmap, then returns it pulled
     * in by radius at index 0 and pushed out by radius at index 1.
     */
    private Bitmap[] makeShadowBitmaps(Bitmap bitmap, int radius) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Bitmap extractAlpha = bitmap.extractAlpha();
        Canvas canvas = new Canvas();
        canvas.setBitmap(createBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter((float) radius, BlurMaskFilter.Blur.NORMAL));
        canvas.drawBitmap(extractAlpha, 0.0f, 0.0f, paint);
        return new Bitmap[]{shrinkBitmap(createBitmap, radius), expandBitmap(createBitmap, radius)};
    }

    /**
     * Scales the bitmap down by 2*radius on each axis and centres it in a same-size canvas; a
     * 200x100 bitmap with radius 10 is drawn at 180x80 from (10,10). A radius of half a side or
     * more gives a non-positive size, which createScaledBitmap rejects.
     */
    private Bitmap shrinkBitmap(Bitmap bitmap, int radius) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() - (radius * 2), bitmap.getHeight() - (radius * 2), true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(createBitmap);
        float f = (float) radius;
        canvas.drawBitmap(createScaledBitmap, f, f, (Paint) null);
        return createBitmap;
    }

    /**
     * Scales up by 2*radius per axis and draws from (-radius,-radius), cropping radius pixels from
     * every edge; 200x100 with radius 10 becomes 220x120 trimmed back to 200x100.
     */
    private Bitmap expandBitmap(Bitmap bitmap, int radius) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() + (radius * 2), bitmap.getHeight() + (radius * 2), true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(createBitmap);
        float f = (float) (-radius);
        canvas.drawBitmap(createScaledBitmap, f, f, (Paint) null);
        return createBitmap;
    }

    /**
     * Inflates straight into this view and takes both image views from it; the view then handles
     * its own touches.
     */
    private void initView() {
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.photo_suit_view, this, true);
        this.srcView = (ImageView) view.findViewById(R.id.srcImageView);
        this.dstView = (ImageView) view.findViewById(R.id.dstImageView);
        setOnTouchListener(this);
    }

    private void computeMidpoint(PointF pointF, MotionEvent motionEvent) {
        float x = motionEvent.getX(0) + motionEvent.getX(1);
        float y = motionEvent.getY(0) + motionEvent.getY(1);
        pointF.set(x / 2.0f, y / 2.0f);
    }

    /**
     * Fades the frame in over 500 ms from fully clear, since the update reads the 0 to 1 animated
     * fraction rather than the animated value.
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
                // Restores the user's frame alpha, which the fade would otherwise leave fully
                // opaque.
                dstView.setAlpha(((float) frameAlpha) / 255.0f);
            }
        });
        alphaAnimator.setDuration(500);
        alphaAnimator.start();
    }

    // Fills the blurred edge band of the bitmap's shape with the cached edge texture.
    final Bitmap applyEdgeMask(Bitmap bitmap, int radius) {
        try {
            Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Bitmap edgeTexture = BitmapCache.getInstance().getEdgeTexture();
            // Stretched without filtering to the exact bitmap size so the texture lines up pixel
            // for pixel with the masks.
            Bitmap createScaledBitmap = Bitmap.createScaledBitmap(edgeTexture, bitmap.getWidth(), bitmap.getHeight(), false);
            Bitmap[] shadowBitmaps = makeShadowBitmaps(bitmap, radius);
            Canvas canvas = new Canvas();
            canvas.setBitmap(createBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // SRC_IN keeps the texture only where the pushed-out blur has alpha, weighted by that
            // alpha.
            canvas.drawBitmap(shadowBitmaps[1], 0.0f, 0.0f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(createScaledBitmap, 0.0f, 0.0f, paint);
            Bitmap createBitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas2 = new Canvas();
            canvas2.setBitmap(createBitmap2);
            Paint paint2 = new Paint();
            paint2.setAntiAlias(true);
            // The pulled-in blur is laid down and the first result drawn SRC_IN over it, so
            // texture survives only where both blurs cover.
            canvas2.drawBitmap(shadowBitmaps[0], 0.0f, 0.0f, paint2);
            paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas2.drawBitmap(createBitmap, 0.0f, 0.0f, paint2);
            // The four intermediates made here are freed; the input bitmap is left to the caller.
            shadowBitmaps[0].recycle();
            shadowBitmaps[1].recycle();
            createScaledBitmap.recycle();
            createBitmap.recycle();
            return createBitmap2;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Worker job: fills results[0] with the edge-masked bitmap, then posts UiUpdateTask, since
     * views may only be changed on the UI thread. getContext() must be an Activity, or the cast
     * throws on the worker thread.
     */
    class ProcessTask implements Runnable {

        final SuitFrameView owner;
        /**
         * One-slot array through which the UI task reads the worker's result.
         */
        final Bitmap[] results;
        final Bitmap source;
        final int radius;

        ProcessTask(SuitFrameView owner, Bitmap[] results, Bitmap source, int radius) {
            this.owner = owner;
            this.results = results;
            this.source = source;
            this.radius = radius;
        }

        public void run() {
            this.results[0] = this.owner.applyEdgeMask(this.source, this.radius);
            ((Activity) this.owner.getContext()).runOnUiThread(new UiUpdateTask(this));
        }

        class UiUpdateTask implements Runnable {

            final ProcessTask task;

            UiUpdateTask(ProcessTask processTask) {
                this.task = processTask;
            }

            /**
             * setImageBitmap ignores a null result, so after a failure the old photo stays. The
             * cache is still handed the result, null or not, and keeps its own copy.
             */
            public void run() {
                ProcessTask processTask = this.task;
                processTask.owner.setImageBitmap(processTask.results[0]);
                BitmapCache.getInstance().setProcessedBitmap(this.task.results[0]);
                this.task.owner.invalidate();
            }
        }
    }

    /**
     * Each call starts its own thread; overlapping calls are not ordered, so whichever finishes
     * last sets the photo.
     */
    private void processAsync(Bitmap bitmap, int radius) {
        new Thread(new ProcessTask(this, new Bitmap[1], bitmap, radius)).start();
    }

    /**
     * Angle in -180..180 degrees of the line from pointer 1 to pointer 0; (200,100) and (100,0)
     * give 45.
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
        return this.bitmapAlpha;
    }

    public int getFrameAlphaValue() {
        return this.frameAlpha;
    }

    /**
     * Null or recycled input starts no work.
     */
    public void processEdge(Bitmap bitmap, int radius) {
        if (bitmap != null && !bitmap.isRecycled()) {
            processAsync(bitmap, radius);
        }
    }

    /**
     * Returns true for every event so the whole gesture keeps arriving here.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // ACTION_MASK drops the pointer index from the action.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The listener hears each gesture start before any matrix state changes.
                OnTransformListener onTransformListener = this.listener;
                if (onTransformListener != null) {
                    onTransformListener.onTouchStarted();
                }
                this.savedMatrix.set(this.matrix);
                this.downPointF.set(motionEvent.getX(), motionEvent.getY());
                this.mode = 1;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger, even one of two, ends the gesture until a fresh ACTION_DOWN.
                this.mode = NONE;
                if (this.listener != null) {
                    Bitmap bitmap = this.sourceBitmap;
                    // Renders the source through matrix into a bitmap sized to the transformed
                    // bounds: a 100x100 photo zoomed 2x gives 200x200, while a pure drag gives an
                    // unchanged image. A source bitmap must be set whenever a listener is
                    // registered.
                    this.listener.onBitmapReady(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), this.sourceBitmap.getHeight(), this.matrix, true));
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.mode == 1) {
                    this.matrix.set(this.savedMatrix);
                    // Down at (100,100) and now at (130,90) shifts the photo by (30,-10) from
                    // touch-down.
                    this.matrix.postTranslate(motionEvent.getX() - this.downPointF.x, motionEvent.getY() - this.downPointF.y);
                } else if (this.mode == ZOOM) {
                    float spacing = computeSpacing(motionEvent);
                    this.matrix.set(this.savedMatrix);
                    if (spacing > 10.0f) {
                        float zoom = spacing / this.startSpacing;
                        // 100 px at the press and 150 px now give a 1.5 zoom about pointF.
                        this.matrix.postScale(zoom, zoom, this.pointF.x, this.pointF.y);
                    }
                    if (this.touchPoints != null && motionEvent.getPointerCount() == 2) {
                        float rotation = computeRotation(motionEvent);
                        this.angle = rotation;
                        float degrees = rotation - this.startAngle;
                        PointF pivot = new PointF();
                        computeMidpoint(pivot, motionEvent);
                        // Pivots on the current midpoint; a start angle of 30 and a current 45
                        // turn the photo 15 degrees.
                        this.matrix.postRotate(degrees, pivot.x, pivot.y);
                    }
                }
                invalidate();
                this.srcView.setImageMatrix(this.matrix);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // At 10 px or less the mode stays 1, though startAngle and touchPoints are still
                // set.
                float spacing = computeSpacing(motionEvent);
                this.startSpacing = spacing;
                // Only a press with the fingers more than 10 px apart enters ZOOM, so startSpacing is
                // never a near-zero divisor.
                if (spacing > 10.0f) {
                    this.savedMatrix.set(this.matrix);
                    computeMidpoint(this.pointF, motionEvent);
                    this.mode = ZOOM;
                }
                this.touchPoints = new float[4];
                this.touchPoints[0] = motionEvent.getX(0);
                this.touchPoints[1] = motionEvent.getX(1);
                this.touchPoints[2] = motionEvent.getY(0);
                this.touchPoints[3] = motionEvent.getY(1);
                this.startAngle = computeRotation(motionEvent);
                break;
        }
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

    /**
     * Uses a fixed radius of 10, so the bitmap must exceed 20 px on each side or the pass yields
     * null and the photo stays as it was.
     */
    public void setBitmapEdge(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {

            processEdge(bitmap, 10);

        }
    }

    public void setFrameAlphaValue(int frameAlpha) {
        this.frameAlpha = frameAlpha;
        this.dstView.setAlpha(((float) frameAlpha) / 255.0f);
    }

    /**
     * Takes ownership: the old frame is recycled and a 90-degree turn recycles the passed bitmap
     * too. Taller-than-wide frames stay, others are turned, and the listener hears 0 or 90 only
     * when orientation flips.
     */
    public void setFrameBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {

            if (this.frameBitmap != null && !this.frameBitmap.isRecycled()) {
                this.frameBitmap.recycle();
            }
            if (bitmap.getHeight() > bitmap.getWidth()) {
                if (this.rotated) {
                    this.rotated = false;
                    if (this.rotationListener != null) {
                        this.rotationListener.onRotation(0.0f);

                    }
                }
                this.frameBitmap = rotateBitmap(bitmap, 0.0f, true);

            } else {
                if (!this.rotated) {
                    this.rotated = true;
                    if (this.rotationListener != null) {
                        this.rotationListener.onRotation(90.0f);

                    }
                }
                this.frameBitmap = rotateBitmap(bitmap, 90.0f, true);
            }
            dstView.setBackground(new BitmapDrawable(getResources(), this.frameBitmap));
            startFadeAnimation();
        }
    }

    /**
     * Recycles the previous source, including an earlier edge-pass result, and does not reapply
     * bitmapAlpha; null or recycled input is ignored.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
                this.sourceBitmap.recycle();
            }
            this.sourceBitmap = bitmap;
            this.srcView.setImageBitmap(bitmap);
        }
    }

    public void setOnFrameRotation(SimplePhotoFrameActivity.OnFrameRotationListener onFrameRotationListener) {
        this.rotationListener = onFrameRotationListener;
    }

    /**
     * Receives gesture starts and the transformed bitmap produced on each finger lift.
     */
    public void setPhotoViewTouchListener(OnTransformListener onTransformListener) {
        this.listener = onTransformListener;
    }
}
