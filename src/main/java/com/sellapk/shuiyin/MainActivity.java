/*
 * Sets up the demo screen. It builds an EditInfo holding two sticks of the same drawable and hands
 * it to the EditView. It then gives the mask and rectangle selection views the same placeholder
 * photo.
 */
package com.sellapk.shuiyin;

import android.app.Activity;
import android.os.Bundle;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.draveto.module.editview.EditView;
import com.draveto.module.maskselectview.MaskSelectView;
import com.draveto.module.maskselectview.RectSelectView;

import lib.common.module.edit.EditInfo;
import lib.common.module.edit.StickState;

/**
 * Shows the three views: two sticks on the EditView, and the placeholder photo under both
 * selection views.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Neither stick has a bitmap yet, and EditInfo.draw skips a stick whose bitmap is null, so
        // nothing shows until EditInfoUpdateTask has decoded them.
        final EditInfo editInfo = new EditInfo();
        // The two numbers are the stick's centre in view pixels. The second stick sits 150 px to
        // the right of the first and 20 px lower.
        editInfo.sticks.add(new StickState(R.drawable.placeholder_stick, 80, 60));
        editInfo.sticks.add(new StickState(R.drawable.placeholder_stick, 230, 80));
        final EditView editView = findViewById(R.id.edit_view);
        // Both sticks are added before setEditInfo and scheduleInvalidate, so the view already
        // holds them when those calls run.
        editView.setEditInfo(editInfo);
        editView.scheduleInvalidate();

        ((MaskSelectView) findViewById(R.id.mask_select_view)).setImage(ImageSource.resource(R.drawable.placeholder_photo));
        ((RectSelectView) findViewById(R.id.rect_select_view)).setImage(ImageSource.resource(R.drawable.placeholder_photo));
    }
}
