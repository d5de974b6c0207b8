/*
 * Helpers for Robolectric tests that size, draw and touch views, and that step the main looper and
 * AsyncTask's background queue by hand. layout gives a view an exact size, which draw then needs
 * for its bitmap. touch builds one multi-finger MotionEvent, and tap sends a down and then an up
 * at one point. idle and awaitBackground let a test wait for work posted to the main thread or to
 * AsyncTask before it asserts.
 */
package com.sellapk.shuiyin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class TestViews {
    private TestViews() {
    }

    public static void layout(View view, int width, int height) {
        // EXACTLY specs force the given size whatever the layout params ask for; placing the view
        // at the origin makes getWidth and getHeight equal width and height.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    public static Bitmap draw(View view) {
        // The size comes from the last layout; an unlaid view has width or height 0, which
        // createBitmap rejects with an exception.
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Shows an 800 x 400 image in a 400 x 400 view: at scale 0.5, from y 100 to 300 on screen.
     */
    public static void showImage(SubsamplingScaleImageView view) {
        view.setImage(ImageSource.bitmap(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888)));
        layout(view, 400, 400);
        // This drawing pass is what lets the view finish setting up the image, after which isReady
        // must hold.
        draw(view);
        assertTrue(view.isReady());
    }

    /**
     * Dispatches one event with a finger at each (x, y) pair. A POINTER action is the second
     * finger's.
     */
    public static void touch(View view, int action, float... xy) {
        // An odd trailing value is dropped by the integer division; pointer ids are 0, 1, 2 and so
        // on, in order.
        final int count = xy.length / 2;
        final int[] ids = new int[count];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // Puts pointer index 1 into the action's index bits, e.g. ACTION_POINTER_DOWN (5)
            // becomes 0x105, so the event always names the second finger.
            action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        final long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the remaining arguments give meta state 0, x and
        // y precision 1, device id 0, no edge flags, a touchscreen source and no flags.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, ids, coords, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Runs what the main looper has due in that time.
     */
    public static void idle(long millis) {
        // idleFor moves the looper's clock forward by millis and runs each task that falls due up
        // to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits until AsyncTask's serial executor has run all that was queued before this call.
     */
    public static void awaitBackground() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so the countdown happens only
        // after every earlier task; the 10 second limit fails the test instead of hanging it.
        AsyncTask.execute(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }
}
