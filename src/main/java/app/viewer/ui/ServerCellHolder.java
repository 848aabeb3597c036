/*
 * Row holder for server-name cells that keeps the inflated binding and registers its root
 * LinearLayout with RecyclerView as the item view.
 */
package app.viewer.ui;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.DateTimeSetupBinding;

public final class ServerCellHolder extends RecyclerView.ViewHolder {
    public final DateTimeSetupBinding binding;

    public ServerCellHolder(DateTimeSetupBinding dateTimeSetupBinding) {
        super((LinearLayout) dateTimeSetupBinding.root);
        this.binding = dateTimeSetupBinding;
    }
}
