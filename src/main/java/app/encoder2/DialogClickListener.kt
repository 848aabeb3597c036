/*
 * Handles a dialog button press chosen by type: 0 resets the encoder, 1 opens this app's system
 * settings page, and any other value resets the viewer. Both resets follow one order: clear
 * preferences, clear the activity's ViewModelStore so the next lookup builds a fresh model, set up
 * that new model, navigate, then dismiss the dialog.
 */
package app.encoder2

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.videosoft.android.encoder.R
import com.videosoft.android.encoder.view.EncoderSettingsMainFragment
import com.videosoft.android.encoder.view.MainActivityEncoder
import com.videosoft.android.viewer.view.MainActivityViewer
import com.videosoft.android.viewer.view.ViewerSettingsFragment
import app.viewer.ViewerViewModel
import java.util.UUID

class DialogClickListener(val fragment: Fragment, val type: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        when (type) {
            0 -> {
                // Streaming is stopped while the old view model still exists, before its store is
                // cleared below.
                val fragment = fragment as EncoderSettingsMainFragment?
                fragment!!.viewModel.preferences.clearData()
                fragment.viewModel.encoderManager.stopStreaming(true, true)
                val encoderActivity = fragment.activity as MainActivityEncoder?
                val code = encoderActivity!!.viewModel.encoderIdLive.value ?: ""
                // Clearing the store calls onCleared on the old models, so the provider below
                // creates a new EncoderViewModel instead of returning the old one.
                encoderActivity.viewModelStore.clear()
                encoderActivity.viewModel = ViewModelProviders.of(encoderActivity).get(EncoderViewModel::class.java)
                encoderActivity.viewModel.initialize(encoderActivity.applicationContext, code)
                val navController = fragment.findNavController()
                // Pops back to the login screen without removing it from the stack.
                navController.popBackStack(R.id.LoginEncoderFragment, false)
                dialogInterface.dismiss()
            }
            1 -> {
                // The "package:" URI points the settings screen at this app; the result comes back
                // to the fragment with request code 2, and this branch does not dismiss the dialog
                // itself.
                fragment.startActivityForResult(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + fragment.requireActivity().packageName)), 2)
            }
            else -> {
                val fragment = fragment as ViewerSettingsFragment?
                fragment!!.viewModel.preferences.clearData()

                val viewerActivity = fragment.activity as MainActivityViewer?
                viewerActivity!!.viewModelStore.clear()
                viewerActivity.viewModel = ViewModelProviders.of(viewerActivity).get(ViewerViewModel::class.java)
                // The new viewer model gets a fresh random UUID, and the same value is copied to
                // protocol.fepuId below so both stay equal.
                viewerActivity.viewModel.uniqueId = UUID.randomUUID().toString()
                viewerActivity.viewModel.context = viewerActivity.applicationContext
                viewerActivity.viewModel.protocol.fepuId = viewerActivity.viewModel.uniqueId
                val navController = fragment.findNavController()
                navController.navigate(R.id.action_reset_settings)
                dialogInterface.dismiss()
            }
        }
    }
}
