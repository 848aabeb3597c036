package app.viewer.ui;

import androidx.recyclerview.widget.u0_2;

import app.ui.binding.IconLabelBinding;

/**
 * Row holder whose view is the binding's root layout.
 */
public final class StreamViewHolder extends u0_2 {
    public final IconLabelBinding binding;

    public StreamViewHolder(IconLabelBinding binding) {
        super(binding.rootLayout);
        this.binding = binding;
    }

}
