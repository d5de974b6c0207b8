package a.j.j;

import android.content.Context;
import android.view.GestureDetector;

/**
 * Holds a GestureDetector for the listener, reached as ((g_2.b_2) g.a).a.
 */
public class g_2 {
    public final b_2 a;

    public g_2(Context context, GestureDetector.OnGestureListener listener) {
        a = new b_2(context, listener);
    }

    public static class b_2 {
        public final GestureDetector a;

        b_2(Context context, GestureDetector.OnGestureListener listener) {
            a = new GestureDetector(context, listener);
        }
    }
}
