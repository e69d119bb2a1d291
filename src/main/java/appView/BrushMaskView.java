/*
 * Cuts a copy of a source bitmap down to a square, feathers its edge with a blur, and paints the
 * result onto a private copy of a frame image that the view displays. setFrameBitmap builds
 * frameBitmap and frameCanvas from the caller's image and shows it, and setDstBitmap stores a
 * mutable copy of the source; onDraw does nothing until both have been set. On each draw the
 * square path is rebuilt and scaled to fill the frame canvas. maskBitmap then keeps only the
 * source pixels inside it, and the result is drawn with the blurred paint.
 */
package appView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.frame.AppHelper;

public class BrushMaskView extends AppCompatImageView implements View.OnTouchListener {
	private String tag = BrushMaskView.class.getSimpleName();
	
	private Paint paint;
	private Path shapePath;
	/**
	 * Side of the square in pixels; the constructor and setPathTotalSize overwrite this start
	 * value with their dpToPx result.
	 */
	private int pathSize = 50;
	private Bitmap frameBitmap, dstBitmap;
	/**
	 * Top-left corner of the unscaled square; scalePath later moves the path onto the canvas, so
	 * these only place the path before scaling.
	 */
	private int shapeX = 200, shapeY = 300;
	
	public enum Shape {SQUARE, STAR, TRIANGLE};
	private Shape shape = Shape.SQUARE;
	/**
	 * Draws into this view's own frameBitmap; set by setFrameBitmap.
	 */
	private Canvas frameCanvas;
	private boolean touchEnabled;

	public BrushMaskView(Context context) {
		super(context);
		paint = new Paint();
		initPaint();
	}

	/**
	 * Reuses one Path object and resets it on each call, so every call returns the same instance
	 * and the next call changes it. Only SQUARE produces a path; the other shapes return null.
	 */
	private Path buildShapePath() {
		switch (shape) {
			case SQUARE:
				if (shapePath == null) {
					shapePath = new Path();
				}
				
				shapePath.reset();
				shapePath.moveTo(shapeX, shapeY);
				shapePath.lineTo((shapeX + pathSize), shapeY);
				shapePath.lineTo((shapeX + pathSize), (shapeY + pathSize));
				shapePath.lineTo(shapeX, (shapeY + pathSize));
				shapePath.close();
				return shapePath;
	
			default:
				return null;
		}
	}
	
	private Bitmap maskBitmap(Bitmap dst, Path path) {
		// Output has the size of dst and is fully transparent until drawn into.
		Bitmap output = Bitmap.createBitmap(dst.getWidth(), dst.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskPaint.setColor(Color.WHITE);
		canvas.drawPath(path, maskPaint);
		
		// SRC_IN keeps source pixels only where the white path already put alpha, so everything
		// outside the path stays transparent and the anti-aliased edge comes out partly
		// transparent.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(dst, 0, 0, maskPaint);
		
		return output;
	}
	
	private void initPaint() {
		// The software layer is set only on API levels from HONEYCOMB up to but not including
		// JELLY_BEAN_MR2; other levels keep the default layer type.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		float[] direction = new float[]{ 1, 5, 1 };
		float light = 0.5f;
		float specular = 10;
		float blur = 7.5f;
		EmbossMaskFilter emboss = new EmbossMaskFilter(direction, light, specular, blur);
		
		paint.setAntiAlias(true);
		// Blur radius 40 with NORMAL style; onDraw draws the masked bitmap with this paint, so the
		// square's edge is feathered on the frame.
		paint.setMaskFilter(new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL));
		
		setFocusable(true);
        setFocusableInTouchMode(true);
        
		pathSize = AppHelper.dpToPx(getContext(), 300);
		buildShapePath();
		
		setTouchListener(true);
	}
	
	private Path scalePath(Path originalPath, float width, float height) {
	    RectF target = new RectF(0, 0, width, height);
	    RectF bounds = new RectF();
	    Matrix matrix = new Matrix();
	    // Works on a copy, so the cached shapePath keeps its unscaled coordinates for the next
	    // rebuild.
	    Path scaledPath = new Path(originalPath);
	    scaledPath.computeBounds(bounds, true);
	    // CENTER scales evenly to the largest size that fits the target and centres it; for
	    // example, a square path on a 1000 by 600 canvas becomes 600 by 600 spanning x 200 to 800
	    // and y 0 to 600, whatever pathSize and shapeX/Y were.
	    matrix.setRectToRect(bounds, target, Matrix.ScaleToFit.CENTER);
	    scaledPath.transform(matrix);
	    return scaledPath;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (frameCanvas != null && dstBitmap != null) {
			Path path = buildShapePath();
			Path scaledPath = scalePath(path, frameCanvas.getWidth(), frameCanvas.getHeight());
			Bitmap maskBitmap = maskBitmap(dstBitmap, scaledPath);	
			// Waits for dstBitmap. The draw goes into frameBitmap, the image being shown, so every
			// onDraw adds onto what earlier draws left.
			frameCanvas.drawBitmap(maskBitmap, 0, 0, paint);
		}
	}
	
	/**
	 * Recycles only the copy kept by the previous call, then keeps a new mutable copy, so the
	 * caller's bitmap is not recycled here.
	 */
	public void setDstBitmap(Bitmap dstBitmap) {
		if (this.dstBitmap != null && !this.dstBitmap.isRecycled()) {
			this.dstBitmap.recycle();
		}
		
		this.dstBitmap = dstBitmap.copy(dstBitmap.getConfig(), true);
	}
	
	/**
	 * A null image is ignored and the current frame stays.
	 */
	public void setFrameBitmap(Bitmap imageBitmap) {
		if (imageBitmap != null) {
			Log.i(tag, "not null");

			if (frameBitmap != null && !frameBitmap.isRecycled()) {
				frameBitmap.recycle();
			}
			
			// A blank bitmap of the same size and config gets the image drawn into it, so later
			// onDraw calls change this copy and not the caller's bitmap.
			frameBitmap = Bitmap.createBitmap(imageBitmap.getWidth(), imageBitmap.getHeight(), imageBitmap.getConfig());
			frameCanvas = new Canvas();
			frameCanvas.setBitmap(frameBitmap);
			frameCanvas.drawBitmap(imageBitmap, 0, 0, paint);
			super.setImageBitmap(frameBitmap);
		}
	}

	/**
	 * The argument is in dp and the path is rebuilt at once, though onDraw rebuilds and rescales
	 * it again before use.
	 */
	public void setPathTotalSize(int pathTotalSize) {
		this.pathSize = AppHelper.dpToPx(getContext(), pathTotalSize);
		buildShapePath();
	}

	public void setTouchListener(boolean enable) {
		this.touchEnabled = enable;
		if (enable) {
			setOnTouchListener(this);
		} else {
			setOnTouchListener(null);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
