package app.viewer.ui;

import androidx.recyclerview.widget.r_2;

/**
 * Both lists hold one entry, and both checks return left == right, so that entry counts as the
 * same only when the two values match.
 */
public final class SingleItemDiffCallback extends r_2 {
    @Override
    public final int h() {
        return 1;
    }

    @Override
    public final int g() {
        return 1;
    }

    @Override
    public final boolean b(int oldItemPosition, int newItemPosition) {
        return left == right;
    }

    @Override
    public final boolean a(int oldItemPosition, int newItemPosition) {
        return left == right;
    }

    public final int left;
    public final int right;

    public SingleItemDiffCallback(int left, int right) {
        this.left = left;
        this.right = right;
    }
}
