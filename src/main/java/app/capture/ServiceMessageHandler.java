/*
 * Dispatches Android Handler messages in one of two modes fixed by the constructor. Mode 0, bound
 * to the main looper, maps ServiceMessage ordinals in message.what onto starting and stopping
 * encoding on a BackgroundService. Mode 1 handles dialog messages, forwarding button clicks to a
 * listener with the dialog held in target through a WeakReference, and dismissing a dialog on a
 * dismiss message.
 */
package app.capture;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.videosoft.android.encoder.service.BackgroundService;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

public final class ServiceMessageHandler extends Handler {
    public final int mode;
    public Object target;

    public ServiceMessageHandler() {
        super();
        // Uses the current thread's looper, so it must be built on a thread that has one; the
        // caller sets target to a WeakReference afterward.
        this.mode = 1;
    }

    public ServiceMessageHandler(BackgroundService service) {
        super(Looper.getMainLooper());
        this.mode = 0;
        this.target = service;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(message, "msg");
                if (message.what == ServiceMessage.GoGoGo.ordinal()) {
                    ((BackgroundService) this.target).startEncoding();
                }

                if (message.what == ServiceMessage.StopStopStop.ordinal()) {
                    ((BackgroundService) this.target).stopEncoding();
                }

                // A profile or camera change is applied by stopping and then starting encoding
                // again.
                if (message.what == ServiceMessage.ProfileChangeMessage.ordinal() || message.what == ServiceMessage.CameraChangeMessage.ordinal()) {
                    ((BackgroundService) this.target).stopEncoding();
                    ((BackgroundService) this.target).startEncoding();
                }
                return;
            default:
                int what = message.what;
                // Any other what value is ignored.
                if (what != -3 && what != -2 && what != -1) {
                    if (what == 1) {
                        ((DialogInterface) message.obj).dismiss();
                    }
                } else {
                    // Dialog button messages are forwarded to the click listener of the referenced dialog
                    ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) ((WeakReference<?>) this.target).get(), message.what);
                }
        }

    }
}
