/*
 * Reacts to system broadcasts in one receiver class, where the mode chosen at construction picks
 * both the branch that runs and the type that target is cast to. Mode 0 turns key-event broadcasts
 * into flags and a cancellable coroutine on a BackgroundService. Mode 1 reports media mount or
 * eject to an EncoderSettingsRecordingFragment. Mode 2 turns a camera-key release into a UI action
 * posted to a VideoViewerFragment, mode 3 ignores every broadcast, and any other mode stamps the
 * current time on a BootActivity.
 */
package app.capture;

import app.viewer.ViewerFragmentAction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.videosoft.android.combined.view.BootActivity;
import com.videosoft.android.encoder.service.BackgroundService;
import com.videosoft.android.encoder.view.EncoderSettingsRecordingFragment;
import com.videosoft.android.viewer.view.VideoViewerFragment;

import app.ui.binding.VideoViewerBinding;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.BuildersKt;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class EventReceiver extends BroadcastReceiver {
    /**
     * Each mode expects one target type, so a mode paired with the wrong target throws
     * ClassCastException at the cast in onReceive.
     */
    public final int mode;
    public final Object target;

    public EventReceiver(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                // A missing extra yields null, which is why every key check below first tests
                // keyEvent for null.
                KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
                BackgroundService service = (BackgroundService) this.target;
                // Only the release of the camera key is recorded.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_CAMERA && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    service.cameraKeyReleased = true;
                }

                // Key code 284 is handled on both press and release, separately from the camera
                // key.
                if (keyEvent != null && keyEvent.getKeyCode() == 284) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        service.recordStopped = true;
                        // Any job left from an earlier press is cancelled before the new one
                        // replaces it, so at most one job launched by this branch is pending at a
                        // time.
                        Job stemJob = service.stemJob;
                        if (stemJob != null) {
                            stemJob.cancel(null);
                        }

                        // The coroutine runs on the default dispatcher in a fresh scope, not on
                        // the main thread.
                        service.stemJob = BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new DelayedStopCoroutine(service, null));
                    }

                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        // Releasing the key clears the flag and cancels the job started on press,
                        // so that coroutine is stopped if the key is released before it finishes.
                        service.recordStopped = false;
                        Job stemJob = service.stemJob;
                        if (stemJob != null) {
                            stemJob.cancel(null);
                        }
                    }
                }
                return;
            }
            case 1: {
                // Unlike modes 0 and 2, this branch accepts a null intent, which matches neither
                // action and reaches the early return.
                boolean mounted = Intrinsics.areEqual(intent != null ? intent.getAction() : null,
                        "android.intent.action.MEDIA_MOUNTED");
                EncoderSettingsRecordingFragment fragment = (EncoderSettingsRecordingFragment) this.target;
                boolean available;
                if (mounted) {
                    available = true;
                } else {
                    // Any action other than mount or eject leaves the fragment unchanged.
                    if (!Intrinsics.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.MEDIA_EJECT")) {
                        return;
                    }
                    available = false;
                }

                fragment.setMediaAvailable(available);
                return;
            }
            case 2:
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_CAMERA && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    VideoViewerFragment fragment = (VideoViewerFragment) this.target;
                    VideoViewerBinding binding = fragment.binding;
                    // Throws if the fragment's binding is null when the camera key is released.
                    Intrinsics.checkNotNull(binding);
                    FrameLayout flashPanel = binding.pnlFlash;
                    Intrinsics.checkNotNullExpressionValue(flashPanel, "binding.pnlFlash");
                    // The action is posted through the flash panel view instead of running inside
                    // onReceive.
                    fragment.postToView(flashPanel, new ViewerFragmentAction(fragment, 0));
                }
                break;
            case 3:
                return;
            default:
                // Every mode other than 0 to 3, including negative ones, lands here and stores the
                // current time in milliseconds on the BootActivity.
                long now = new DateTime().getMillis();
                ((BootActivity) this.target).startTime = now;
        }

    }
}
