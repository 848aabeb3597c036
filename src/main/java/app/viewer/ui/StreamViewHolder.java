/*
 * Holds the icon-and-label binding that StreamAdapter fills on each bind; rootLayout is the item
 * view.
 */
package app.viewer.ui;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.ui.binding.IconLabelBinding;

public final class StreamViewHolder extends ViewHolder {
    public final IconLabelBinding binding;

    public StreamViewHolder(IconLabelBinding binding) {
        super(binding.rootLayout);
        this.binding = binding;
    }

}
