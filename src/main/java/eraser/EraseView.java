/*
 * Edits a private mutable bitmap shown through the ImageView. Each touch is mapped back through
 * the inverted image matrix into bitmap pixels, then either painted with a CLEAR or shader brush
 * or flood-cleared. saveStep pushes a copy onto the undo stack before each change, and undo and
 * redo swap whole bitmaps between the two capped stacks, recycling any that fall off. Listeners
 * hear the stack sizes and finger down and up. setZoomScale must follow the container's scale so
 * the brush keeps its screen size.
 */
package eraser;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bramerel.frame.FeatureEraserActivity;

import java.util.ArrayList;

/**
 * Shows a mutable copy of the photo and edits it by touch. ERASE clears along the finger, RESTORE
 * paints FeatureEraserActivity.tileShader back, AUTO clears the connected area of similar colour
 * and ZOOM leaves touches to the container. Each stroke or magic touch is one undo step.
 */
public class EraseView extends ImageView {
	public static final int MODE_AUTO = 0;
	public static final int MODE_ERASE = 1;
	public static final int MODE_RESTORE = 2;
	public static final int MODE_ZOOM = 3;
	/** Snapshots kept on each of the undo and redo stacks. */
	private static final int MAX_STEPS = 10;

	public ProgressDialog progressDialog;

	private Bitmap bitmap;
	private Canvas bitmapCanvas;
	private final ArrayList<Bitmap> undoStack = new ArrayList<>();
	private final ArrayList<Bitmap> redoStack = new ArrayList<>();
	private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Starts in ZOOM, so touches go to the container until setMode picks a tool; painting also
	 * needs setTouchEnabled(true).
	 */
	private int mode = MODE_ZOOM;
	private boolean touchEnabled;
	/**
	 * Brush size and offset are in screen pixels; threshold is a per-channel difference from 0 to
	 * 255.
	 */
	private int brushSize = 20, brushOffset = 75, threshold = 30;
	private float zoomScale = 1f;
	/** Last brush point in bitmap coordinates, and the brush centre in view coordinates while a finger is down. */
	private float lastX, lastY, cursorX, cursorY;
	private boolean touching;

	private UndoRedoListener undoRedoListener;
	private ActionListener actionListener;

	public EraseView(Context context) {
		super(context);
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setStrokeCap(Paint.Cap.ROUND);
		brushPaint.setStrokeJoin(Paint.Join.ROUND);
		cursorPaint.setStyle(Paint.Style.STROKE);
		cursorPaint.setColor(Color.RED);
		cursorPaint.setStrokeWidth(2);
	}

	/** Keeps a mutable ARGB_8888 copy, since the caller recycles its bitmap; the undo history starts over. */
	@Override
	public void setImageBitmap(Bitmap bm) {
		// The old history copies are owned here, so they are recycled before the new image
		// replaces them.
		clear(undoStack);
		clear(redoStack);
		showBitmap(bm.copy(Bitmap.Config.ARGB_8888, true));
		notifyUndoRedo();
	}

	private void showBitmap(Bitmap bm) {
		bitmap = bm;
		// A new Canvas is needed because undo and redo swap in other bitmap objects, and drawing
		// must go into the one now shown.
		bitmapCanvas = new Canvas(bm);
		super.setImageBitmap(bm);
	}

