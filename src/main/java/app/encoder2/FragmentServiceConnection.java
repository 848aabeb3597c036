/*
 * Reacts to service binds and unbinds for a fragment, with one of three behaviours chosen by a
 * mode fixed at construction. Mode 0 hands recording over to the background service, mode 1 starts
 * screen capture through its binder, and any other mode tells the background service to stop
 * recording, then unbinds and stops it. Modes 0 and 1 cast the owner to
 * EncoderVideoRecordFragment, so any other owner makes them throw ClassCastException.
 */
package app.encoder2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.videosoft.android.encoder.service.BackgroundService;
import com.videosoft.android.encoder.service.ScreenCaptureService;
import com.videosoft.android.encoder.view.EncoderVideoRecordFragment;

import app.capture.BackgroundServiceBinder;
import app.capture.CaptureBinder;
import app.capture.MultiRunnable;
import app.encoder.VideoEncoder;
import app.recorder.StreamEncoder;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentServiceConnection implements ServiceConnection {

    public final int mode;
    public final BackgroundServiceFragment owner;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        switch(this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(name, "name");
                Intrinsics.checkNotNullParameter(service, "service");
                EncoderVideoRecordFragment fragment = (EncoderVideoRecordFragment)owner;
                fragment.backgroundBinder = service;
                // The binder must be a BackgroundServiceBinder, or this cast throws
                // ClassCastException.
                BackgroundServiceBinder binder = (BackgroundServiceBinder)service;
                StreamEncoder streamProcessor = fragment.getViewModel().streamProcessor;
                VideoEncoder video;
                // If an in-app encoder exists, it is told its stream has ended before the service
                // starts recording. With no stream processor or no encoder, this step is skipped.
                if (streamProcessor != null && (video = streamProcessor.encoder) != null) {
                    video.signalEndOfStream();
                }

                binder.startRecording();

                fragment.getViewModel().onConnectingOk = true;

                Activity activity;
                if ((activity = fragment.getActivity()) != null) {
                    // Passing true moves the whole task to the background, whether or not this
                    // activity is its root.
                    activity.moveTaskToBack(true);
                }
                break;
            }
            case 1: {
                EncoderVideoRecordFragment fragment = (EncoderVideoRecordFragment)owner;
                // A null binder keeps any earlier screenBinder, and capture then starts on that
                // older binder.
                if (service != null) {
                    fragment.screenBinder = (CaptureBinder)service;
                }

                if (fragment.screenBinder != null) {
                    CaptureBinder screenBinder;
                    if ((screenBinder = fragment.screenBinder) == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("screenBinder");
                        throw null;
                    }

                    screenBinder.startCapture();
                }
                break;
            }
            default: {
                Intrinsics.checkNotNullParameter(name, "name");
                Intrinsics.checkNotNullParameter(service, "service");
                ((BackgroundServiceBinder)service).stopRecording();
                BackgroundServiceFragment fragment = owner;
                Context ctx;
                if ((ctx = fragment.getActivity()) != null) {
                    // Each step is skipped if the fragment is not attached to an activity at that
                    // moment.
                    ctx.unbindService((ServiceConnection)this);
                }

                if ((ctx = fragment.getActivity()) != null) {
                    ctx.stopService(new Intent(fragment.getActivity(), BackgroundService.class));
                }
                break;
            }
        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        switch(this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(name, "name");
                ((EncoderVideoRecordFragment)owner).backgroundBinder = null;
                break;
            case 1: {
                CaptureBinder captureBinder = ((EncoderVideoRecordFragment)owner).screenBinder;
                if (captureBinder != null) {
                    ScreenCaptureService captureService = captureBinder.service;
                    // The runnable is queued on the capture service's handler, so it runs after
                    // stopSelf has already been requested.
                    captureService.handler.post(new MultiRunnable(0, captureService));
                    captureService.stopSelf();
                }
                break;
            }
            default:
                Intrinsics.checkNotNullParameter(name, "name");
                break;
        }

    }

    public FragmentServiceConnection(BackgroundServiceFragment fragment, int mode) {
        this.mode = mode;
        this.owner = fragment;
    }


}
