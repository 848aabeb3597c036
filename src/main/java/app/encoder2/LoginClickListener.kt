/*
 * A click listener for the encoder login screen whose behaviour is set by type: 0 hides the
 * keyboard, 1 reads the entered server and id and either connects or asks for permissions, and any
 * other value replaces the encoder id with the device's Settings.Secure android_id. The connect
 * path stores the trimmed field values on the fragment before any permission step, so later
 * connection code can read them.
 */
package app.encoder2

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import android.widget.EditText
import app.util.hasAnyBasePermission
import permissions.AppPermissions
import app.util.hasBasePermissions
import app.util.showPermissionDialog
import com.videosoft.android.encoder.R
import com.videosoft.android.encoder.view.LoginEncoderFragment
import com.videosoft.android.viewer.model.VIDServer

class LoginClickListener(val fragment: LoginEncoderFragment, val type: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> {
                view.clearFocus()

                // Hides the soft keyboard for the window that holds the clicked view.
                val imm = fragment.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
            1 -> {
                val fragment = fragment
                // Disabling the button blocks repeated taps; this method does not enable it again.
                view.isEnabled = false
                // Removes every observer this fragment registered on serversLive.
                fragment!!.viewModel.serversLive.removeObservers(fragment)
                // Each text!! throws if a field's text is null; values are trimmed before being
                // stored.
                fragment.serverName = (fragment.binding.secondDropdown as EditText).text!!.trim().toString()
                fragment.serverPort = (fragment.binding.secondInput as EditText).text!!.trim().toString()
                fragment.encoderId = (fragment.binding.firstInput as EditText).text!!.trim().toString()
                // Below TIRAMISU: with all base permissions it connects; with some it shows the
                // permission dialog; with none it requests BASE_PERMISSIONS with code 2. In both
                // missing cases requestRuntimePermissions then runs too. TIRAMISU and later go to
                // connectAfterPermissions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    if (!fragment.hasBasePermissions()) {
                        if (fragment.hasAnyBasePermission()) {
                            fragment.showPermissionDialog()
                        } else fragment.requestPermissions(
                                AppPermissions.BASE_PERMISSIONS,
                                2
                        )
                        fragment.requestRuntimePermissions()
                    } else {
                        fragment.connectToServer()
                    }
                } else fragment.connectAfterPermissions()
            }
            else -> {
                val fragment = fragment
                var androidId: String? = null
                // Any exception leaves androidId null, and then the branch does nothing.
                try {
                    androidId = Settings.Secure.getString(fragment.requireContext().contentResolver, "android_id")
                } catch (ignored: Exception) {
                }
                if (androidId != null) {
                    // The server is looked up by the defaultServer index and cast to VIDServer?;
                    // server!! below throws if there is none.
                    val server = fragment.viewModel.activeSettings.servers[fragment.viewModel.activeSettings.defaultServer] as VIDServer?
                    fragment.viewModel.encoderIdLive.postValue(androidId)
                    fragment.viewModel.saveSettings(false)
                    // Cancelling the previous toast keeps repeated taps from queueing several
                    // messages.
                    if (fragment.resetToast != null) fragment.resetToast!!.cancel()
                    fragment.resetToast = Toast.makeText(fragment.requireContext(), R.string.id_reseted, Toast.LENGTH_SHORT)
                    fragment.resetToast!!.show()
                    server!!.encoderId = androidId
                }
            }
        }
    }
}
