package lib.common.module.edit;

import android.view.View;

/**
 * Redraws the view once EditInfoUpdateTask has decoded the sticks.
 */
public class EditInfoUpdateCallback {
    private final View view;

    public EditInfoUpdateCallback(View view) {
        this.view = view;
    }

    public void onUpdated() {
        view.postInvalidate();
    }
}
