/*
 * Forwards a GestureDetector's down and single tap to handler.callback and reports them as
 * handled. It declines scrolls and flings and ignores show-press and long-press. Moving a stick is
 * left to the handler's dragDetector, which acts only while one finger is down.
 */
package lib.common.module.edit.touch;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Picks the stick on the down and acts on a tap. Drags are the handler's dragDetector's.
 */
public class GestureListener implements GestureDetector.OnGestureListener {
    public final TouchHandler handler;

    public GestureListener(TouchHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // This down is where the callback picks the stick, and with it the part, that later
        // gestures act on.
        handler.callback.onDown(e.getX(), e.getY());
        // Returning true claims the down, so the detector goes on to report the tap that follows.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        handler.callback.onSingleTap();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Returning false with no call leaves drags to the dragDetector's onScroll, which also
        // checks that only one pointer is down.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
