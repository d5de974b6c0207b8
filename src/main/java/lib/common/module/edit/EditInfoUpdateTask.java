package lib.common.module.edit;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * Decodes each stick's drawable at the sample size that fits its scale, then tells the callback.
 * A stick already decoded at that size is skipped.
 */
public class EditInfoUpdateTask implements Runnable {
    private final EditInfo editInfo;
    private final Context context;
    private final EditInfoUpdateCallback callback;

    public EditInfoUpdateTask(EditInfo editInfo, Context context, EditInfoUpdateCallback callback) {
        this.editInfo = editInfo;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        for (final StickState stick : editInfo.sticks) {
            final int sampleSize = sampleSize(stick.scale);
            if (stick.bitmap == null || stick.sampleSize != sampleSize) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                stick.bitmap = BitmapFactory.decodeResource(context.getResources(), stick.imageRid, options);
                stick.sampleSize = sampleSize;
            }
        }
        callback.onUpdated();
    }

    /**
     * The largest power of two not above 1 / scale: 1 at scale 1 and above.
     */
    public static int sampleSize(float scale) {
        return Math.max(1, Integer.highestOneBit((int) (1 / scale)));
    }
}