	/** A copy of the edited bitmap; the caller owns it. */
	public Bitmap getEditedBitmap() {
		return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setBrushSize(int size) {
		brushSize = size;
	}

	public int getBrushSize() {
		return brushSize;
	}

	/** The brush works this many screen pixels above the finger. */
	public void setBrushOffset(int offset) {
		brushOffset = offset;
	}

	public int getBrushOffset() {
		return brushOffset;
	}

	/** Largest difference per colour channel (alpha included) that the magic erase still takes in. */
	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	public int getThreshold() {
		return threshold;
	}

	/** The container's scale: brush size and offset are divided by it so they keep their size on screen. */
	public void setZoomScale(float scale) {
		zoomScale = scale;
	}

	public void setUndoRedoListener(UndoRedoListener listener) {
		undoRedoListener = listener;
	}

	public void setActionListener(ActionListener listener) {
		actionListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the container's ZoomTouchListener take the gesture instead.
		if (!touchEnabled || mode == MODE_ZOOM || bitmap == null) {
			return false;
		}
		// Example: offset 75 at zoom 2.5 gives 30 view pixels, which the 2.5 scale shows as 75
		// screen pixels; the magic erase works right under the finger.
		float offset = mode == MODE_AUTO ? 0 : brushOffset / zoomScale;
		cursorX = event.getX();
		cursorY = event.getY() - offset;
		Matrix inverse = new Matrix();
		getImageMatrix().invert(inverse);
		// The image matrix maps the bitmap into the area inside the padding, so the padding is
		// removed before inverting.
		float[] p = {cursorX - getPaddingLeft(), cursorY - getPaddingTop()};
		inverse.mapPoints(p);

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touching = true;
				if (actionListener != null) {
					actionListener.onActionStateChanged(0);
				}
				if (mode == MODE_AUTO) {
					// A touch outside the bitmap saves no step and erases nothing.
					if (p[0] >= 0 && p[1] >= 0 && p[0] < bitmap.getWidth() && p[1] < bitmap.getHeight()) {
						// Saving first means undo returns to the state before this touch.
						saveStep();
						floodErase((int) p[0], (int) p[1]);
					}
				} else {
					saveStep();
					// mapRadius turns the brush width from view into bitmap pixels; example: a
					// bitmap shown at half size, brush 20 and zoom 1 give a 40-pixel stroke.
					setupBrush(inverse.mapRadius(brushSize / zoomScale));
					// A tap without any move still leaves a round dot.
					bitmapCanvas.drawPoint(p[0], p[1], brushPaint);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode != MODE_AUTO) {
					// Joins from the previous event's point, so fast moves leave no gaps.
					bitmapCanvas.drawLine(lastX, lastY, p[0], p[1], brushPaint);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touching = false;
				if (actionListener != null) {
					actionListener.onActionStateChanged(1);
				}
				break;
		}
		// Also stored on down, so the first move starts from the down point.
		lastX = p[0];
		lastY = p[1];
		invalidate();
		return true;
	}

	private void setupBrush(float width) {
		brushPaint.setStrokeWidth(width);
		if (mode == MODE_RESTORE) {
			brushPaint.setXfermode(null);
			brushPaint.setShader(FeatureEraserActivity.tileShader);
		} else {
			brushPaint.setShader(null);
			// CLEAR makes every pixel under the stroke fully transparent.
			brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Shows where the brush works, above the finger.
		if (touching && mode != MODE_AUTO) {
			// Half the stroke width in view pixels, so the circle matches the stroke painted into
			// the bitmap.
			canvas.drawCircle(cursorX, cursorY, brushSize / zoomScale / 2, cursorPaint);
		}
	}

	/** Clears the 4-connected area around (x, y) whose colour is within the threshold of that point's colour. */
	private void floodErase(int x, int y) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// Three w*h arrays are held at once; a 2000x2000 bitmap needs 4 million entries in each.
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int seed = pixels[y * w + x];
		boolean[] seen = new boolean[w * h];
		// w*h entries are always enough, because a pixel is pushed only once: it is marked seen
		// when pushed.
		int[] stack = new int[w * h];
		int top = 0;
		stack[top++] = y * w + x;
		seen[y * w + x] = true;
		while (top > 0) {
			int i = stack[--top];
			pixels[i] = Color.TRANSPARENT;
			int cx = i % w;
			// The column checks stop left and right neighbours from wrapping onto the next or
			// previous row.
			int[] next = {cx > 0 ? i - 1 : -1, cx < w - 1 ? i + 1 : -1, i >= w ? i - w : -1, i + w < w * h ? i + w : -1};
			for (int n : next) {
				// Each neighbour is compared with the seed colour, not with the pixel it came
				// from, so the area cannot creep across a gradual change; pixels[n] is still its
				// original colour because only popped pixels are cleared.
				if (n >= 0 && !seen[n] && isSimilar(pixels[n], seed)) {
					seen[n] = true;
					stack[top++] = n;
				}
			}
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	private boolean isSimilar(int c1, int c2) {
		for (int shift = 0; shift < 32; shift += 8) {
			// The shifts 0, 8, 16 and 24 take blue, green, red and alpha; example: at threshold
			// 30, 0xFF808080 and 0xFF9A8080 differ by 26 in red only, so they are similar.
			if (Math.abs(((c1 >>> shift) & 0xFF) - ((c2 >>> shift) & 0xFF)) > threshold) {
				return false;
			}
		}
		return true;
	}

	/** Starts a new step: the current bitmap goes on the undo stack and the redo stack empties. */
	private void saveStep() {
		// The copy keeps the state from before the change that is about to happen.
		push(undoStack, bitmap.copy(Bitmap.Config.ARGB_8888, true));
		clear(redoStack);
		notifyUndoRedo();
	}

	public void undo() {
		step(undoStack, redoStack);
	}

	public void redo() {
		step(redoStack, undoStack);
	}

	private void step(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
		if (from.isEmpty()) {
			return;
		}
		// The live bitmap moves to the other stack as is and the popped one becomes live, so no
		// pixels are copied.
		push(to, bitmap);
		showBitmap(from.remove(from.size() - 1));
		notifyUndoRedo();
	}

	private static void push(ArrayList<Bitmap> stack, Bitmap bm) {
		stack.add(bm);
		if (stack.size() > MAX_STEPS) {
			// Past 10 entries the oldest is dropped and recycled.
			stack.remove(0).recycle();
		}
	}

	private static void clear(ArrayList<Bitmap> stack) {
		for (Bitmap bm : stack) {
			bm.recycle();
		}
		stack.clear();
	}

	private void notifyUndoRedo() {
		if (undoRedoListener != null) {
			undoRedoListener.onUndoStateChanged(!undoStack.isEmpty(), undoStack.size());
			undoRedoListener.onRedoStateChanged(!redoStack.isEmpty(), redoStack.size());
		}
	}

	public interface UndoRedoListener {
		void onUndoStateChanged(boolean enabled, int undoCount);

		void onRedoStateChanged(boolean enabled, int redoCount);
	}

	/** onActionStateChanged gets 0 when a finger goes down and 1 when it lifts. */
	public interface ActionListener {
		void onActionStateChanged(int state);

		void onProgressStateChanged(int state);
	}
}
