/*
 * Acts when a bound service connects: it stores the service's binder on the BootActivity and
 * starts work. With serviceKind 0 the binder is a BackgroundServiceBinder and recording starts.
 * Any other kind treats it as a CaptureBinder, starts capture and posts TRUE to screenBound.
 * Disconnection does nothing.
 */
package app.ui;

import app.capture.BackgroundServiceBinder;
import app.capture.CaptureBinder;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.videosoft.android.combined.view.BootActivity;

import kotlin.jvm.internal.Intrinsics;

public final class BackgroundServiceConnection implements ServiceConnection {
    public final BootActivity activity;
    /**
     * 0 selects background recording; every other value takes the screen-capture path.
     */
    public final int serviceKind;

    public BackgroundServiceConnection(BootActivity activity, int serviceKind) {
        this.serviceKind = serviceKind;
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        int kind = serviceKind;
        BootActivity activity = this.activity;
        switch (kind) {
            default:
                // A null binder keeps whatever binder was stored before; if none was stored,
                // capture is not started and screenBound is not posted.
                if (iBinder != null) {
                    activity.screenBinder = (CaptureBinder)iBinder;
                }
                CaptureBinder captureBinder = activity.screenBinder;
                if (captureBinder != null) {
                    if (captureBinder == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("screenBinder");
                        throw null;
                    }
                    captureBinder.startCapture();
                    // screenBound is signalled only after startCapture has been called.
                    activity.screenBound.postValue(Boolean.TRUE);
                }
                break;
            case 0:
                if (iBinder != null) {
                    activity.backgroundBinder = (BackgroundServiceBinder)iBinder;
                }
                BackgroundServiceBinder backgroundServiceBinder = activity.backgroundBinder;
                // With a null binder and none stored earlier, this throws an
                // UninitializedPropertyAccessException instead of starting recording.
                if (backgroundServiceBinder == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("backgroundBinder");
                    throw null;
                }
                backgroundServiceBinder.startRecording();
        }

    }

    /**
     * Stored binders are not cleared when the service disconnects.
     */
    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
    }

    private final void onScreenUnbound(ComponentName componentName) {
    }

    private final void onBackgroundUnbound(ComponentName componentName) {
    }
}
