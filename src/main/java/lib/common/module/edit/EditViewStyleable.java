package lib.common.module.edit;

import com.sellapk.shuiyin.R;

/**
 * EditView's attributes: 0 stroke color, 1 clone, 2 delete, 3 edit, 4 flip, 5 stick image scale
 * type and 6 the scale icon.
 */
public final class EditViewStyleable {
    public static final int[] attrs = R.styleable.EditView;

    private EditViewStyleable() {
    }
}
