/*
 * Holds one RecyclerView row built from a DateTimeSetupBinding, whose content view must be a
 * ConstraintLayout because it is cast before becoming the item view.
 */
package ui.holder;

import app.dispatch.DateTimeSetupBinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class ProfileCellHolder extends RecyclerView.ViewHolder {
    public final DateTimeSetupBinding binding;

    public ProfileCellHolder(DateTimeSetupBinding binding) {
        super((ConstraintLayout) binding.content);
        this.binding = binding;
    }
}
