/*
 * One observer class serves the login screen's LiveData streams, and kind chooses which stream it
 * handles: login result, error text, socket events, stored user, password, host, port or
 * encryption index. After acting, several branches post a neutral value back to their own stream
 * (FALSE, an empty string, SocketEvents.nothing). A later redelivery of that stream then no longer
 * repeats the navigation, dialog or reset. Every branch reads the fragment's binding or view model
 * directly when a value arrives.
 */
package app.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.lifecycle.Observer;
import androidx.navigation.fragment.FragmentKt;

import app.encoder2.DismissClickListener;
import app.ui.EncryptionModes;
import app.ui.binding.ScrollFormBinding;

import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.model.SocketEvents;
import com.videosoft.android.viewer.view.LoginViewerFragment;

public final class LoginViewerObserver implements Observer {
    public final int kind;
    public final LoginViewerFragment fragment;

    public LoginViewerObserver(final LoginViewerFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(final Object value) {
        switch (kind) {
            case 0: {
                // The if unboxes the value, so it must be non-null; only TRUE runs the
                // login-success steps.
                Boolean connected = (Boolean) value;
                if (connected) {
                    Context context = fragment.getContext();
                    if (context != null) {
                        fragment.showMessage(context, R.string.connected);
                    }
                    // The toast is skipped when the fragment has no context, but navigation still
                    // runs.
                    FragmentKt.findNavController(fragment).navigate(R.id.viewer_login_to_main);
                    // Posting FALSE back means a later delivery of loginData, for example after
                    // the view is recreated, does not navigate again.
                    fragment.getViewModel().loginData.postValue(Boolean.FALSE);
                    ScrollFormBinding binding = fragment.binding;
                    // The password field is cleared and the button re-enabled, so coming back to
                    // this screen shows an empty password and a usable button.
                    binding.passwordInput.setText("");
                    fragment.binding.loginButton.setEnabled(true);
                }
                return;
            }
            case 1: {
                String message = (String) value;
                // A dialog is shown only for messages that pass the StringsKt.isBlank check.
                if (!kotlin.text.StringsKt.isBlank(message)) {
                    // Only one alert is kept in fragment.dialog: a showing one is dismissed before
                    // its replacement is stored there.
                    Dialog dialog = fragment.dialog;
                    if (dialog != null && dialog.isShowing()) {
                        fragment.dialog.dismiss();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
                    builder.setTitle(message);
                    builder.setPositiveButton("OK", new DismissClickListener(2));
                    AlertDialog alertDialog = builder.create();
                    fragment.dialog = alertDialog;
                    alertDialog.show();
                    // Resetting errorData to an empty string makes the next delivery fail the
                    // blank check, so the same error is not shown twice.
                    fragment.getViewModel().errorData.postValue("");
                }
                return;
            }
            case 2: {
                SocketEvents events = (SocketEvents) value;
                // A null event is ignored. connecting and connection_failed only show a message,
                // and only while a context is attached.
                if (events == null) {
                    return;
                }
                switch (events) {
                    case connecting: {
                        Context context = fragment.getContext();
                        if (context == null) {
                            return;
                        }
                        fragment.showMessage(context, R.string.connecting);
                        return;
                    }
                    case connection_failed: {
                        Context context = fragment.getContext();
                        if (context == null) {
                            return;
                        }
                        fragment.showMessage(context, R.string.connection_failed);
                        return;
                    }
                    case connected:
                        // connected is answered by posting nothing, which reaches the default
                        // branch on the next delivery and does nothing.
                        fragment.getViewModel().socketEventData.postValue(SocketEvents.nothing);
                        return;
                    default:
                        return;
                }
            }
            case 3: {
                String user = (String) value;
                fragment.binding.userInput.setText(user);
                return;
            }
            case 4: {
                String password = (String) value;
                fragment.binding.passwordInput.setText(password);
                // A non-blank stored password turns off the visibility toggle; a null or blank one
                // leaves the toggle as it is.
                if (password != null && !kotlin.text.StringsKt.isBlank(password)) {
                    fragment.binding.passwordLayout.setPasswordVisibilityToggleEnabled(false);
                }
                return;
            }
            case 5: {
                String host = (String) value;
                // A null or blank host clears the field instead of writing the value.
                if (host != null && !kotlin.text.StringsKt.isBlank(host)) {
                    fragment.binding.hostInput.setText(host);
                } else {
                    fragment.binding.hostInput.setText("");
                }
                return;
            }
            case 6: {
                String port = (String) value;
                // A null or blank stored port is replaced by the value below.
                if (port != null && !kotlin.text.StringsKt.isBlank(port)) {
                    fragment.binding.portInput.setText(port);
                } else {
                    // default port
                    fragment.binding.portInput.setText("7979");
                }
                return;
            }
            default: {
                // A null index shows the label at position 0 of EncryptionModes.encryptionModes;
                // otherwise the stored value looks up the label.
                Integer encryption = (Integer) value;
                if (encryption != null) {
                    ArrayAdapter encryptionAdapter = fragment.encryptionAdapter;
                    // The adapter filter is cleared before and after the text is set, so the
                    // dropdown keeps listing every mode. Passing false to setText stops the new
                    // text from filtering the list.
                    encryptionAdapter.getFilter().filter(null);
                    CharSequence label = (CharSequence) EncryptionModes.encryptionModes.get(encryption);
                    fragment.binding.encryptionInput.setText(label, false);
                    fragment.encryptionAdapter.getFilter().filter(null);
                } else {
                    CharSequence label = (CharSequence) EncryptionModes.encryptionModes.get(0);
                    fragment.binding.encryptionInput.setText(label, false);
                }
                return;
            }
        }
    }
}
