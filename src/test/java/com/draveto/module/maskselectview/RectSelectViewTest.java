/*
 * Robolectric tests of RectSelectView over the 800 x 400 image that showImage displays at scale
 * 0.5, with the image's top at view y = 100. In setUp a redo entry is pushed first, then one drag
 * is recorded. The tests check the recorded corners, the filled drawing and the live end of a drag
 * in progress. They also check that the mask fills each rectangle with an end and skips one
 * without.
 */
package com.draveto.module.maskselectview;

import static com.sellapk.shuiyin.TestViews.draw;
import static com.sellapk.shuiyin.TestViews.showImage;
import static com.sellapk.shuiyin.TestViews.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;

import lib.common.module.mask.SelectionRect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RectSelectViewTest {
    private RectSelectView view;

    @Before
    public void setUp() {
        view = new RectSelectView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        showImage(view);
        view.redoRects.push(new SelectionRect());
        // The drag starts at view (100, 150), which is image (200, 100). Its last move to (300,
        // 260) becomes image (600, 320), and the lift at (350, 280) adds nothing.
        touch(view, MotionEvent.ACTION_DOWN, 100, 150);
        touch(view, MotionEvent.ACTION_MOVE, 200, 250);
        touch(view, MotionEvent.ACTION_MOVE, 300, 260);
        touch(view, MotionEvent.ACTION_UP, 350, 280);
    }

    @Test
    public void dragRecordsARectToTheLastAnchorDrawnFilled() {
        assertTrue(view.redoRects.isEmpty());
        assertEquals(1, view.getSelectedPaths().size());
        final SelectionRect rect = view.getSelectedPaths().peek();
        assertEquals(new PointF(200, 100), rect.start);
        assertEquals(new PointF(600, 320), rect.end);

        final Bitmap shown = draw(view);
        // (250, 200) lies inside the rectangle's view span of 100..300 by 150..260. (320, 270)
        // lies outside it.
        assertEquals(Color.RED, shown.getPixel(250, 200));
        assertNotEquals(Color.RED, shown.getPixel(320, 270));

        touch(view, MotionEvent.ACTION_DOWN, 100, 150);
        touch(view, MotionEvent.ACTION_MOVE, 200, 250);
        // The drag in progress already has its end at image (400, 300), from view (200, 250).
        assertEquals(new PointF(400, 300), view.currentRect.end);
    }

    @Test
    public void maskFillsEveryRectAndSkipsOneWithoutEnd() {
        final SelectionRect open = new SelectionRect();
        open.start = new PointF(0, 0);
        // This rectangle has a start but no end, and the mask must skip it without failing.
        view.getSelectedPaths().push(open);

        final Bitmap mask = view.getMaskBitmap();
        assertEquals(Bitmap.Config.ALPHA_8, mask.getConfig());
        assertEquals(800, mask.getWidth());
        assertEquals(400, mask.getHeight());
        // Image (400, 200) is inside the recorded rectangle 200..600 by 100..320, while (700, 380)
        // lies outside it.
        assertEquals(255, Color.alpha(mask.getPixel(400, 200)));
        assertEquals(0, Color.alpha(mask.getPixel(700, 380)));
    }
}
