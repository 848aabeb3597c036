/*
 * Row holder for the event list that keeps the form binding and hands the binding's primaryButton
 * view, a ConstraintLayout, to RecyclerView as the row's item view.
 */
package app.viewer.ui;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.FormBinding;

public final class EventItemHolder extends RecyclerView.ViewHolder {
    public final FormBinding binding;

    public EventItemHolder(FormBinding formBinding) {
        super((ConstraintLayout) formBinding.primaryButton);
        this.binding = formBinding;
    }
}
