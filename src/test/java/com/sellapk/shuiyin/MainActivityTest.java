/*
 * Starts MainActivity under Robolectric with native graphics, then checks that its edit view holds
 * two sticks, each with a bitmap, and that its mask and rect select views become ready. The test
 * steps the main looper and AsyncTask's serial queue by hand through TestViews, so each assert
 * comes only after the work it depends on has run.
 */
package com.sellapk.shuiyin;

import static com.sellapk.shuiyin.TestViews.awaitBackground;
import static com.sellapk.shuiyin.TestViews.draw;
import static com.sellapk.shuiyin.TestViews.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draveto.module.editview.EditView;
import com.draveto.module.maskselectview.MaskSelectView;
import com.draveto.module.maskselectview.RectSelectView;

import lib.common.module.edit.StickState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    @Test
    public void startsTheThreeViewsWithTheirContent() throws InterruptedException {
        // the photo is decoded inline; the sticks on AsyncTask's own thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final EditView editView = activity.findViewById(R.id.edit_view);
        final MaskSelectView maskView = activity.findViewById(R.id.mask_select_view);
        final RectSelectView rectView = activity.findViewById(R.id.rect_select_view);

        // Main-looper work due within 200 ms runs first, then the background queue is drained, so
        // the stick list is complete before it is counted.
        idle(200);
        awaitBackground();
        assertEquals(2, editView.getEditInfo().sticks.size());
        for (final StickState stick : editView.getEditInfo().sticks) {
            assertNotNull(stick.bitmap);
        }
        // the first draw starts the photo's decoding, the next one shows it
        draw(maskView);
        draw(rectView);
        // Runs only what is already due on the main looper, without moving its clock, between the
        // two rounds of drawing.
        idle(0);
        draw(maskView);
        draw(rectView);
        assertTrue(maskView.isReady());
        assertTrue(rectView.isReady());
    }
}
