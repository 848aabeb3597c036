/*
 * Stores the action number passed to the constructor. On any click it dismisses the dialog that
 * was clicked, and the button index argument is never read.
 */
package app.encoder2;

import android.content.DialogInterface;

/**
 * Every action value behaves the same way: the dialog is dismissed and nothing else changes.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

    public final int action;

    public DismissClickListener(int id) {
        this.action = id;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        // Values 0 to 7 and every other int, negatives included, all reach the same dismiss call,
        // so action cannot change what a click does.
        switch (action) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                dialog.dismiss();
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                dialog.dismiss();
                break;
            case 4:
                dialog.dismiss();
                break;
            case 5:
                dialog.dismiss();
                break;
            case 6:
                dialog.dismiss();
                break;
            case 7:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
        }
    }
}
