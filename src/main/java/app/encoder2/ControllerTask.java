/*
 * Runnable that acts on an EncoderViewModel according to a mode fixed at construction: mode 0
 * restarts the connection, and every other mode turns recording on.
 */
package app.encoder2;

import kotlin.jvm.internal.Intrinsics;

public final class ControllerTask implements Runnable {
    public final int mode;
    public final EncoderViewModel owner;

    @Override
    public final void run() {
        switch(this.mode) {
            case 0: {
                EncoderViewModel model = this.owner;
                // Throws if the owner is null, before any call is made on it.
                Intrinsics.checkNotNullParameter(model, "this$0");

                model.restartConnection();
                break;
            }
            case 1: {
                EncoderViewModel model = this.owner;
                Intrinsics.checkNotNullParameter(model, "this$0");

                model.setRecordingState(true);
                break;
            }
            // Behaves the same as mode 1, so an unknown mode also starts recording.
            default: {
                EncoderViewModel model = this.owner;
                Intrinsics.checkNotNullParameter(model, "this$0");

                model.setRecordingState(true);
                break;
            }
        }

    }

    public ControllerTask(EncoderViewModel fragment, int mode) {
        this.mode = mode;
        this.owner = fragment;
    }

}
