/*
 * Click handler for the main viewer screen, with three actions chosen by variant. Variant 0 posts
 * false to loginData and navigates to the login page. Variant 1 saves the server settings, posts
 * false to loginData and pops the back stack. Any other variant opens a popup of all, online and
 * offline filters, and passes the choice to ViewerMenuItemClickListener variant 0.
 */
package app.viewer;

import android.view.View;
import android.widget.PopupMenu;

import androidx.navigation.fragment.FragmentKt;

import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.view.ViewerMainFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ViewerMainClickListener implements View.OnClickListener {
    public final int variant;
    public final ViewerMainFragment fragment;

    public ViewerMainClickListener(ViewerMainFragment viewerMainFragment, int variant) {
        this.variant = variant;
        this.fragment = viewerMainFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int variant = this.variant;
        ViewerMainFragment viewerMainFragment = this.fragment;
        switch (variant) {
            case 0:
                Intrinsics.checkNotNullParameter(viewerMainFragment, "this$0");
                // postValue applies on the main thread later, so observers of loginData may see
                // false only after navigation has started.
                viewerMainFragment.getViewModel().loginData.postValue(Boolean.FALSE);
                FragmentKt.findNavController(viewerMainFragment).navigate(R.id.streamList_to_loginPage);
                return;
            case 1:
                Intrinsics.checkNotNullParameter(viewerMainFragment, "this$0");
                // Saving comes first, so the settings are stored before this screen leaves the
                // back stack.
                viewerMainFragment.getViewModel().saveServerSettings();
                viewerMainFragment.getViewModel().loginData.postValue(Boolean.FALSE);
                FragmentKt.findNavController(viewerMainFragment).popBackStack();
                return;
            default:
                Intrinsics.checkNotNullParameter(viewerMainFragment, "this$0");
                PopupMenu popupMenu = new PopupMenu(viewerMainFragment.requireContext(), view);
                // Item ids 0, 1 and 2 go with the all, online and offline labels in that order,
                // and the menu listener receives them through getItemId.
                popupMenu.getMenu().add(0, 0, 0, viewerMainFragment.getString(R.string.all_filter));
                popupMenu.getMenu().add(0, 1, 0, viewerMainFragment.getString(R.string.online_filter));
                popupMenu.getMenu().add(0, 2, 0, viewerMainFragment.getString(R.string.offline_filter));
                popupMenu.setOnMenuItemClickListener(new ViewerMenuItemClickListener(viewerMainFragment, 0));
                popupMenu.show();
                return;
        }
    }
}
