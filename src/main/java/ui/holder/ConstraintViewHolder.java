package ui.holder;

import app.dispatch.DateTimeSetupBinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class ConstraintViewHolder extends RecyclerView.ViewHolder {
    public final DateTimeSetupBinding binding;

    public ConstraintViewHolder(DateTimeSetupBinding binding) {
        super((ConstraintLayout) binding.content);
        this.binding = binding;
    }
}
