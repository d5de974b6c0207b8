package lib.common.module.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.common.module.edit.draw.DrawState;

/**
 * The sticks on an EditView, drawn in order with the last on top, and the one shown as selected.
 */
public class EditInfo {
    /**
     * The parts of a stick that a touch can hit. The icons of current are numbered by their
     * places in StickState.mapPoints.
     */
    public static final int NONE = -1;
    public static final int DELETE = 0;
    public static final int FLIP = 1;
    public static final int SCALE = 2;
    public static final int CLONE = 3;
    public static final int EDIT = 4;
    public static final int BODY = 5;

    /**
     * EditInfoUpdateTask reads the list off the UI thread while touches change it.
     */
    public final List<StickState> sticks = new CopyOnWriteArrayList<>();
    public StickState current;

    /**
     * Draws every decoded stick, then the frame and icons of current.
     */
    public void draw(Canvas canvas, StickStyle style, DrawState drawState) {
        final Matrix matrix = drawState.matrix;
        for (final StickState stick : sticks) {
            if (stick.bitmap != null) {
                stick.getMatrix(matrix);
                if (stick.flipped) {
                    matrix.preScale(-1, 1, stick.bitmap.getWidth() / 2f, stick.bitmap.getHeight() / 2f);
                }
                canvas.drawBitmap(stick.bitmap, matrix, null);
            }
        }
        if (current != null && current.bitmap != null) {
            final float[] p = current.mapPoints(matrix, drawState.points);
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], style.strokePaint);
            }
            for (int part = DELETE; part <= EDIT; part++) {
                final Bitmap icon = style.icon(part);
                canvas.drawBitmap(icon, p[2 * part] - icon.getWidth() / 2f, p[2 * part + 1] - icon.getHeight() / 2f, null);
            }
        }
    }

    /**
     * Makes the stick under (x, y) current and returns the part hit: an icon of current first,
     * within the touch slop, else the body of the topmost stick that holds the point. A touch on
     * nothing clears current.
     */
    public int pick(float x, float y, StickStyle style) {
        if (current != null && current.bitmap != null) {
            final float[] p = current.mapPoints(new Matrix(), new float[10]);
            for (int part = DELETE; part <= EDIT; part++) {
                final Bitmap icon = style.icon(part);
                if (Math.abs(x - p[2 * part]) <= icon.getWidth() / 2f + style.touchSlop
                        && Math.abs(y - p[2 * part + 1]) <= icon.getHeight() / 2f + style.touchSlop) {
                    return part;
                }
            }
        }
        for (int i = sticks.size() - 1; i >= 0; i--) {
            if (sticks.get(i).contains(x, y)) {
                current = sticks.get(i);
                return BODY;
            }
        }
        current = null;
        return NONE;
    }
}
