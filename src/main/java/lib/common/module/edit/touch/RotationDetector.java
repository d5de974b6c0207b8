package lib.common.module.edit.touch;

/**
 * Two-finger rotation, tracked by EditView: the fingers' pointer ids (-1 for none), their start
 * positions, and the angle and pivot of the last move.
 */
public class RotationDetector {
    public int firstPointerId = -1;
    public int secondPointerId = -1;
    public float firstStartX;
    public float firstStartY;
    public float secondStartX;
    public float secondStartY;
    public float angle;
    public float pivotX;
    public float pivotY;
    public final TouchHandler listener;

    public RotationDetector(TouchHandler listener) {
        this.listener = listener;
    }
}
