/*
 * Handles the system back press for several screens. The integer action given at construction
 * picks the behaviour, and the stored host is cast to the fragment type that action expects.
 * Actions 0 and 1 stop the encoder through its view model before leaving, and action 0 also sets
 * needsRestart. Action 2 clears the viewer's text selection, and any other value just leaves.
 * Every branch ends by popping the navigation back stack of the host fragment.
 */
package app.encoder2;

import androidx.activity.OnBackPressedCallback;
import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentKt;

import com.videosoft.android.encoder.view.EncoderSettingsMainFragment;
import com.videosoft.android.encoder.view.EncoderVideoRecordFragment;
import com.videosoft.android.viewer.view.ViewerMainFragment;
import com.videosoft.android.viewer.view.ViewerStreamDetailsFragment;

import app.ui.FragmentHost;
import app.viewer.ViewerBaseFragment;

public final class FragmentBackCallback extends OnBackPressedCallback {


    /**
     * Selects the branch in handleOnBackPressed. It must match the concrete type of the fragment
     * field, or the cast in that branch throws ClassCastException.
     */
    public final int action;

    public final FragmentHost fragment;

    public FragmentBackCallback(FragmentHost frag, int id) {
        // Passing true creates the callback enabled, so it intercepts back presses as soon as it
        // is added to a dispatcher.
        super(true);
        this.action = id;
        this.fragment = frag;
    }

    @Override
    public final void handleOnBackPressed() {
        NavController navController;
        BackgroundServiceFragment fragment;
        switch (action) {
            case 0:
                fragment =(EncoderSettingsMainFragment) this.fragment;
                fragment.getEncoderViewModel().setRunning(false);
                // The flag is set right after stopping, the same two steps SettingsClickListener
                // action 7 takes, so both ways of leaving end in the same encoder state.
                fragment.getEncoderViewModel().needsRestart = true;
                navController = FragmentKt.findNavController(fragment);
                navController.popBackStack();
                break;
            case 1:
                fragment =(EncoderVideoRecordFragment) this.fragment;


                fragment.getEncoderViewModel().setRunning(false);
                navController = FragmentKt.findNavController(fragment);
                navController.popBackStack();
                break;
            case 2:
                ViewerBaseFragment mainFragment =(ViewerMainFragment) this.fragment;

                // The selected text, the selection and its visibility are all reset before
                // popping. postValue delivers on the main thread later, so observers see the reset
                // after this method returns.
                mainFragment.getViewModel().selectedText.postValue("");
                mainFragment.getViewModel().clearSelection();
                mainFragment.getViewModel().selectionVisible.postValue(false);
                navController = FragmentKt.findNavController(mainFragment);
                navController.popBackStack();
                break;
            default:
                ViewerStreamDetailsFragment detailsFragment =(ViewerStreamDetailsFragment) this.fragment;
                FragmentKt.findNavController(detailsFragment).popBackStack();
        }

    }
}
