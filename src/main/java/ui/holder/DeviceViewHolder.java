/*
 * Holds one RecyclerView row built from a SetupPanelBinding, whose root must be a ConstraintLayout
 * because it is cast before becoming the item view.
 */
package ui.holder;

import app.setup.SetupPanelBinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class DeviceViewHolder extends RecyclerView.ViewHolder {
    public final SetupPanelBinding binding;

    public DeviceViewHolder(SetupPanelBinding binding) {
        super((ConstraintLayout) binding.root);
        this.binding = binding;
    }
}
