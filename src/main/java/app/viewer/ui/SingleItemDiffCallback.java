/*
 * Describes a one-item list to DiffUtil that counts as unchanged only when left equals right;
 * otherwise, since areItemsTheSame is false too, the item is reported as removed and inserted
 * rather than changed.
 */
package app.viewer.ui;

import androidx.recyclerview.widget.DiffUtil;

public final class SingleItemDiffCallback extends DiffUtil.Callback {
    @Override
    public final int getOldListSize() {
        return 1;
    }

    @Override
    public final int getNewListSize() {
        return 1;
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return left == right;
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return left == right;
    }

    public final int left;
    public final int right;

    public SingleItemDiffCallback(int left, int right) {
        this.left = left;
        this.right = right;
    }
}
