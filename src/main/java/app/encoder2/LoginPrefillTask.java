/*
 * Runnable with two behaviours for the encoder login screen, chosen by a mode fixed at
 * construction. Mode 0 fills the form from saved or last-used values and copies the result into
 * the view model's settings, LiveData and default server entry. It then starts streaming and moves
 * to the recording screen. Any other mode starts the auto-connect flow when auto-connect is
 * enabled and this is not the first login, first checking or requesting permissions as the API
 * level requires. Both modes throw if the fragment is null, and mode 0 throws whenever the
 * fragment's binding is null.
 */
package app.encoder2;

import android.os.Build;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import androidx.lifecycle.MutableLiveData;
import androidx.navigation.fragment.FragmentKt;

import com.videosoft.android.combined.model.ConnectionType;
import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.model.EncoderSettings;
import com.videosoft.android.encoder.service.BackgroundService;
import com.videosoft.android.encoder.view.LoginEncoderFragment;
import com.videosoft.android.viewer.model.VIDServer;

import app.recorder.StreamEncoder;
import app.ui.binding.FormBinding;
import app.ui.EncryptionModes;
import permissions.AppPermissions;
import app.util.CompatHelper;

import kotlin.jvm.internal.Intrinsics;

public final class LoginPrefillTask implements Runnable {
    public final int mode;
    public final LoginEncoderFragment fragment;

