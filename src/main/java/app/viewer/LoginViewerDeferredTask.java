/*
 * Runnable posted to run later on the UI thread for a login fragment. Kind 0 re-enables the login
 * button. Any other kind scrolls the scroll view vertically to the value of its own bottom edge,
 * which is the task FocusChangeHandler posts when a form field gains focus.
 */
package app.viewer;

import app.ui.binding.ScrollFormBinding;

import com.videosoft.android.viewer.view.LoginViewerFragment;

public final class LoginViewerDeferredTask implements Runnable {
    public final int kind;
    public final LoginViewerFragment fragment;

    public LoginViewerDeferredTask(final LoginViewerFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                fragment.binding.loginButton.setEnabled(true);
                return;
            default: {
                ScrollFormBinding binding = fragment.binding;
                int bottom = fragment.binding.scrollView.getBottom();
                binding.scrollView.scrollTo(0, bottom);
                return;
            }
        }
    }
}
