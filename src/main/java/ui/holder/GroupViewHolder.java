package ui.holder;

import app.setup.SetupPanelBinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class GroupViewHolder extends RecyclerView.ViewHolder {
    public final SetupPanelBinding binding;

    public GroupViewHolder(SetupPanelBinding binding) {
        super((ConstraintLayout) binding.root);
        this.binding = binding;
    }
}
