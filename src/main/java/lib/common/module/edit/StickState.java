package lib.common.module.edit;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * One stick: a drawable of the app's, placed by its centre in view pixels, scaled, rotated and
 * maybe mirrored.
 */
public class StickState {
    public final int imageRid;
    /**
     * Decoded by EditInfoUpdateTask at sampleSize; null until then.
     */
    public Bitmap bitmap;
    public int sampleSize = 1;
    public float x;
    public float y;
    public float scale = 1;
    /**
     * Degrees, clockwise on screen.
     */
    public float rotation;
    public boolean flipped;
    /**
     * The rotation detector's angle at the last onRotate call.
     */
    private float rotateAngle;

    public StickState(int imageRid, float x, float y) {
        this.imageRid = imageRid;
        this.x = x;
        this.y = y;
    }

    /**
     * Maps the bitmap, not mirrored, onto the view: centred on x, y, scaled and rotated. The
     * sample size is undone, so a stick shows at the same size whatever it was decoded at.
     */
    public void getMatrix(Matrix matrix) {
        final float s = scale * sampleSize;
        matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(s, s);
        matrix.postRotate(rotation);
        matrix.postTranslate(x, y);
    }

    /**
     * Fills points with the frame's corners on the view, top-left, top-right, bottom-right and
     * bottom-left, then the middle of its top edge: the places of EditInfo's parts 0 to 4.
     */
    public float[] mapPoints(Matrix matrix, float[] points) {
        final float w = bitmap.getWidth();
        final float h = bitmap.getHeight();
        points[0] = 0;
        points[1] = 0;
        points[2] = w;
        points[3] = 0;
        points[4] = w;
        points[5] = h;
        points[6] = 0;
        points[7] = h;
        points[8] = w / 2;
        points[9] = 0;
        getMatrix(matrix);
        matrix.mapPoints(points);
        return points;
    }

    /**
     * Whether the transformed bounds hold the view point (px, py).
     */
    public boolean contains(float px, float py) {
        if (bitmap == null) {
            return false;
        }
        final Matrix matrix = new Matrix();
        final Matrix inverse = new Matrix();
        getMatrix(matrix);
        matrix.invert(inverse);
        final float[] point = {px, py};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= bitmap.getWidth() && point[1] >= 0 && point[1] <= bitmap.getHeight();
    }

    /**
     * A copy of this stick, moved by (dx, dy).
     */
    public StickState copy(float dx, float dy) {
        final StickState copy = new StickState(imageRid, x + dx, y + dy);
        copy.bitmap = bitmap;
        copy.sampleSize = sampleSize;
        copy.scale = scale;
        copy.rotation = rotation;
        copy.flipped = flipped;
        return copy;
    }

    /**
     * Moves the centre by (dx, dy), kept within the view.
     */
    public void onMove(float dx, float dy, StickStyle style) {
        x = Math.max(0, Math.min(style.width, x + dx));
        y = Math.max(0, Math.min(style.height, y + dy));
    }

    /**
     * A drag on the scale icon: scales by the change of the finger's distance from the centre and,
     * with the rotate flag, turns by the change of its angle about it.
     */
    public void onScaleIconDrag(float fromX, float fromY, float toX, float toY, StickStyle style) {
        if ((style.stickScaleType & StickStyle.SCALE) != 0) {
            scale *= (float) (Math.hypot(toX - x, toY - y) / Math.hypot(fromX - x, fromY - y));
        }
        if ((style.stickScaleType & StickStyle.ROTATE) != 0) {
            rotation += (float) Math.toDegrees(Math.atan2(toY - y, toX - x) - Math.atan2(fromY - y, fromX - x));
        }
    }

    public void onRotateStart(EditInfo editInfo, StickStyle style) {
        rotateAngle = 0;
    }

    /**
     * angle is the fingers' start angle minus their current one, so the stick turns by its
     * decrease since the last call, about the fingers' midpoint.
     */
    public void onRotate(float pivotX, float pivotY, float angle, EditInfo editInfo, StickStyle style) {
        final float delta = rotateAngle - angle;
        rotateAngle = angle;
        rotation += delta;
        final double radians = Math.toRadians(delta);
        final float dx = x - pivotX;
        final float dy = y - pivotY;
        x = pivotX + (float) (dx * Math.cos(radians) - dy * Math.sin(radians));
        y = pivotY + (float) (dx * Math.sin(radians) + dy * Math.cos(radians));
    }

    /**
     * Keeps the rotation within [0, 360).
     */
    public void onRotateEnd(EditInfo editInfo, StickStyle style) {
        rotation = (rotation % 360 + 360) % 360;
    }
}
