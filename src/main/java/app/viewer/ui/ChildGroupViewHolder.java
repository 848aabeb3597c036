/*
 * Keeps a nested group row's binding for adapter access, using the binding's root as the item
 * view.
 */
package app.viewer.ui;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.ui.binding.GroupItemBinding;

public final class ChildGroupViewHolder extends ViewHolder {
    public final GroupItemBinding binding;

    public ChildGroupViewHolder(GroupItemBinding binding) {
        super(binding.root);
        this.binding = binding;
    }
}
