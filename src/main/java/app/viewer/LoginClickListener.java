/*
 * Handles two kinds of click on the viewer login form, chosen by the type code. Type 0 disables
 * the pressed view and saves the trimmed host as a recent server. It then prepares the fragment,
 * drops any existing connection, and reads the form fields to start a new connection through the
 * view model. Finally it hides the keyboard and schedules a deferred task on the main thread. Any
 * other type only clears focus from the clicked view and hides the keyboard.
 */
package app.viewer;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.videosoft.android.combined.model.ConnectionType;
import com.videosoft.android.viewer.model.ViewerProfile;
import com.videosoft.android.viewer.view.LoginViewerFragment;

import app.ui.EncryptionModes;
import app.ui.binding.ScrollFormBinding;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class LoginClickListener implements View.OnClickListener {
    public final int type;
    public final LoginViewerFragment fragment;

    public LoginClickListener(LoginViewerFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.type) {
            case 0: {
                LoginViewerFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                int typeIndex = 0;
                // The pressed view stays disabled, since nothing in this listener enables it
                // again.
                v.setEnabled(false);
                ViewerProfile profile = fragment.getViewModel().profile;
                ScrollFormBinding binding = fragment.binding;
                Intrinsics.checkNotNull(binding);
                // The recent server is recorded before any connection attempt, so it is saved even
                // if connecting later fails.
                profile.addRecentServer(StringsKt.trim(binding.hostInput.getText().toString()).toString(), fragment.getViewModel().getPreferences());

                fragment.prepareLogin();

                // An open connection is closed first, so connectToServer starts from a
                // disconnected state.
                if (fragment.getViewModel().protocol.isConnected) {
                    fragment.getViewModel().disconnect();
                }

                ViewerViewModel vm = fragment.getViewModel();
                ScrollFormBinding binding2 = fragment.binding;
                Intrinsics.checkNotNull(binding2);
                String host = StringsKt.trim(binding2.hostInput.getText().toString()).toString();
                ScrollFormBinding binding3 = fragment.binding;
                Intrinsics.checkNotNull(binding3);
                // The port is passed untrimmed, while the other text fields are trimmed.
                String port = binding3.portInput.getText().toString();
                ConnectionType.Companion companion = ConnectionType.Companion;
                // Position of the chosen mode in the list; the first one when it is not found
                int size = EncryptionModes.encryptionModes.size();
                for (int i = 0; i < size; i++) {
                    Object mode = EncryptionModes.encryptionModes.get(i);
                    ScrollFormBinding modeBinding = fragment.binding;
                    Intrinsics.checkNotNull(modeBinding);
                    if (Intrinsics.areEqual(mode, modeBinding.encryptionInput.getText().toString())) {
                        typeIndex = i;
                        break;
                    }
                }
                // The matched list position is passed straight to the companion lookup. The order
                // of encryptionModes therefore decides which connection type each mode text maps
                // to.
                ConnectionType connectionType = companion.get(typeIndex);
                ScrollFormBinding binding4 = fragment.binding;
                Intrinsics.checkNotNull(binding4);
                String user = StringsKt.trim(binding4.userInput.getText().toString()).toString();
                ScrollFormBinding binding5 = fragment.binding;
                Intrinsics.checkNotNull(binding5);
                // The password is trimmed like host and user, so leading or trailing spaces in it
                // are dropped before connecting.
                vm.connectToServer(host, port, connectionType, user, StringsKt.trim(binding5.passwordInput.getText().toString()).toString(), Boolean.TRUE);

                fragment.hideKeyboard();
                // LoginViewerDeferredTask runs 2000 ms later whether or not the connection has
                // finished. Nothing here cancels it.
                new Handler(Looper.getMainLooper()).postDelayed(new LoginViewerDeferredTask(fragment, 0), 2000L);
                return;
            }
            default: {
                LoginViewerFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Other types only dismiss input: focus is cleared first, then the keyboard is
                // hidden.
                v.clearFocus();
                fragment.hideKeyboard();
                return;
            }
        }
    }
}
