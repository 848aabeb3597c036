/*
 * Forwards a spinner's chosen position into the hosting activity's view model as selectedIndex,
 * where SettingsBackCallback later reads it. Kind 0 targets the viewer activity, and any other
 * kind targets the encoder activity.
 */
package app.viewer

import android.view.View
import android.widget.AdapterView
import com.videosoft.android.encoder.view.MainActivityEncoder
import com.videosoft.android.viewer.view.MainActivityViewer
import com.videosoft.android.viewer.view.ViewerSettingsServerFragment

class ServerSelectionListener
    (val fragment: ViewerSettingsServerFragment, val kind: Int)
    : AdapterView.OnItemSelectedListener {

    // The index is queued with postValue, so observers get it later on the main thread. The cast
    // throws if the fragment's activity does not match kind.
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {

        when (kind) {
            0 -> {
                (fragment.activity as MainActivityViewer).viewModel().selectedIndex.postValue(pos)
            }
            else -> {
                (fragment.activity as MainActivityEncoder).viewModel().selectedIndex.postValue(pos)
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

        when (kind) {
            0 -> {
            }
            else -> {
            }
        }
    }

    private fun onItemChosen(view: AdapterView<*>?) {

    }

    private fun onItemReset(view: AdapterView<*>?) {

    }
}
