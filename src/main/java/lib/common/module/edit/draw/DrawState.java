package lib.common.module.edit.draw;

import android.graphics.Matrix;

/**
 * The matrix and points that EditInfo.draw reuses, so that drawing allocates nothing.
 */
public class DrawState {
    public final Matrix matrix = new Matrix();
    public final float[] points = new float[10];
}
