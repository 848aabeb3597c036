/*
 * One checked-change listener serves several switches: type selects which fragment target is cast
 * to and which setting takes the new checked state.
 */
package app.encoder2

import android.widget.CompoundButton
import com.google.android.material.chip.Chip
import com.videosoft.android.encoder.view.EncoderSettingsBitrateFragment
import com.videosoft.android.encoder.view.EncoderSettingsRecordingFragment
import com.videosoft.android.encoder.view.MainActivityEncoder
import com.videosoft.android.viewer.view.ViewerSettingsServerFragment

/**
 * Type 0 sets the CBR preference, 1 sets recordAudio and 2 sets autoConnect on the activity's view
 * model; any other type ignores the change. target must match type or the cast throws.
 */
class CheckedChangeListener(val type: Int, val target: Any) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton, b: Boolean) {
        when (type) {
            0 -> {
                val fragment = target as EncoderSettingsBitrateFragment
                fragment.viewModel.preferences.changeCBR(b)
            }
            1 -> {
                val fragment = target as EncoderSettingsRecordingFragment
                fragment.viewModel.activeSettings.recordAudio = b
            }
            2 -> {
                val fragment = target as ViewerSettingsServerFragment
                // Throws NullPointerException if the fragment is no longer attached to an
                // activity.
                val activity = fragment.activity as MainActivityEncoder?
                activity!!.viewModel.activeSettings.autoConnect = b
            }
        }
    }
}
