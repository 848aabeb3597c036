/*
 * Handles a choice in the device popup of the recordings setup dialog. It stores the chosen
 * position on the recordings fragment and writes the item's title into the camera selector field.
 * The menu item id is turned into a position according to androidMode.
 */
package app.viewer;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.ui.binding.RecordingsSetupDialogBinding;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final boolean androidMode;
    public final RecordingsFragment fragment;
    public final RecordingsSetupDialogBinding diagView;

    public DeviceMenuItemClickListener(RecordingsFragment recordingsFragment, RecordingsSetupDialogBinding recordingsSetupDialogBinding, boolean androidMode) {
        this.androidMode = androidMode;
        this.fragment = recordingsFragment;
        this.diagView = recordingsSetupDialogBinding;
    }

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        RecordingsFragment recordingsFragment = this.fragment;
        Intrinsics.checkNotNullParameter(recordingsFragment, "this$0");
        RecordingsSetupDialogBinding recordingsSetupDialogBinding = this.diagView;
        Intrinsics.checkNotNullParameter(recordingsSetupDialogBinding, "$diagView");
        // In android mode the item id is used as the position unchanged; otherwise the position is
        // the id minus one, so item id 3 gives position 2.
        recordingsFragment.selectedPosition = this.androidMode ? menuItem.getItemId() : menuItem.getItemId() - 1;
        recordingsSetupDialogBinding.cameraSelector.setText(menuItem.getTitle());
        // Returning true marks the click as handled, so the popup does not pass it on.
        return true;
    }
}
