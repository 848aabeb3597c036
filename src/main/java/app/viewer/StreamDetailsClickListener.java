/*
 * Handles one of three click actions on the stream details screen, chosen by mode. Mode 0 clears
 * the login flag and navigates to the login page. Mode 1 cancels the running download and hides
 * the download footer. Any other mode pops the navigation back stack.
 */
package app.viewer;

import android.view.View;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.fragment.FragmentKt;

import app.ui.binding.TabbedContentBinding;

import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.view.ViewerStreamDetailsFragment;

import kotlin.jvm.internal.Intrinsics;

public final class StreamDetailsClickListener implements View.OnClickListener {
    public final ViewerStreamDetailsFragment fragment;
    public final int mode;

    public StreamDetailsClickListener(ViewerStreamDetailsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ViewerStreamDetailsFragment fragment = this.fragment;
        switch(this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // postValue delivers on a later main-thread pass, so observers see loginData false
                // only after navigate has already been called.
                fragment.getViewModel().loginData.postValue(false);
                FragmentKt.findNavController(fragment).navigate(R.id.streamDetail_to_loginPage);
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // The cancel is requested first; the footer is then hidden at once rather than
                // after the cancel completes, which the toast text tells the user may take a
                // moment.
                fragment.getViewModel().cancelDownload();
                Toast.makeText(fragment.requireContext(), "Canceling download, please wait", Toast.LENGTH_SHORT).show();
                TabbedContentBinding tabbedContentBinding = fragment.binding;
                Intrinsics.checkNotNull(tabbedContentBinding);
                ((ConstraintLayout)tabbedContentBinding.footerLayout).setVisibility(View.GONE);
                // Posting false to playbackData matches what StreamDetailsObserver posts when a
                // download has no size or reaches an end state.
                fragment.getViewModel().playbackData.postValue(false);
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // popBackStack returns to the previous destination, and its boolean result is not
                // used.
                FragmentKt.findNavController(fragment).popBackStack();
            }
        }
    }
}
