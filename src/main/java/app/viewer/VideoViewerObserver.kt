/*
 * Routes each LiveData change from the viewer's view model to one part of VideoViewerFragment's
 * screen. Kind chooses which value this observer is attached to and how the untyped value is cast.
 * Most branches either store a flag on the fragment and call one of its apply methods, or write
 * straight into binding views; a few hand work to runOnUiThread tasks. Kinds 13 and 17 share
 * fragment.animation: 17 starts the blinking unavailable icon and 13 cancels it. Any kind without
 * its own branch sets the info text.
 */
package app.viewer

import android.graphics.Color
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageButton
import androidx.lifecycle.Observer
import app.playback.UserPermission
import com.videosoft.android.encoder.R
import com.videosoft.android.viewer.view.VideoViewerFragment

class VideoViewerObserver(

    val fragment: VideoViewerFragment,
    val kind: Int

) : Observer<Any?> {

    /**
     * No cast is checked against kind. A value of another type, or a null where the cast is not
     * nullable, throws.
     */
    override fun onChanged(value: Any?) {

        when(kind) {
            0 -> {
                value as Boolean
                fragment.requireActivity().runOnUiThread(
                    NoOpRunnable()
                )
            }
            1 -> { // permissions
                value as Int
                // Each permission is one bit of the mask, at position value minus 1. For example,
                // a permission whose value were 3 would be tested with mask 4, so a mask of 5
                // would grant values 1 and 3.
                fragment.canSwitchCamera = (
                    value and (1 shl (UserPermission.SWITCH_CAM.value - 1))
                        ) != 0
                fragment.canSwitchProfile = (
                    value and (1 shl (UserPermission.SWITCH_PROFILE.value - 1))
                        ) != 0
                val canControlPlayback = (
                    value and (1 shl (UserPermission.PLAYBACK_CONTROL.value - 1))
                        ) != 0
                // The flags are stored first so that every apply call after them reads the new
                // permissions.
                fragment.applyPermissions()
                fragment.applyPlaybackState()
                fragment.applyCameraButton()
                fragment.applyProfileButton()
                fragment.applyPlaybackControls()
            }
            2->{ // streamAllowsCameraSwitch
                // In kinds 2, 3 and 4, a null is ignored, leaving the previous flag and button
                // state in place.
                value as Boolean?
                value?.let {
                    fragment.streamAllowsCameraSwitch = it
                    fragment.applyCameraButton()
                }
            }
            3->{ // streamAllowsProfileSwitch
                value as Boolean?
                value?.let {
                    fragment.streamAllowsProfileSwitch = it
                    fragment.applyProfileButton()
                }
            }
            4->{ // streamOffersPlayback
                value as Boolean?
                value?.let {
                    fragment.streamOffersPlayback = it
                    fragment.applyPlaybackControls()
                }
            }
            5 -> {
                value as String?
                value?.let {
                    fragment.requireActivity().runOnUiThread(
                        VideoViewerSetupTask(fragment, 2)
                    )
                }
            }
            6 -> {
                val show = value as Boolean?
                show?.let { it ->
                    fragment.requireActivity().runOnUiThread(
                        PtzTimerToggleTask(it, fragment)
                    )
                }
            }
            7 -> {
                ( value as Boolean ).let {
                    // Only true starts setup. False does nothing, and null fails the cast.
                    if(it)
                        fragment.requireActivity().runOnUiThread(
                            VideoViewerSetupTask(fragment, 0)
                        )
                }
            }
            8 -> {
                value as String?
                value?.let {
                    // The posted string only acts as a trigger. The shown text is the
                    // unsupported_stream resource joined with " : " and the current streamDetail.
                    fragment.binding.playerContainer.removeAllViews()
                    val text = fragment.getString(R.string.unsupported_stream) +
                        " : " + fragment.viewModel().streamDetail.value
                    fragment.binding.unsupportedText.setText(text)
                    fragment.binding.unsupportedText.setVisibility(View.VISIBLE)
                    fragment.viewModel().markUnsupported()
                }
            }
            9 -> {
                // The view is removed only when a help surface exists, so a true with no surface
                // is ignored.
                if((value as Boolean) && fragment.helpSurface != null)
                    fragment.binding.playerContainer.removeView(fragment.helpSurface)
            }
            10 -> { // Status text
                value as String
                // A blank status clears the text.
                fragment.binding.statusText.setText(value)
            }
            11 -> {
                value as Boolean?
                fragment.applyPlaybackControls()
            }
            12 -> {
                value as Boolean
                // Both controls share one visibility and one icon. A paused playback state picks
                // ic_mute, while a running or null state picks ic_unmute.
                fragment.binding.muteIcon.setVisibility(if (value) View.VISIBLE else View.GONE)
                fragment.binding.volumeButton.setVisibility(if (value) View.VISIBLE else View.GONE)
                val icon = if ((fragment.viewModel().playbackState?.paused == true))
                    R.drawable.ic_mute else R.drawable.ic_unmute
                fragment.binding.muteIcon.setImageResource(icon)
                fragment.binding.volumeButton.setImageResource(icon)
            }
            13 -> {
                value as Boolean
                // Nothing happens when streamOnline is false, so kind 17's unavailable icon stays.
                // Otherwise the blink is cancelled, and a null level counts as 0. The dropped icon
                // shows for true with streamOnline true, or for false with a null level and
                // streamOnline true. The online icon shows for false with a level above 0. Every
                // other case returns with only the blink cancelled, for example false with level
                // 0.
                if(fragment.viewModel().streamOnline.value != false) {
                    fragment.animation?.cancel()
                    if (value || fragment.viewModel().streamLevel?:0 <= 0) {
                        if ((!value && fragment.viewModel().streamLevel != null) ||
                            fragment.viewModel().streamOnline.value != true)
                            return
                        fragment.binding.streamIcon.setImageResource(R.drawable.ic_stream_dropped)
                    } else {
                        fragment.binding.streamIcon.setImageResource(R.drawable.ic_stream_online)
                    }
                }
            }
            14 -> { // presets
                val presets=value as List<*>?
                fragment.applyPermissions()
                // The list is rebuilt only while the preset dialog is showing its save button and
                // an adapter exists; otherwise the update is skipped.
                fragment.presetAdapter?.takeIf { fragment.dialog?.findViewById<View>(R.id.imgbtnSave) != null }?.let { adapter ->
                    fragment.presetListView.clearChoices()
                    fragment.presetListView.setAdapter(adapter)
                    val dialog = fragment.dialog
                    val imgbtnSave = dialog
                        .findViewById(R.id.imgbtnSave) as ImageButton
                    val imgbtnEdit = dialog
                        .findViewById(R.id.imgbtnEdit) as ImageButton
                    val imgbtnDelete = dialog
                        .findViewById(R.id.imgbtnDelete) as ImageButton

                    // The three buttons are disabled on every refresh, since clearChoices has just
                    // dropped any selection they could act on.
                    imgbtnSave.isClickable=false
                    imgbtnEdit.isClickable=false
                    imgbtnDelete.isClickable=false

                    imgbtnSave.setImageResource(R.drawable.ic_save_preset_disable)
                    imgbtnEdit.setImageResource(R.drawable.ic_edit_preset_disable)
                    imgbtnDelete.setImageResource(R.drawable.ic_delete_preset_disable)
                    adapter.clear()
                    // Home is always the first row, so each preset sits one position after its
                    // place in presets. The preset whose index equals selectedPreset is drawn in
                    // red across its whole name.
                    val homePreset = SpannableString("Home")
                    adapter.add(homePreset.toString())
                    fragment.viewModel().presets.value?.let {
                        for (preset in it) {
                            val spn = SpannableString(preset.name)
                            // set color for selected index item
                            if (preset.index == fragment.viewModel().selectedPreset) {
                                spn.setSpan(
                                    ForegroundColorSpan(Color.RED),
                                    0, spn.length,  // Span to set text color to some RGB value
                                    0
                                )
                            }
                            adapter.add(spn)
                        }
                    }
                    // Rows were added straight to the adapter, so the list redraws only after this
                    // notify.
                    adapter.notifyDataSetChanged()
                }
            }
            15 -> {
                val paused=value as Boolean?
                fragment.applyPlaybackState()
            }
            16 -> {
                val kbps=value as Float
                var str:String? = null
                // show kbps data
                if(kbps>0.0f && kbps<1024.0f)
                    str=kbps.toString()+" kbps"
                else if(kbps>1024.0f)
                    str=String.format("%.1f",kbps/1024)+" Mbps"
                if(str!=null)
                    fragment.binding.kbpsText.setText(str)
                else
                    fragment.binding.kbpsText.setText("")
            }
            17 -> {
                val value=value as Boolean
                // True plays the chosen event. False starts the blink only when streamUnavailable
                // is true or not yet set.
                if (value) fragment.playChosenEvent()
                if(!value &&
                        fragment.viewModel().streamUnavailable.value != false) {
                    fragment.binding.streamIcon.setImageResource(R.drawable.ic_stream_unavialable)
                    // The icon fades from opaque to clear over 800 ms and back, repeating until
                    // kind 13 cancels it through fragment.animation.
                    fragment.animation = AlphaAnimation(1.0f, 0.0f)
                    fragment.animation?.apply {
                        duration = 800 //You can manage the time of the blink with this parameter
                        interpolator = LinearInterpolator()
                        repeatCount = Animation.INFINITE
                        repeatMode = Animation.REVERSE
                    }
                    fragment.binding.streamIcon.startAnimation(fragment.animation)
                }
            }
            18-> {
                var value = value as Int
                val fpslimit = fragment.viewModel().fpsLimit
                // Only a limit of 1 or 2 caps the shown rate. With limit 2, a value of 25 shows
                // "2fps"; with limit 0 or 5, it shows "25fps". Zero or below clears the text.
                if (fpslimit in 1..2) {
                    if (value > fpslimit) value = fpslimit
                }
                if (value > 0) {
                    val str = value.toString() + "fps"
                    fragment.binding.fpsText.setText(str)
                } else
                    fragment.binding.fpsText.setText("")
            }
            else -> { // infoText
                // A null leaves the previous info text in place.
                value as String?
                value?.let {
                    fragment.binding.infoText.setText(it)
                }
            }
        }

    }

}
