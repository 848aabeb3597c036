/*
 * Re-enables the password field's visibility toggle after an edit, but only when the new text is
 * non-blank and differs from the password held in the fragment's view model. The other two watcher
 * callbacks do nothing.
 */
package app.viewer;

import android.text.Editable;
import android.text.TextWatcher;

import app.ui.binding.ScrollFormBinding;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import com.videosoft.android.viewer.view.LoginViewerFragment;

public final class PasswordTextWatcher implements TextWatcher {
    /**
     * Supplies both the stored password, through its view model, and the password layout, through
     * its binding; the watcher only reads it.
     */
    public final LoginViewerFragment fragment;

    public PasswordTextWatcher(LoginViewerFragment loginViewerFragment) {
        this.fragment = loginViewerFragment;
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    /**
     * String.valueOf turns a null editable into the text "null", which counts as non-blank. The
     * toggle is only ever switched on here, never off.
     */
    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        // Turn the visibility toggle back on once a non-blank text differs from the stored password
        if (!StringsKt.isBlank(String.valueOf(editable)) && !String.valueOf(editable).equals(this.fragment.getViewModel().password.getValue())) {
            ScrollFormBinding scrollFormBinding = this.fragment.binding;
            // A null binding makes this check throw a NullPointerException, so edits must only
            // arrive while the fragment's binding is set.
            Intrinsics.checkNotNull(scrollFormBinding);
            scrollFormBinding.passwordLayout.setPasswordVisibilityToggleEnabled(true);
        }
    }
}
