package lib.common.module.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.ViewConfiguration;

/**
 * The icons and frame paint of the current stick, what a drag on the scale icon does, and the
 * view's size, which bounds a dragged stick's centre.
 */
public class StickStyle {
    /**
     * stickScaleType flags: a drag on the scale icon scales, rotates, or both.
     */
    public static final int SCALE = 4;
    public static final int ROTATE = 2;

    public Bitmap deleteBitmap;
    public Bitmap cloneBitmap;
    public Bitmap scaleBitmap;
    public Bitmap flipBitmap;
    public Bitmap editBitmap;
    public Paint strokePaint;
    public int stickScaleType;
    public int width;
    public int height;
    /**
     * A touch this near an icon still hits it.
     */
    public final int touchSlop;

    public StickStyle(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Bitmap icon(int part) {
        switch (part) {
            case EditInfo.DELETE:
                return deleteBitmap;
            case EditInfo.FLIP:
                return flipBitmap;
            case EditInfo.SCALE:
                return scaleBitmap;
            case EditInfo.CLONE:
                return cloneBitmap;
            default:
                return editBitmap;
        }
    }
}
