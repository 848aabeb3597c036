/*
 * Handles a click on a popup menu item by starting a ProfileSwitchCoroutine with the fragment,
 * item and menu. The coroutine runs on the IO dispatcher inside the encoder view model's scope.
 */
package app.encoder2;

import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.lifecycle.ViewModelKt;

import com.videosoft.android.encoder.view.EncoderVideoRecordFragment;

import kotlin.jvm.internal.Intrinsics;

public final /* synthetic */ class PopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final /* synthetic */ EncoderVideoRecordFragment fragment;
    public final /* synthetic */ PopupMenu popupMenu;

    public /* synthetic */ PopupMenuItemClickListener(EncoderVideoRecordFragment fragment, PopupMenu popupMenu) {
        this.fragment = fragment;
        this.popupMenu = popupMenu;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        EncoderVideoRecordFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        PopupMenu popupMenu = this.popupMenu;
        Intrinsics.checkNotNullParameter(popupMenu, "$popupMenu");
        // viewModelScope cancels the coroutine when that view model is cleared, and the IO
        // dispatcher keeps the work off the main thread.
        kotlinx.coroutines.BuildersKt.launch(ViewModelKt.getViewModelScope(fragment.getEncoderActivity().getEncoderViewModel()), kotlinx.coroutines.Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, new ProfileSwitchCoroutine(fragment, menuItem, popupMenu, null));
        // Returning true marks the click as handled.
        return true;
    }
}
