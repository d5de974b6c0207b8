package lib.common.module.mask;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * One freehand stroke: its width and its points in image coordinates, in the order added.
 */
public class SelectionPath {
    public final float width;
    public final List<PointF> points = new ArrayList<>();

    public SelectionPath(float width) {
        this.width = width;
    }
}
