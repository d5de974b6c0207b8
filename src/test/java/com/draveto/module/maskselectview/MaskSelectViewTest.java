/*
 * Robolectric tests of MaskSelectView over the 800 x 400 image that showImage displays at scale
 * 0.5, with the image's top at view y = 100. A view point (vx, vy) maps to image point (vx / 0.5,
 * (vy - 100) / 0.5), so (100, 105) becomes (200, 10). The tests check that a stroke is recorded,
 * drawn clipped to the image, and dropped when a second finger comes down. They also check that
 * strokes, including one still in progress, reach the mask at their on-screen width.
 */
package com.draveto.module.maskselectview;

import static com.sellapk.shuiyin.TestViews.draw;
import static com.sellapk.shuiyin.TestViews.showImage;
import static com.sellapk.shuiyin.TestViews.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;

import lib.common.module.mask.SelectionPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskSelectViewTest {
    private MaskSelectView view;

    @Before
    public void setUp() {
        view = new MaskSelectView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        showImage(view);
    }

    @Test
    public void strokeIsRecordedAndDrawnOnTheImageOnlyAndASecondFingerDropsItAndZooms() {
        // This redo entry should be cleared by the new stroke.
        view.redoPaths.push(new SelectionPath(1));
        // A 40 px brush at scale 0.5 is stored as 80 image pixels wide, which is the width checked
        // below.
        view.setBrushSize(40);
        touch(view, MotionEvent.ACTION_DOWN, 100, 105);
        // This 2 px move leaves no point of its own. Point 1 is already the move to (150, 105).
        touch(view, MotionEvent.ACTION_MOVE, 102, 105);
        touch(view, MotionEvent.ACTION_MOVE, 150, 105);
        touch(view, MotionEvent.ACTION_MOVE, 250, 105);
        touch(view, MotionEvent.ACTION_UP, 300, 105);

        assertTrue(view.redoPaths.isEmpty());
        assertEquals(1, view.getSelectedPaths().size());
        final SelectionPath path = view.getSelectedPaths().peek();
        assertEquals(80, path.width, 0.01f);
        assertEquals(4, path.points.size());
        assertEquals(new PointF(200, 10), path.points.get(0));
        assertEquals(new PointF(300, 10), path.points.get(1));
        // the stroke ends at the last anchor, not at the lift
        assertEquals(new PointF(500, 10), path.points.get(3));

        final Bitmap shown = draw(view);
        // The view point (150, 110) is image point (300, 20), inside the stroke.
        assertEquals(Color.RED, shown.getPixel(150, 110));
        // above the image, inside the stroke's width
        assertNotEquals(Color.RED, shown.getPixel(150, 95));

        // A second stroke begins. When the second finger comes down and the fingers spread from
        // 100 px apart to 200 px apart, the stroke is dropped rather than recorded, and the view
        // zooms in past 0.5.
        touch(view, MotionEvent.ACTION_DOWN, 100, 200);
        touch(view, MotionEvent.ACTION_MOVE, 120, 200);
        touch(view, MotionEvent.ACTION_POINTER_DOWN, 120, 200, 220, 200);
        touch(view, MotionEvent.ACTION_MOVE, 70, 200, 270, 200);
        assertNull(view.currentPath);
        touch(view, MotionEvent.ACTION_POINTER_UP, 70, 200, 270, 200);
        touch(view, MotionEvent.ACTION_UP, 70, 200);

        assertEquals(1, view.getSelectedPaths().size());
        assertTrue(view.getScale() > 0.5f);
    }

    @Test
    public void maskHasTheStrokesAtTheWidthShownOnScreen() {
        view.setBrushSize(40);
        // This stroke at view y = 150 lies at image y = 100. Its x runs from 200 to 600 in the
        // image.
        touch(view, MotionEvent.ACTION_DOWN, 100, 150);
        touch(view, MotionEvent.ACTION_MOVE, 200, 150);
        touch(view, MotionEvent.ACTION_MOVE, 300, 150);
        touch(view, MotionEvent.ACTION_UP, 300, 150);
        // a stroke in progress
        touch(view, MotionEvent.ACTION_DOWN, 100, 250);
        touch(view, MotionEvent.ACTION_MOVE, 200, 250);
        touch(view, MotionEvent.ACTION_MOVE, 300, 250);

        final Bitmap mask = view.getMaskBitmap();
        assertEquals(Bitmap.Config.ALPHA_8, mask.getConfig());
        assertEquals(800, mask.getWidth());
        assertEquals(400, mask.getHeight());
        // 40 px on screen at scale 0.5 are 80 image pixels: 40 each side of y = 100
        assertEquals(255, Color.alpha(mask.getPixel(350, 135)));
        assertEquals(0, Color.alpha(mask.getPixel(350, 145)));
        assertEquals(255, Color.alpha(mask.getPixel(250, 300)));
        // Image x = 700 lies beyond the ends of both strokes, so the pixel there stays
        // transparent.
        assertEquals(0, Color.alpha(mask.getPixel(700, 200)));
    }
}
