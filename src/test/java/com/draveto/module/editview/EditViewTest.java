/*
 * Robolectric tests, with native graphics, of EditView on a 400 x 400 layout holding one stick. In
 * setUp the stick's drawable is decoded synchronously, so drawing and hit tests work at once. The
 * tests check the style that attributes give, the drawn frame and icons, and pinch, drag,
 * scale-icon and two-finger rotation gestures. They also check the taps on the flip, clone, delete
 * and edit icons and the delayed background decode. Every position used is derived from the
 * stick's 120 x 80 bitmap at scale 1.
 */
package com.draveto.module.editview;

import static com.sellapk.shuiyin.TestViews.awaitBackground;
import static com.sellapk.shuiyin.TestViews.draw;
import static com.sellapk.shuiyin.TestViews.idle;
import static com.sellapk.shuiyin.TestViews.layout;
import static com.sellapk.shuiyin.TestViews.tap;
import static com.sellapk.shuiyin.TestViews.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.sellapk.shuiyin.R;

import java.util.List;

import lib.common.module.edit.EditInfo;
import lib.common.module.edit.EditInfoUpdateCallback;
import lib.common.module.edit.EditInfoUpdateTask;
import lib.common.module.edit.StickState;
import lib.common.module.edit.StickStyle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditViewTest {
    /**
     * These are the pixel colours expected from the stick drawable and from each icon drawable at
     * the points sampled. Because each icon has its own colour, a sample tells which drawable
     * fills a slot.
     */
    private static final int STICK = 0xFFFA781E;
    private static final int DELETE = 0xFFDC2828;
    private static final int CLONE = 0xFF28A03C;
    private static final int SCALE = 0xFF285ADC;
    private static final int FLIP = 0xFFF0B414;
    private static final int EDIT = 0xFF9632C8;

    private final Context context = RuntimeEnvironment.getApplication();
    private EditView view;
    private EditInfo editInfo;
    /**
     * 120 x 80 at (200, 200): its corners are (140, 160) and (260, 240).
     */
    private StickState stick;

    @Before
    public void setUp() {
        // This view has no attributes, so the last check of the attribute test reads the bundled
        // defaults from it.
        view = new EditView(context, null);
        layout(view, 400, 400);
        editInfo = new EditInfo();
        stick = new StickState(R.drawable.placeholder_stick, 200, 200);
        editInfo.sticks.add(stick);
        view.setEditInfo(editInfo);
        // The task runs on the test thread, so stick.bitmap is decoded at sample size 1 before
        // each test. It also goes through the callback's postInvalidate.
        new EditInfoUpdateTask(editInfo, context, new EditInfoUpdateCallback(view)).run();
    }

    @Test
    public void attributesGiveIconsStrokeColourAndScaleTypeElseTheBundledOnes() {
        // Each icon attribute names the drawable of a different slot. A colour found in the right
        // field therefore proves that each attribute landed there rather than falling back to its
        // default.
        final EditView custom = new EditView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.stickBorderColor, "@android:color/holo_blue_light")
                .addAttribute(R.attr.stickCloneIcon, "@drawable/editview_stick_delete")
                .addAttribute(R.attr.stickDeleteIcon, "@drawable/editview_stick_edit")
                .addAttribute(R.attr.stickEditIcon, "@drawable/editview_stick_flip")
                .addAttribute(R.attr.stickFlipIcon, "@drawable/editview_stick_scale")
                .addAttribute(R.attr.stickImageScaleType, "scale")
                .addAttribute(R.attr.stickScaleIcon, "@drawable/editview_stick_clone")
                .build());
        final StickStyle style = custom.stickBitmaps;
        assertEquals(context.getColor(android.R.color.holo_blue_light), style.strokePaint.getColor());
        assertEquals(DELETE, style.cloneBitmap.getPixel(0, 0));
        assertEquals(EDIT, style.deleteBitmap.getPixel(0, 0));
        assertEquals(FLIP, style.editBitmap.getPixel(0, 0));
        assertEquals(SCALE, style.flipBitmap.getPixel(0, 0));
        assertEquals(CLONE, style.scaleBitmap.getPixel(0, 0));
        // The value "scale" sets only the SCALE flag, so a drag on the scale icon would not turn
        // the stick.
        assertEquals(StickStyle.SCALE, style.stickScaleType);

        // unset: the bundled ones
        assertEquals(context.getColor(android.R.color.holo_red_light), view.stickBitmaps.strokePaint.getColor());
        assertEquals(DELETE, view.stickBitmaps.deleteBitmap.getPixel(0, 0));
        // The default combines both flags, 4 | 2 = 6, so a drag on the scale icon both scales and
        // turns.
        assertEquals(StickStyle.SCALE | StickStyle.ROTATE, view.stickBitmaps.stickScaleType);
    }

    @Test
    public void drawsTheSticksAndTheCurrentOnesFrameAndIcons() {
        // With no current stick, only the bitmap is drawn. Its centre lands on (200, 200).
        Bitmap shown = draw(view);
        assertEquals(STICK, shown.getPixel(200, 200));

        editInfo.current = stick;
        shown = draw(view);
        // Each icon is centred on one point from mapPoints, in EditInfo's part order: DELETE at
        // top-left (140, 160), FLIP at top-right, SCALE at bottom-right, CLONE at bottom-left, and
        // EDIT at the middle of the top edge (200, 160).
        assertEquals(DELETE, shown.getPixel(140, 160));
        assertEquals(FLIP, shown.getPixel(260, 160));
        assertEquals(SCALE, shown.getPixel(260, 240));
        assertEquals(CLONE, shown.getPixel(140, 240));
        assertEquals(EDIT, shown.getPixel(200, 160));
        // The left edge of the frame runs along x = 140. The pixel checked is 3 px outside that
        // edge, so the stroke must reach that far.
        assertEquals(context.getColor(android.R.color.holo_red_light), shown.getPixel(137, 200));
    }

    @Test
    public void downSelectsPinchScalesDragMovesWithinTheViewAndDownOnNothingClears() {
        // The point (150, 200) lies inside the bounds 140..260 by 160..240, so pick makes the
        // stick current with a BODY hit.
        touch(view, MotionEvent.ACTION_DOWN, 150, 200);
        assertSame(stick, editInfo.current);
        touch(view, MotionEvent.ACTION_POINTER_DOWN, 150, 200, 350, 200);
        // The finger span goes from 200 to 300 and then to 400. The move that starts the pinch
        // reports a factor of 1, so only 400 / 300 scales the stick, giving 4/3. The fingers stay
        // level and pointerCount is 2, so the stick neither turns nor drags.
        touch(view, MotionEvent.ACTION_MOVE, 100, 200, 400, 200);
        touch(view, MotionEvent.ACTION_MOVE, 50, 200, 450, 200);
        touch(view, MotionEvent.ACTION_POINTER_UP, 50, 200, 450, 200);
        touch(view, MotionEvent.ACTION_UP, 50, 200);
        assertEquals(4 / 3f, stick.scale, 0.01f);
        assertEquals(200, stick.x, 0.01f);

        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        // The finger travels 300 px right and 30 px down in all. x would reach 500 but is held at
        // the view width of 400, while y becomes 230.
        touch(view, MotionEvent.ACTION_MOVE, 300, 215);
        touch(view, MotionEvent.ACTION_MOVE, 500, 230);
        touch(view, MotionEvent.ACTION_UP, 500, 230);
        assertEquals(400, stick.x, 0.01f);
        assertEquals(230, stick.y, 0.01f);

        // Nothing lies under (20, 20), so pick clears current.
        tap(view, 20, 20);
        assertNull(editInfo.current);
    }

    @Test
    public void dragOnTheScaleIconScalesAndTurnsOnlyWithTheRotateFlag() {
        // Scale, rotation and current are reset on each pass, so both scale types start from the
        // same state.
        for (final int type : new int[] {StickStyle.SCALE | StickStyle.ROTATE, StickStyle.SCALE}) {
            view.stickBitmaps.stickScaleType = type;
            stick.scale = 1;
            stick.rotation = 0;
            editInfo.current = stick;
            // from (60, 40) off the centre to (-80, 120): twice as far, a quarter turn on
            touch(view, MotionEvent.ACTION_DOWN, 260, 240);
            touch(view, MotionEvent.ACTION_MOVE, 120, 320);
            touch(view, MotionEvent.ACTION_UP, 120, 320);
            assertEquals(2, stick.scale, 0.01f);
            // The scale doubles either way, from about 72 px off the centre to about 144 px. Only
            // with ROTATE does the 90 degree change of angle get added.
            assertEquals(type == StickStyle.SCALE ? 0 : 90, stick.rotation, 0.01f);
            // The centre is expected to stay put while the scale icon is dragged.
            assertEquals(200, stick.x, 0.01f);
        }
    }

    @Test
    public void twoFingersTurnTheStickAboutTheirMidpoint() {
        // a quarter turn counterclockwise about (210, 200)
        touch(view, MotionEvent.ACTION_DOWN, 160, 200);
        touch(view, MotionEvent.ACTION_POINTER_DOWN, 160, 200, 260, 200);
        // The fingers turn from level to vertical about the midpoint (210, 200). The old centre
        // (200, 200) is 10 px to the left of that point. Turned by -90 degrees, it ends up at x =
        // 210 + 0 and y = 200 + 10, which is (210, 210).
        touch(view, MotionEvent.ACTION_MOVE, 210, 250, 210, 150);
        assertEquals(-90, stick.rotation, 0.01f);
        assertEquals(210, stick.x, 0.01f);
        assertEquals(210, stick.y, 0.01f);
        // onRotateEnd folds the angle back into range: (-90 % 360 + 360) % 360 = 270.
        touch(view, MotionEvent.ACTION_POINTER_UP, 210, 250, 210, 150);
        assertEquals(270, stick.rotation, 0.01f);
    }

    @Test
    public void tapsOnTheIconsFlipCloneDeleteAndEdit() {
        final boolean[] clicked = {false};
        view.setOnClickListener(v -> clicked[0] = true);
        // The first tap selects the stick. (260, 160) is then its top-right corner, the FLIP icon.
        tap(view, 200, 200);
        tap(view, 260, 160);
        assertTrue(stick.flipped);

        // (140, 240) is the CLONE icon. The copy is appended after the original, becomes current
        // and keeps the flip, lying 48 px to the right of the original.
        tap(view, 140, 240);
        final StickState copy = editInfo.current;
        assertNotSame(stick, copy);
        assertEquals(List.of(stick, copy), editInfo.sticks);
        assertTrue(copy.flipped);
        assertEquals(248, copy.x, 0.01f);

        // At scale 1 the copy's top-left corner lies 60 and 40 px from its centre, which is its
        // DELETE icon. The tap removes the copy and clears current.
        tap(view, copy.x - 60, copy.y - 40);
        assertEquals(List.of(stick), editInfo.sticks);
        assertNull(editInfo.current);

        // A tap on the body alone must not fire the view's click listener. The tap on the EDIT
        // icon at (200, 160) must fire it.
        tap(view, 200, 200);
        assertFalse(clicked[0]);
        tap(view, 200, 160);
        assertTrue(clicked[0]);
    }

    @Test
    public void updateDecodesAtTheSampleSize200msAfterTheLastLiftAndRedraws() throws InterruptedException {
        // The view is attached to an activity's window so that its posted work and postInvalidate
        // go through the main looper.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final EditView shown = new EditView(activity, null);
        activity.setContentView(shown);
        final StickState small = new StickState(R.drawable.placeholder_stick, 100, 100);
        // For the scale 0.3, sampleSize gives 1 / 0.3 = 3.33, which truncates to 3; the highest
        // power of two not above 3 is 2.
        small.scale = 0.3f;
        editInfo.sticks.add(small);
        shown.setEditInfo(editInfo);

        // These taps hit nothing. Each lift restarts the wait, so 150 ms after the second lift
        // nothing has been decoded yet.
        tap(shown, 10, 10);
        idle(150);
        tap(shown, 10, 10);
        idle(150);
        awaitBackground();
        assertNull(small.bitmap);

        final Bitmap decoded = stick.bitmap;
        shadowOf(shown).clearWasInvalidated();
        // Another 50 ms makes 200 ms since the last lift. The decode then runs in the background,
        // and idle(0) runs the invalidate it posts.
        idle(50);
        awaitBackground();
        idle(0);
        assertTrue(shadowOf(shown).wasInvalidated());
        assertEquals(2, small.sampleSize);
        // Decoding at sample size 2 halves the 120 px width to 60.
        assertEquals(60, small.bitmap.getWidth());
        // already decoded at sample size 1
        assertSame(decoded, stick.bitmap);
    }
}
