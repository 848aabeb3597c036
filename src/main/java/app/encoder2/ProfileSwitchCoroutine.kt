/*
 * Switches the encoder to the profile picked from a popup menu, as a coroutine body. invoke starts
 * run in the given continuation without dispatching. run updates the fragment's flags, marks a
 * frame received for non-RTSP cameras, then sets the profile index; for screen share it also
 * deactivates the screen service, waits on older versions, and saves the index to preferences and
 * the service. Both paths end on the main thread by dismissing the menu.
 */
package app.encoder2

import android.os.Build
import android.view.MenuItem
import android.widget.PopupMenu
import app.camera.CameraType
import com.videosoft.android.encoder.view.EncoderVideoRecordFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * menuItem.itemId is used directly as the profile index, so menu item ids must match profile
 * indexes.
 */
class ProfileSwitchCoroutine(val fragment: EncoderVideoRecordFragment, val menuItem: MenuItem, val menu: PopupMenu, completion: Continuation<*>?) :
    Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? =
        suspend { run() }.startCoroutineUninterceptedOrReturn(continuation)

    suspend fun run() {
        fragment.switchingProfile = false
        fragment.profileChanged = true
        val isRtsp = fragment.viewModel.isRtspCamera()
        if (!isRtsp) {
            fragment.viewModel.frameReceived = true
        }

        val cam = fragment.encoderActivity.viewModel.settings.CURRENT_CAMERA
        val isScreenShare = cam == CameraType.SCREEN_SHARE
        if (isScreenShare) {
            fragment.screenBinder.service.active = false
            // Before R, blocks the current thread for 300 ms after the service is deactivated.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                Thread.sleep(300)
            }
            fragment.encoderActivity.viewModel.setCurrentProfileIndex(menuItem.itemId)
            fragment.encoderActivity.viewModel.preferences.saveTargetProfile(menuItem.itemId)
            // The same index is written to the view model, the stored target profile and the
            // screen service.
            fragment.screenBinder.service.currentProfileIndex = menuItem.itemId
            // The menu is dismissed on the main dispatcher because it is a UI object.
            withContext(Dispatchers.Main) {
                DismissMenuCoroutine(menu, fragment, null).invokeSuspend(Unit)
            }
        } else {
            fragment.encoderActivity.viewModel.setCurrentProfileIndex(menuItem.itemId)
            withContext(Dispatchers.Main) {
                DismissPopupMenuCoroutine(menu, fragment, null).invokeSuspend(Unit)
            }
        }
    }

}
