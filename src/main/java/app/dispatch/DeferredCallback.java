/*
 * Runs one deferred call chosen by kind: kind 0 reports a failed font request to a
 * FontRequestCallback with argument as the reason, and any other kind sets a SideSheetBehavior's
 * state to argument.
 */
package app.dispatch;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class DeferredCallback implements Runnable {

    public final int kind;

    public final Object target;

    public final int argument;

    public DeferredCallback(int argument, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> ((androidx.core.provider.FontsContractCompat.FontRequestCallback) target).onTypefaceRequestFailed(argument);
            default -> ((SideSheetBehavior) target).setState(argument);
        }
    }
}
