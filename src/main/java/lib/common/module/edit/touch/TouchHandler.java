package lib.common.module.edit.touch;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns the detectors' gestures into calls on callback. EditView feeds every event to the
 * detectors and stores pointerCount first.
 */
public class TouchHandler {
    /**
     * The gestures on the stick picked at the down. A drag is one finger moving to (x, y), from
     * (x + distanceX, y + distanceY).
     */
    public interface Callback {
        void onDown(float x, float y);

        void onSingleTap();

        void onDrag(float x, float y, float distanceX, float distanceY);

        void onScale(float factor);
    }

    public final Callback callback;
    public GestureDetectorCompat gestureDetector;
    public RotationDetector rotationDetector;
    public int pointerCount;
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetectorCompat dragDetector;

    public TouchHandler(Context context, final Callback callback) {
        this.callback = callback;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                callback.onScale(detector.getScaleFactor());
                return true;
            }
        });
        dragDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // two-finger moves pinch and rotate instead
                if (pointerCount == 1) {
                    callback.onDrag(e2.getX(), e2.getY(), distanceX, distanceY);
                }
                return true;
            }
        });
        // Neither a long press nor a double tap stops a drag.
        dragDetector.setIsLongpressEnabled(false);
        dragDetector.setOnDoubleTapListener(null);
    }
}
