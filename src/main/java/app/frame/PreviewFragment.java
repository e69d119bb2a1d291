/*
 * Shows the bitmap held by the shared BitmapCache and lets the user pan it with one finger and
 * zoom or rotate it with two. onTouch keeps a mode of 0 for idle, 1 for dragging and 2 for
 * pinching. Each gesture starts by copying matrix into savedMatrix. Each move rebuilds matrix from
 * that copy plus the offset, scale and angle measured since the gesture began, and the result is
 * applied to the ImageView after every event.
 */
package app.frame;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.waterfall.photoframes.R;

import imaging.BitmapCache;

public class PreviewFragment extends Fragment implements View.OnTouchListener {

    private ImageView v;
    private float startSpacing = 1f;
    private float startangle = 0;
    private float finalangle = 0;
    /**
     * Set on each second-finger press and never cleared, so after the first two-finger gesture its
     * null check always passes.
     */
    private float[] lastevent = null;
    // these matrices will be used to scale points of the image
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    // these PointF objects are used to record the point(s) the user is
    // touching
    private PointF start = new PointF();
    private PointF mid = new PointF();

    private int mode = 0;

    private void computeMidPoint(PointF point, MotionEvent event) {

        point.set((event.getX(0) + event.getX(1)) / 2,
                (event.getY(0) + event.getY(1)) / 2);
    }

    /**
     * Angle in degrees, from -180 to 180, of the line from the second pointer to the first; a
     * first pointer directly right of the second gives 0.
     */
    private float computeAngle(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    // Determine the space between the first two fingers
    private float computeSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AdsHelper.loadBannerAd(getContext(), (LinearLayout) view.findViewById(R.id.adConatiner));

        v = view.findViewById(R.id.imageview);

        v.setOnTouchListener(this);

        Bitmap bitmap = BitmapCache.getInstance().getBitmap();

        if (bitmap == null || bitmap.isRecycled()) {
            Toast.makeText(getContext(), "Preview not available",
                    Toast.LENGTH_SHORT).show();
        } else
            v.setImageBitmap(bitmap);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        return inflater.inflate(R.layout.previewframenet,  container,
                false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BitmapCache.getInstance().clear();

    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpacing = computeSpacing(event);

                // Fingers 10 pixels apart or closer do not start a pinch, which keeps the zoom
                // from dividing by a tiny spacing; mode then stays as it was.
                if (startSpacing > 10) {
                    savedMatrix.set(matrix);
                    computeMidPoint(mid, event);
                    mode = 2;
                }

                lastevent = new float[4];
                lastevent[0] = event.getX(0);
                lastevent[1] = event.getX(1);
                lastevent[2] = event.getY(0);
                lastevent[3] = event.getY(1);
                startangle = computeAngle(event);

                break;
            // Falls through, so lifting the last finger and lifting one of two fingers both end
            // the gesture; the finger still down does not drag until all fingers lift and one
            // presses again.
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_POINTER_UP:
                mode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    // Resetting to savedMatrix first keeps each move relative to where the gesture
                    // began instead of adding up offsets from every event.
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY()
                            - start.y);
                } else if (mode == 2) {
                    float newDist = computeSpacing(event);
                    matrix.set(savedMatrix);
                    if (newDist > 10f) {
                        // Example: fingers that started 200 px apart and are now 300 px apart give
                        // a zoom of 1.5 about the starting midpoint.
                        float zoom = newDist / startSpacing;
                        matrix.postScale(zoom, zoom, mid.x, mid.y);
                    }

                    if (lastevent != null && event.getPointerCount() == 2) {
                        finalangle = computeAngle(event);
                        // Example: a start angle of 30 and a current angle of 75 rotate the image
                        // by 45 degrees, about the current midpoint rather than the starting one.
                        float degree = finalangle - startangle;
                        PointF pivot = new PointF();
                        computeMidPoint(pivot, event);
                        matrix.postRotate(degree, pivot.x, pivot.y);


                    }

                }
                break;
        }

        v.setImageMatrix(matrix);
        return true; // indicate event was handled
    }
}
