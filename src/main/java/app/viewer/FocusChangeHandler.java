/*
 * Focus listener whose behaviour is picked by kind. For kind 0 the target must be a
 * LoginViewerFragment, and when a field gains focus it posts a LoginViewerDeferredTask of kind 1
 * to the form's scroll view. Losing focus, and every other kind, does nothing.
 */
package app.viewer;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.datepicker.DateSelector;
import com.videosoft.android.viewer.view.LoginViewerFragment;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public FocusChangeHandler(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        switch (kind) {
            case 0: {
                // The cast throws if kind 0 is paired with a target of another type.
                LoginViewerFragment fragment = (LoginViewerFragment) target;
                if (hasFocus) {
                    // scroll the form to the bottom once the layout has settled
                    fragment.binding.scrollView.post(new LoginViewerDeferredTask(fragment, 1));
                }
                return;
            }
            default:
                return;
        }
    }
}
