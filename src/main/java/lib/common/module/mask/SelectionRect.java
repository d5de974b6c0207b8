package lib.common.module.mask;

import android.graphics.PointF;

/**
 * One rectangle by its corners in image coordinates. end stays null until it is set.
 */
public class SelectionRect {
    public PointF start;
    public PointF end;
}
