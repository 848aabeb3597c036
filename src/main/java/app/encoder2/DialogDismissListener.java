/*
 * Handles the two buttons of a dialog owned by MohocDialogs: index 0 reports a positive choice to
 * the activity's view model, any other index a negative one, and both then close the dialog if one
 * is held.
 */
package app.encoder2;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
    /**
     * 0 means positive; every other value, not just 1, means negative.
     */
    public final int index;
    public final MohocDialogs host;

    public DialogDismissListener(MohocDialogs host, int index) {
        this.index = index;
        this.host = host;
    }

    @Override
    public final void onClick(View it) {
        switch (this.index) {
            case 0: {
                MohocDialogs dialogs = this.host;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialogs, "this$0");
                dialogs.getActivity().getViewModel().onPositiveChoice();
                Dialog dialog = dialogs.dialog;
                // The dialog field may be null, in which case the choice is still reported and
                // nothing is dismissed.
                if (dialog != null) {
                    dialog.dismiss();
                }

                return;
            }
            default: {
                MohocDialogs dialogs = this.host;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialogs, "this$0");
                dialogs.getActivity().getViewModel().onNegativeChoice();
                Dialog dialog = dialogs.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    }
}
