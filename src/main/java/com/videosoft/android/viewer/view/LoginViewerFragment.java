/*
 * Builds the viewer login form by binding the inflated layout's views into a ScrollFormBinding by
 * hand. It then wires the encryption dropdown, login button, background tap, password watcher and
 * focus handler to helper listeners, each given this fragment and an integer code. Eight
 * LoginViewerObserver instances, coded 0 to 7, watch the shared ViewerViewModel's login result,
 * error, socket event and form values. All of them are tied to the view lifecycle. The only state
 * kept across calls is dialog, which prepareLogin and onDestroyView close if it is showing.
 */
package com.videosoft.android.viewer.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.textfield.TextInputLayout;
import com.videosoft.android.encoder.R;

import app.ui.EncryptionModes;
import app.ui.binding.ScrollFormBinding;
import app.viewer.FocusChangeHandler;
import app.viewer.LoginClickListener;
import app.viewer.LoginViewerObserver;
import app.viewer.PasswordTextWatcher;
import app.viewer.ViewerBaseFragment;
import app.viewer.ViewerViewModel;

/**
 * Server address, encryption and credentials; connecting logs in and leads to the streams list.
 */
public final class LoginViewerFragment extends ViewerBaseFragment {
    public ScrollFormBinding binding;
    public Dialog dialog;
    public ArrayAdapter encryptionAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewer_login, container, false);
        // Arguments must follow ScrollFormBinding's constructor order. A view of another type
        // under an id makes its cast throw, and a missing id passes null.
        this.binding = new ScrollFormBinding((ConstraintLayout) view,
                (Button) view.findViewById(R.id.login_button),
                (ScrollView) view.findViewById(R.id.login_scroll),
                (EditText) view.findViewById(R.id.port_input),
                (TextInputLayout) view.findViewById(R.id.port_layout),
                (AutoCompleteTextView) view.findViewById(R.id.host_input),
                (TextInputLayout) view.findViewById(R.id.host_layout),
                (AutoCompleteTextView) view.findViewById(R.id.encryption_input),
                (TextInputLayout) view.findViewById(R.id.user_layout),
                (EditText) view.findViewById(R.id.user_input),
                (EditText) view.findViewById(R.id.password_input),
                (TextInputLayout) view.findViewById(R.id.password_layout),
                (LinearLayout) view.findViewById(R.id.login_form),
                (TextView) view.findViewById(R.id.login_title));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.encryptionAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, EncryptionModes.encryptionModes);
        this.binding.encryptionInput.setAdapter(this.encryptionAdapter);
        // One listener class serves both the button (code 0) and the background tap (code 1).
        this.binding.loginButton.setOnClickListener(new LoginClickListener(this, 0));
        this.binding.rootView.setOnClickListener(new LoginClickListener(this, 1));
        this.binding.passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
        this.binding.passwordInput.setOnFocusChangeListener(new FocusChangeHandler(0, this));

        ViewerViewModel model = getViewModel();
        LifecycleOwner owner = getViewLifecycleOwner();
        // Observers are bound to the view's lifecycle owner, not the fragment's, so they are
        // removed when the view is destroyed. Each recreated view then registers its own set
        // without old ones lingering.
        model.loginData.observe(owner, new LoginViewerObserver(this, 0));
        model.errorData.observe(owner, new LoginViewerObserver(this, 1));
        model.socketEventData.observe(owner, new LoginViewerObserver(this, 2));
        // Codes 3 to 7 follow the form values that the model holds, such as those
        // MainActivityViewer fills in from the saved default server.
        model.username.observe(owner, new LoginViewerObserver(this, 3));
        model.password.observe(owner, new LoginViewerObserver(this, 4));
        model.host.observe(owner, new LoginViewerObserver(this, 5));
        model.port.observe(owner, new LoginViewerObserver(this, 6));
        model.encryption.observe(owner, new LoginViewerObserver(this, 7));
    }

    // A dialog left from the previous attempt is closed before connecting again.
    public final void prepareLogin() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A showing dialog is dismissed here so that it does not outlive the view.
        prepareLogin();
    }
}
