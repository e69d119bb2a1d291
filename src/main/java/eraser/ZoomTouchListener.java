/*
 * Keeps the first finger's point and the last pinch span between events, so one instance belongs
 * to one view. A second finger switches from dragging to pinching, and the scale changes by the
 * ratio of the current span to the last one, clamped to the limits. Any finger lifting stops
 * dragging until the next first-finger down.
 */
package eraser;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pinch scales the view it is set on (between MIN_SCALE and MAX_SCALE) and one finger drags it.
 * The events come in the view's own, already scaled and moved, coordinates, so distances are
 * multiplied by the scale to get screen distances.
 */
public class ZoomTouchListener implements View.OnTouchListener {
	private static final float MIN_SCALE = 1f, MAX_SCALE = 8f;

	private float lastX, lastY, lastSpan;
	private boolean dragging;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		float scale = view.getScaleX();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// lastX and lastY are kept from the down, because as the view follows the finger,
				// the finger's view coordinate returns to this point.
				dragging = true;
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				dragging = false;
				// Converted to screen pixels, so the span does not change just because the view
				// scales.
				lastSpan = span(event) * scale;
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() > 1) {
					float span = span(event) * scale;
					// Skips the first update when both fingers started on the same point, which
					// would divide by zero.
					if (lastSpan > 0) {
						// Example: at scale 2 a view span of 100 is 200 on screen; with a last
						// span of 160 the new scale is 2 * 200 / 160 = 2.5.
						float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * span / lastSpan));
						view.setScaleX(newScale);
						view.setScaleY(newScale);
					}
					lastSpan = span;
				} else if (dragging) {
					// The point under the finger moves by the delta in view coordinates times the scale.
					view.setTranslationX(view.getTranslationX() + (event.getX() - lastX) * scale);
					view.setTranslationY(view.getTranslationY() + (event.getY() - lastY) * scale);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		// Always consumes the event, so the view beneath never gets these touches.
		return true;
	}

	private static float span(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
