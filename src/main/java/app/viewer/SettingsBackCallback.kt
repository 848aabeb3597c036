/*
 * Handles the back press on the server settings screen by copying the selected server's fields
 * into the view model's live data, then leaving the screen. The index comes from selectedIndex,
 * which ServerSelectionListener writes. Kind 0 fills the viewer's login fields and calls reload;
 * any other kind fills the encoder's fields and turns editing off. Both branches post values,
 * republish the servers list and then pop the back stack, so the previous screen sees the new
 * values once the queued posts are delivered.
 */
package app.viewer

import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import com.videosoft.android.encoder.view.MainActivityEncoder
import com.videosoft.android.viewer.view.MainActivityViewer
import com.videosoft.android.viewer.view.ViewerSettingsServerFragment

class SettingsBackCallback
    (val fragment: ViewerSettingsServerFragment, val kind: Int)
    : OnBackPressedCallback(true) {

        // This runs in place of the default back action because the callback is created enabled.
        // The only exit from the screen is the popBackStack at the end of each branch.
        override fun handleOnBackPressed() {
            when(kind) {
                0 -> {
                    // With no selection yet, the first server is used. An index outside servers
                    // throws before any value is posted. The port is posted as text, so 554
                    // becomes "554".
                    val idx = (fragment.activity as MainActivityViewer).viewModel().selectedIndex.value ?: 0
                    (fragment.activity as MainActivityViewer).viewModel().username.postValue(
                        (fragment.activity as MainActivityViewer).viewModel().servers[idx].login)
                    (fragment.activity as MainActivityViewer).viewModel().password.postValue(
                        (fragment.activity as MainActivityViewer).viewModel().servers[idx].password)
                    (fragment.activity as MainActivityViewer).viewModel().host.postValue(
                        (fragment.activity as MainActivityViewer).viewModel().servers[idx].host)
                    (fragment.activity as MainActivityViewer).viewModel().port.postValue(
                        (fragment.activity as MainActivityViewer).viewModel().servers[idx].port.toString())
                    (fragment.activity as MainActivityViewer).viewModel().encryption.postValue(
                        (fragment.activity as MainActivityViewer).viewModel().servers[idx].encryption)
                    (fragment.activity as MainActivityViewer).viewModel().serversLive.postValue(
                        (fragment.activity as MainActivityViewer).viewModel().servers)

                    (fragment.activity as MainActivityViewer).viewModel().reload()

                    fragment.findNavController().popBackStack()
                }
                else-> {
                    // This uses the same fallback to index 0 as the viewer branch. This side posts
                    // no login or password but does carry encoderId.
                    val idx = (fragment.activity as MainActivityEncoder).viewModel().selectedIndex.value ?: 0
                    (fragment.activity as MainActivityEncoder).viewModel().host.postValue(
                        (fragment.activity as MainActivityEncoder).viewModel().servers[idx].host
                    )
                    (fragment.activity as MainActivityEncoder).viewModel().port.postValue(
                        (fragment.activity as MainActivityEncoder).viewModel().servers[idx].port.toString()
                    )
                    (fragment.activity as MainActivityEncoder).viewModel().encryption.postValue(
                        (fragment.activity as MainActivityEncoder).viewModel().servers[idx].encryption
                    )
                    (fragment.activity as MainActivityEncoder).viewModel().encoderId.postValue(
                        (fragment.activity as MainActivityEncoder).viewModel().servers[idx].encoderId
                    )
                    (fragment.activity as MainActivityEncoder).viewModel().serversLive.postValue(
                        (fragment.activity as MainActivityEncoder).viewModel().servers)

                    (fragment.activity as MainActivityEncoder).viewModel().setEditable(false)

                    fragment.findNavController().popBackStack()
                }
            }

        }
    }
