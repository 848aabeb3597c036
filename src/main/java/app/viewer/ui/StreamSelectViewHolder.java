/*
 * Keeps an icon-and-label row binding for adapter access; its rootLayout becomes the holder's item
 * view.
 */
package app.viewer.ui;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.ui.binding.IconLabelBinding;

public final class StreamSelectViewHolder extends ViewHolder {
    public final IconLabelBinding binding;

    public StreamSelectViewHolder(IconLabelBinding binding) {
        super(binding.rootLayout);
        this.binding = binding;
    }

}
