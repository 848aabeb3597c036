/*
 * Receives broadcasts for the video record fragment and turns them into UI and view-model updates,
 * with one of three behaviours chosen by a mode fixed at construction. Mode 0 handles hardware key
 * events, mode 1 handles connection-state broadcasts, and any other mode handles storage media
 * being mounted or ejected. Each branch writes straight into the fragment's fields and its view
 * model's LiveData. Modes 0 and 1 throw on a null context or intent, while the last mode accepts
 * both.
 */
package app.encoder2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.model.ConnectionStatus;
import com.videosoft.android.encoder.model.EnumConnectionStatus;
import com.videosoft.android.encoder.view.EncoderVideoRecordFragment;

import app.ui.binding.FormBinding;
import app.ui.binding.TabbedContentBinding;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Job;

public final class EncoderStateReceiver extends BroadcastReceiver {
    public final int mode;
    public final EncoderVideoRecordFragment fragment;

    public EncoderStateReceiver(EncoderVideoRecordFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        EncoderVideoRecordFragment fragment = this.fragment;
        switch (this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                // With no key event in the intent, both checks below are false and the broadcast
                // is ignored.
                KeyEvent event = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
                // Camera key released: press the on-screen button
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_CAMERA && event.getAction() == KeyEvent.ACTION_UP) {
                    FormBinding binding = fragment.binding;
                    // Throws if the fragment's binding is null when the key arrives.
                    Intrinsics.checkNotNull(binding);
                    ((ImageView) ((TabbedContentBinding) binding.primaryButton).actionButton).callOnClick();
                }
                // For key 284, down (action 0) marks the key as held and starts a fresh
                // KeyHoldCoroutine. Any earlier keyJob gets cancel(null) first, so only the newest job
                // is stored. Up clears keyPressed and does the same to the job.
                if (event != null && event.getKeyCode() == 284) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        fragment.keyPressed = true;
                        Job job = fragment.keyJob;
                        if (job != null) {
                            job.cancel(null);
                        }
                        // Each press launches in a new scope on the Default dispatcher, so keyJob
                        // is the only handle that can cancel the job.
                        fragment.keyJob = kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getDefault()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new KeyHoldCoroutine(fragment, null));
                    }
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        fragment.keyPressed = false;
                        Job job = fragment.keyJob;
                        if (job != null) {
                            job.cancel(null);
                        }
                    }
                }
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                // Both flags default to false when the extra is absent, and they are stored even
                // while status updates are disabled.
                fragment.hasData = intent.getBooleanExtra("DATA", false);
                fragment.isConnected = intent.getBooleanExtra("CONNECTED", false);
                if (fragment.statusUpdatesEnabled) {
                    // connectedState follows the DATA flag, not CONNECTED.
                    fragment.getViewModel().connectedState.postValue(fragment.hasData);
                    // Status mapping: DATA true gives Connected whatever CONNECTED says. DATA
                    // false with CONNECTED false gives Disconnected. DATA false with CONNECTED
                    // true keeps Connected but also raises noDataState.
                    ConnectionStatus status = new ConnectionStatus(EnumConnectionStatus.Connected, 0);
                    boolean hasData = fragment.hasData;
                    if (!hasData && !fragment.isConnected) {
                        status = new ConnectionStatus(EnumConnectionStatus.Disconnected, 0);
                    } else if (!hasData && fragment.isConnected) {
                        fragment.getViewModel().noDataState.postValue(Boolean.TRUE);
                    }
                    // postValue queues the update for the main thread, so observers see it only
                    // after this method returns.
                    fragment.getViewModel().connectionStatus.postValue(status);
                }
                return;
            }
            default: {
                // Only the mount and eject actions are acted on; any other action, or a null
                // intent, does nothing.
                if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.MEDIA_MOUNTED")) {
                    if (context != null) {
                        fragment.showMessage(context, R.string.sd_card_mount);
                    }
                } else if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.MEDIA_EJECT")) {
                    if (context != null) {
                        fragment.showMessage(context, R.string.sd_card_unmount);
                    }

                    // On eject, recording is switched off only if the preferences say recording is
                    // on.
                    if (fragment.getViewModel().getPreferences().isRec()) {
                        fragment.getViewModel().setRecordingState(false);
                    }
                }
                return;
            }
        }
    }
}
