package lib.internal.util.math;

public final class FloatArithmetic {
    private FloatArithmetic() {
    }

    /**
     * (a - b) / c + d. combine(x, x1, 2, x1) is the midpoint of x and x1.
     */
    public static float combine(float a, float b, float c, float d) {
        return (a - b) / c + d;
    }
}
