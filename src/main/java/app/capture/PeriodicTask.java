/*
 * Runs timer ticks whose mode-chosen branch polls one target object and triggers recovery work.
 * The branches keep a BackgroundService streaming while its socket is down, refresh a
 * ScreenCaptureService capture, and restart an RtspPreview whose frames have stalled. They also
 * count down and then start an encoder socket connection, and drive ping, reconnect and watchdog
 * logic for a viewer connection. State passes between ticks only through fields on the target,
 * such as timestamps and counters, so each run reads what earlier runs stored there.
 */
package app.capture;

import app.camera.RtspPreview;

import app.encoder2.EncoderViewModel;

import app.viewer.ViewerViewModel;

import app.socket.SocketConnection;

import app.playback.ViewerClient;

import app.util.CaptureUtils;

import android.app.Activity;

import androidx.lifecycle.MutableLiveData;

import com.videosoft.android.combined.model.ConnectionType;
import com.videosoft.android.encoder.model.ConnectionStatus;
import com.videosoft.android.encoder.model.EnumConnectionStatus;
import com.videosoft.android.encoder.service.BackgroundService;
import com.videosoft.android.encoder.service.ScreenCaptureService;

import java.util.Date;
import java.util.TimerTask;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class PeriodicTask extends TimerTask {
    /**
     * Selects the branch in run and the type target is cast to; a mismatched pair throws
     * ClassCastException.
     */
    public final int mode;
    public final Object target;

    public PeriodicTask(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                BackgroundService service = (BackgroundService) this.target;
                // Runs only while the service is running, and checkNotNull throws if the listener
                // has no socket yet.
                if (service.running) {
                    SocketConnection socket = service.getLocationListener().socket;
                    Intrinsics.checkNotNull(socket);
                    if (!socket.isConnected()) {
                        // The first argument is true only when recordings are enabled and the
                        // service is currently recording.
                        service.getLocationListener().startStreaming(
                                service.getSettings().getEnableRecordings() && service.getRecordState().isRec(), true,
                                Boolean.FALSE);
                    }
                }
                return;
            }
            case 1: {
                ScreenCaptureService service = (ScreenCaptureService) this.target;
                // Skips the update while capture is stopped or paused.
                if (service.capturing && !service.paused) {
                    CaptureUtils.update(service.getCaptureContext());
                }
                return;
            }
            case 2: {
                long now = new DateTime().getMillis();
                RtspPreview preview = (RtspPreview) this.target;
                // Restart the preview when no frame arrived for 10 seconds
                if (now - preview.lastFrameTime > 10000L) {
                    Activity activity = preview.activity;
                    if (activity != null && activity != null) {
                        // The restart goes through runOnUiThread because timer ticks run on the
                        // timer thread.
                        activity.runOnUiThread(new MultiRunnable(2, preview));
                    }
                }
                return;
            }
            case 3: {
                EncoderViewModel viewModel = (EncoderViewModel) this.target;
                if (!viewModel.getEncoderManager().socket.isConnected() && !viewModel.disconnecting) {
                    long time = new Date().getTime();
                    // A start time of zero marks no attempt in progress, so the first tick of an
                    // attempt stamps it.
                    if (viewModel.connectStartTime == 0L) {
                        viewModel.connectStartTime = time;
                    }
                    long elapsed = time - viewModel.connectStartTime;
                    long delay = viewModel.connectDelay;
                    MutableLiveData status = viewModel.connectionStatusLive;
                    if (elapsed < delay) {
                        if (!viewModel.countdownHidden) {
                            // Integer division truncates, so with a delay of 5000 an elapsed 1500
                            // shows 3 seconds, while an elapsed 4500 gives 0 and shows plain
                            // Connecting.
                            long secondsLeft = (delay - elapsed) / 1000;
                            status.postValue(secondsLeft <= 0L ? new ConnectionStatus(EnumConnectionStatus.Connecting, 0)
                                    : new ConnectionStatus(EnumConnectionStatus.ConnectingIN, (int) secondsLeft));
                        }
                        return;
                    }
                    status.postValue(new ConnectionStatus(EnumConnectionStatus.Connecting, 0));
                    // Once the delay has passed, connectSocket runs on this tick, then the start
                    // time resets below.
                    viewModel.getEncoderManager().connectSocket();
                }
                // Also reached while connected or disconnecting, so the next disconnect starts a
                // fresh countdown.
                viewModel.connectStartTime = 0L;
                return;
            }
            default: {
                ViewerViewModel viewModel = (ViewerViewModel) this.target;
                // Reconnect when the last ping was not answered within 3 seconds
                if ((viewModel.pingCounter & 0xffff) != viewModel.lastPongCounter
                        && new DateTime().getMillis() - viewModel.lastPongTime >= 3000L) {
                    viewModel.reconnecting = true;
                    viewModel.reconnectingState.postValue(Boolean.TRUE);
                    viewModel.playingState.postValue(Boolean.FALSE);
                    viewModel.protocol.disconnect();
                    ViewerClient client = viewModel.protocol;
                    String hostValue = (String) viewModel.host.getValue();
                    String host = hostValue == null ? "" : hostValue;
                    String portValue = (String) viewModel.port.getValue();
                    String port = portValue == null ? "" : portValue;
                    Integer encryptionValue = (Integer) viewModel.encryption.getValue();
                    ConnectionType type;
                    // Encryption 1 maps to Encryption and 2 to EncryptionWithCertCheck, while
                    // null, 0 or any other value falls back to NoEncryption.
                    if (encryptionValue == null || encryptionValue.intValue() != 0) {
                        if (encryptionValue != null && encryptionValue.intValue() == 1) {
                            type = ConnectionType.Encryption;
                        } else if (encryptionValue != null && encryptionValue.intValue() == 2) {
                            type = ConnectionType.EncryptionWithCertCheck;
                        } else {
                            type = ConnectionType.NoEncryption;
                        }
                    } else {
                        type = ConnectionType.NoEncryption;
                    }
                    String usernameValue = (String) viewModel.username.getValue();
                    String username = usernameValue == null ? "" : usernameValue;
                    String passwordValue = (String) viewModel.password.getValue();
                    // Missing host, port, username or password values are sent as empty strings.
                    client.connect(host, port, type, username, passwordValue == null ? "" : passwordValue, null);
                    // Resetting the counter starts the ping sequence over for the new connection.
                    viewModel.pingCounter = 0;
                } else {
                    // The pre-increment sends the updated value, and past 32767 it wraps to
                    // -32768.
                    short counter = ++viewModel.pingCounter;
                    viewModel.protocol.sendPing(counter);
                }
                // The watchdog check runs on every tick, even right after a reconnect attempt
                // above.
                if (viewModel.watchdogEnabled && new DateTime().getMillis() - viewModel.lastPongTime > 3000L
                        && !viewModel.closed) {
                    viewModel.onConnectionLost();
                }
                return;
            }
        }

    }
}