    @Override
    public final void run() {
        switch(this.mode) {
            case 0: {
                LoginEncoderFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");

                FormBinding binding;
                // Each field uses the fragment's saved value unless it is empty and the service's
                // last value is not. For example, a saved port "8080" wins whatever the last port
                // is, while an empty saved port with a last port of "554" fills "554".
                if (!Intrinsics.areEqual(fragment.savedHostname, "") || Intrinsics.areEqual(BackgroundService.lastHostname, "")) {
                    binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    ((AutoCompleteTextView) binding.secondDropdown).setText(fragment.savedHostname);
                } else {
                    binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    ((AutoCompleteTextView) binding.secondDropdown).setText(BackgroundService.lastHostname);
                }

                if (!Intrinsics.areEqual(fragment.savedPort, "") || Intrinsics.areEqual(BackgroundService.lastPort, "")) {
                    binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    ((EditText) binding.secondInput).setText(fragment.savedPort);
                } else {
                    binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    ((EditText) binding.secondInput).setText(BackgroundService.lastPort);
                }

                if (!Intrinsics.areEqual(fragment.savedEncoderId, "") || Intrinsics.areEqual(BackgroundService.lastEncoderId, "")) {
                    binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    ((EditText) binding.firstInput).setText(fragment.savedEncoderId);
                } else {
                    binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    ((EditText) binding.firstInput).setText(BackgroundService.lastEncoderId);
                }

                EncoderViewModel model = fragment.getViewModel();
                binding = fragment.binding;
                Intrinsics.checkNotNull(binding);
                // Values are read back from the fields just filled, so they match what the screen
                // shows.
                String hostname = ((AutoCompleteTextView) binding.secondDropdown).getText().toString();
                binding = fragment.binding;
                Intrinsics.checkNotNull(binding);
                String port = ((EditText) binding.secondInput).getText().toString();

                // Index of the selected connection type, 0 when none matches
                int typeIndex = 0;
                int size = EncryptionModes.encryptionModes.size();
                for (int index = 0; index < size; index++) {
                    Object modeName = EncryptionModes.encryptionModes.get(index);
                    binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    if (Intrinsics.areEqual(modeName, ((AutoCompleteTextView) binding.firstDropdown).getText().toString())) {
                        typeIndex = index;
                        break;
                    }
                }

                binding = fragment.binding;
                Intrinsics.checkNotNull(binding);
                String encoderID = ((EditText) binding.firstInput).getText().toString();
                Intrinsics.checkNotNullParameter(hostname, "hostName");
                Intrinsics.checkNotNullParameter(port, "port");
                Intrinsics.checkNotNullParameter(encoderID, "streamID");
                // Values are trimmed before they are stored, so " host " becomes "host".
                String trimmed = kotlin.text.StringsKt.trim(hostname).toString();
                EncoderSettings settings = model.settings;
                settings.setHostname(trimmed);
                settings.setPort(kotlin.text.StringsKt.trim(port).toString());
                settings.setEncoderID(kotlin.text.StringsKt.trim(encoderID).toString());
                settings.setConnectionType(ConnectionType.Companion.get(typeIndex));

                trimmed = kotlin.text.StringsKt.trim(hostname).toString();
                MutableLiveData hostnameLive = model.hostnameLive;
                // setValue delivers at once and requires the main thread, so this task must run
                // there. The queued postValue delivers the same value again later.
                hostnameLive.postValue(trimmed);
                hostnameLive.setValue(trimmed);

                trimmed = kotlin.text.StringsKt.trim(port).toString();
                MutableLiveData portLive = model.portLive;
                portLive.postValue(trimmed);
                portLive.setValue(trimmed);

                Integer encoderType = typeIndex;
                MutableLiveData connectionTypeLive = model.connectionTypeLive;
                connectionTypeLive.postValue(encoderType);
                connectionTypeLive.setValue(encoderType);

                trimmed = kotlin.text.StringsKt.trim(encoderID).toString();
                MutableLiveData rtspLive = model.encoderIdLive;
                rtspLive.postValue(trimmed);
                rtspLive.setValue(trimmed);

                // The default server entry is looked up again before each change, and its host is
                // set even when it is empty.
                VIDServer activeServer = (VIDServer)model.activeSettings.getServers().get(model.activeSettings.getDefaultServer());
                activeServer.setHost(settings.getHostname());

                Number num;
                // The port is applied only if it parses as an int, so "80a" leaves the server's
                // previous port unchanged.
                if ((num = kotlin.text.StringsKt.toIntOrNull(settings.getPort())) != null) {
                    int portNumber = num.intValue();
                    activeServer = (VIDServer)model.activeSettings.getServers().get(model.activeSettings.getDefaultServer());
                    activeServer.setPort(portNumber);
                }

                activeServer = (VIDServer)model.activeSettings.getServers().get(model.activeSettings.getDefaultServer());
                activeServer.setEncoderId(settings.getEncoderID());

                activeServer = (VIDServer)model.activeSettings.getServers().get(model.activeSettings.getDefaultServer());
                activeServer.setEncryption(typeIndex);

                model.activeSettings.addRecentServer();
                // If either parameter set is still missing, the encoder is restarted before
                // streaming, provided a stream processor exists.
                if (model.getEncoderManager().spsData == null || model.getEncoderManager().ppsData == null) {
                    StreamEncoder streamProcessor = model.streamProcessor;
                    if (streamProcessor != null) {
                        streamProcessor.restartEncoder();
                    }
                }

                // Recording is requested only when recordings are enabled in the settings and the
                // preferences also have recording on.
                model.getEncoderManager().startStreaming(settings.getEnableRecordings() && model.getPreferences().isRec(), true, Boolean.FALSE);
                settings.getAutoConnect();
                model.connectedState.postValue(Boolean.TRUE);
                model.saveSettings(false);
                // Navigation happens only while the fragment is attached, but the button below is
                // re-enabled either way.
                if (fragment.isAdded()) {
                    FragmentKt.findNavController(fragment).navigate(R.id.action_Login_to_Rec2);
                }

                binding = fragment.binding;
                Intrinsics.checkNotNull(binding);
                ((Button) binding.primaryButton).setEnabled(true);
                break;
            }
            default: {
                LoginEncoderFragment loginFragment = this.fragment;
                Intrinsics.checkNotNullParameter(loginFragment, "this$0");

                // Nothing happens unless auto-connect is on and this is not the first login.
                if (loginFragment.getViewModel().activeSettings.getAutoConnect() && !loginFragment.getViewModel().activeSettings.isFirstLogin()) {
                    // Below API 33 the base permissions are checked here. From API 33 on, the
                    // fragment's own auto-connect permission request is used instead.
                    if (Build.VERSION.SDK_INT < 33) {
                        if (!CompatHelper.hasBasePermissions(loginFragment)) {
                            // With some but not all base permissions granted, CompatHelper shows
                            // its dialog. With none granted, all are requested, and the result
                            // comes back under request code 2.
                            if (CompatHelper.hasAnyBasePermission(loginFragment)) {
                                CompatHelper.showPermissionDialog(loginFragment);
                            } else {
                                loginFragment.requestPermissions(AppPermissions.BASE_PERMISSIONS, 2);
                            }

                            // Called after either the dialog or the request, but not when all
                            // permissions are already held.
                            loginFragment.onPermissionsRequested();
                        } else {
                            loginFragment.startAutoConnect();
                        }
                    } else {
                        loginFragment.requestAutoConnectPermissions();
                    }
                }
                break;
            }
        }

    }

    public LoginPrefillTask(LoginEncoderFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }


}
