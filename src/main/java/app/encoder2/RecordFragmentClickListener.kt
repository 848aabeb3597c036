/*
 * Handles clicks for the recording screen, with actionId choosing one of ten behaviours through a
 * single when. Ids 0 to 8 map to settings, leaving, the two dialog closes, screenshot, background
 * service, recording toggle, torch toggle and the camera picker; any other id opens the
 * coding-profile popup. Each branch reads and changes state held on the fragment and its view
 * model. Guards show a warning through fragment.showWarning and return before any state is
 * touched. The camera picker dialog and the profile popup are built fresh on each click and get
 * their own listeners, which receive the fragment, dialog or popup.
 */
package app.encoder2

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import app.camera.CameraId
import app.camera.CameraType
import app.camera.TorchMode
import app.capture.NotificationHelper
import androidx.core.content.ContextCompat
import com.videosoft.android.encoder.R
import com.videosoft.android.encoder.service.BackgroundService
import com.videosoft.android.encoder.view.EncoderVideoRecordFragment
import com.videosoft.android.encoder.view.MainActivityEncoder

/**
 * One instance is made per control, and actionId is fixed for its lifetime; an id outside 0 to 8
 * falls through to the profile menu branch.
 */
class RecordFragmentClickListener(
    val fragment: EncoderVideoRecordFragment,
    val actionId: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (actionId) {
            // Open settings
            0 -> {
                // The profile check comes first, so when a profile change and an unready camera
                // coincide, only the profile warning is shown.
                if (fragment.isProfileChanging) {
                    fragment.context?.let { d -> fragment.showWarning(d, R.string.profile_changing_warning) }
                    return
                }
                // Settings open only if the fragment is ready and either firstCameraSelect or
                // isRecording is true; for example, ready with both false gives the camera
                // warning.
                if (!fragment.isReady || (!fragment.viewModel.firstCameraSelect && !fragment.isRecording)) {
                    fragment.context?.let { d -> fragment.showWarning(d, R.string.camera_changing_warning) }
                    return
                }
                // The view model is prepared before navigation, so the settings screen starts from
                // that prepared state.
                fragment.viewModel.prepareForSettings()
                fragment.findNavController().navigate(R.id.recording_to_settings)
            }

            // Leave the recording screen
            1 -> {
                // The back camera is selected only when isRecording is true, and this happens
                // before the preview is stopped and the view model is cleaned up.
                if (fragment.isRecording) {
                    fragment.viewModel.selectCamera(CameraId.BackCamera)
                }
                fragment.viewModel.setPreviewActive(false)
                fragment.viewModel.cleanUp()
                fragment.findNavController().popBackStack()
            }

            // Close the error dialog
            2 -> fragment.currentDialog?.dismiss()
            // Close the error dialog and reload the cameras
            3 -> {
                // listLoaded is cleared before the reload. The follow-up runnable is posted to the
                // main looper 300 ms later, while the dialog is dismissed at once rather than
                // after it.
                fragment.viewModel.listLoaded = false
                fragment.viewModel.reloadCameras()
                Handler(Looper.getMainLooper()).postDelayed(EncoderActionRunnable(fragment, 7), 300)
                fragment.currentDialog?.dismiss()
            }

            // Screenshot
            4 -> {
                fragment.binding.pnlFlash.run {
                    fragment.flash(fragment.binding.pnlFlash, FlashConstants.FLASH_DURATION)
                    fragment.context?.let { d -> fragment.showWarning(d, R.string.screenshot_done) }
                    fragment.viewModel.encoderManager.cameraRunning = true
                }
            }

            // Continue in the background service
            5 -> {
                // The screen-share source is compared by identity and refused for background mode
                // with a warning.
                if (fragment.viewModel.settings.CURRENT_CAMERA === CameraType.SCREEN_SHARE) {
                    fragment.context?.let { d -> fragment.showWarning(d, R.string.unsupported_background_warning) }
                    return
                }
                // A null profileIndex falls back to profile 0 before it is stored as the current
                // profile.
                val profileId: Int = fragment.viewModel.profileIndex.value ?: 0
                fragment.viewModel.settings.curProfile = profileId
                // The teardown order is: detach the camera, prepare the fragment, stop streaming,
                // disable the preview; only then is the service started.
                fragment.encoderCameraManager.detachActiveCamera()
                fragment.prepareBackground()
                fragment.viewModel.encoderManager.stopStreaming(true, true)
                fragment.viewModel.setPreviewActive(false)
                val backgroundServiceIntent = Intent(fragment.activity, BackgroundService::class.java)
                backgroundServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // API 26 and above start through NotificationHelper.startForegroundIntent, and
                // older versions use startService. With a null activity, nothing is started or
                // bound.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    fragment.activity?.let {
                        NotificationHelper.startForegroundIntent(it, backgroundServiceIntent)
                    }
                } else {
                    fragment.activity?.startService(backgroundServiceIntent)
                }
                // The bind uses a new intent without FLAG_ACTIVITY_NEW_TASK and creates the
                // service if needed, delivering it to fragment.serviceConnection.
                fragment.activity?.bindService(
                    Intent(fragment.activity, BackgroundService::class.java),
                    fragment.serviceConnection,
                    Context.BIND_AUTO_CREATE
                )
            }

            // Toggle local recording
            6 -> {
                if (fragment.viewModel.settings.CURRENT_CAMERA === CameraType.SCREEN_SHARE) {
                    fragment.context?.let { d -> fragment.showWarning(d, R.string.unsupported_recording_warning) }
                    return
                }
                // With enableRecordings off, the click does nothing and shows no warning.
                // Otherwise the new state is the opposite of isRec(); for example, isRec() true
                // leads to setRecordingState(false).
                if (fragment.viewModel.settings.enableRecordings) {
                    fragment.viewModel.setRecordingState(!fragment.viewModel.preferences.isRec())
                }
            }

            // Toggle the torch
            7 -> {
                // Any torch value other than ON, null included, results in ON.
                if (fragment.viewModel.torchModeLive.value == TorchMode.ON) {
                    fragment.viewModel.setTorchMode(TorchMode.OFF)
                } else {
                    fragment.viewModel.setTorchMode(TorchMode.ON)
                }
            }

            // Camera selection dialog
            8 -> {
                // Unlike action 0, this branch does not check isReady or isProfileChanging.
                if (!fragment.viewModel.firstCameraSelect && !fragment.isRecording) {
                    fragment.context?.let { d -> fragment.showWarning(d, R.string.camera_changing_warning) }
                    return
                }
                val dialogHelper = fragment.encoderDialogHelper
                val cameraManager = fragment.encoderCameraManager
                val isRecording = fragment.isRecording
                // The activity is cast here so that its view model's currentCamera can be read
                // further down.
                val encoderActivity = dialogHelper.encoderActivity as MainActivityEncoder
                // A new dialog is inflated each time this action runs.
                val dialog = Dialog(encoderActivity, R.style.AppTheme)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_select_camera)
                dialog.setCanceledOnTouchOutside(true)
                val btnFront = dialog.findViewById(R.id.btn_front) as View
                val btnBack = dialog.findViewById(R.id.btn_back) as View
                val btnRtsp1 = dialog.findViewById(R.id.btn_rtsp1) as View
                val btnRtsp2 = dialog.findViewById(R.id.btn_rtsp2) as View
                val btnRtsp3 = dialog.findViewById(R.id.btn_rtsp3) as View
                val btnUsb = dialog.findViewById(R.id.btn_usb) as View
                val btnScreen = dialog.findViewById(R.id.btn_screen) as View
                val ivClose = dialog.findViewById(R.id.iv_close) as View
                val btnBack2 = dialog.findViewById(R.id.btn_back2) as View

                // Hide the buttons of cameras that are not available
                val cameras = cameraManager.cameras
                // The back, second back and front cameras may be missing from the map, and a
                // missing or unavailable camera hides its button.
                val backCamera2 = cameras[CameraId.BackCamera2]
                if (backCamera2 == null || !backCamera2.isAvailable()) {
                    btnBack2.visibility = View.GONE
                }
                val backCamera = cameras[CameraId.BackCamera]
                if (backCamera == null || !backCamera.isAvailable()) {
                    btnBack.visibility = View.GONE
                }
                val frontCamera = cameras[CameraId.FrontCamera]
                if (frontCamera == null || !frontCamera.isAvailable()) {
                    btnFront.visibility = View.GONE
                }
                if (!cameras[CameraId.RTSPCamera1]!!.isAvailable()) {
                    btnRtsp1.visibility = View.GONE
                }
                if (!cameras[CameraId.RTSPCamera2]!!.isAvailable()) {
                    btnRtsp2.visibility = View.GONE
                }
                if (!cameras[CameraId.RTSPCamera3]!!.isAvailable()) {
                    btnRtsp3.visibility = View.GONE
                }
                // For an available USB camera, the label is replaced only when settings hold a
                // usbdevice whose productName is non-null; otherwise the layout text stays.
                if (!cameras[CameraId.USBCamera]!!.isAvailable()) {
                    btnUsb.visibility = View.GONE
                } else if (cameraManager.settings.usbdevice != null) {
                    if (cameraManager.settings.usbdevice!!.productName != null) {
                        val tvUsb = dialog.findViewById(R.id.tv_usb) as TextView
                        tvUsb.text = cameraManager.settings.usbdevice!!.productName!!
                    }
                }
                if ("encoder" == "encoderpartner") {
                    btnBack2.visibility = View.GONE
                    btnBack.visibility = View.GONE
                    btnFront.visibility = View.GONE
                    btnUsb.visibility = View.GONE
                    btnScreen.visibility = View.GONE
                    (dialog.findViewById(R.id.tv_rtsp1) as TextView).setText(R.string.mohoc1_camera)
                }
                // Only when the second back camera is shown are both back entries numbered, as the
                // back_camera string followed by " 1" or " 2".
                if (btnBack2.visibility == View.VISIBLE) {
                    val backCameraTitle = encoderActivity.getString(R.string.back_camera)
                    (dialog.findViewById(R.id.tv_back2) as TextView).text = backCameraTitle + " 2"
                    (dialog.findViewById(R.id.tv_back) as TextView).text = backCameraTitle + " 1"
                }

                // Icon and title of the active camera
                val activeViews: Pair<Int, Int>? = if (isRecording) {
                    // While isRecording is true, the screen-share entry is highlighted whatever
                    // currentCamera holds.
                    Pair(R.id.iv_screen, R.id.tv_screen)
                } else {
                    when (encoderActivity.viewModel.settings.currentCamera) {
                        CameraId.BackCamera2 -> Pair(R.id.iv_back2, R.id.tv_back2)
                        CameraId.BackCamera -> Pair(R.id.iv_back, R.id.tv_back)
                        CameraId.FrontCamera -> Pair(R.id.iv_front, R.id.tv_front)
                        CameraId.RTSPCamera1 -> Pair(R.id.iv_rtsp1, R.id.tv_rtsp1)
                        CameraId.RTSPCamera2 -> Pair(R.id.iv_rtsp2, R.id.tv_rtsp2)
                        CameraId.RTSPCamera3 -> Pair(R.id.iv_rtsp3, R.id.tv_rtsp3)
                        CameraId.USBCamera -> Pair(R.id.iv_usb, R.id.tv_usb)
                        CameraId.ScreenShare -> Pair(R.id.iv_screen, R.id.tv_screen)
                        else -> null
                    }
                }
                // A currentCamera that matches no case yields null, so no entry is highlighted.
                if (activeViews != null) {
                    (dialog.findViewById(activeViews.first) as ImageView).setImageResource(R.drawable.ic_camera_active)
                    (dialog.findViewById(activeViews.second) as TextView)
                        .setTextColor(ContextCompat.getColor(encoderActivity, R.color.color_active))
                }

                ivClose.setOnClickListener(NavigationClickListener(0, dialog))
                // Indexes passed on are 0 for second back, 1 for back, 2 for front, 3 to 5 for
                // RTSP 1 to 3, 6 for USB and 7 for screen. Each listener gets the isRecording
                // value taken when the dialog opened.
                btnBack2.setOnClickListener(CameraSelectClickListener(dialogHelper, isRecording, dialog, 0))
                btnBack.setOnClickListener(CameraSelectClickListener(dialogHelper, isRecording, dialog, 1))
                btnFront.setOnClickListener(CameraSelectClickListener(dialogHelper, isRecording, dialog, 2))
                btnRtsp1.setOnClickListener(CameraSelectClickListener(dialogHelper, isRecording, dialog, 3))
                btnRtsp2.setOnClickListener(CameraSelectClickListener(dialogHelper, isRecording, dialog, 4))
                btnRtsp3.setOnClickListener(CameraSelectClickListener(dialogHelper, isRecording, dialog, 5))
                btnUsb.setOnClickListener(CameraSelectClickListener(dialogHelper, isRecording, dialog, 6))
                btnScreen.setOnClickListener(CameraSelectClickListener(dialogHelper, isRecording, dialog, 7))
                dialog.setCanceledOnTouchOutside(true)
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // The attributes are read, set to bottom gravity and written back, so the
                // full-width, wrap-height dialog sits at the bottom over a transparent background.
                val attributes = dialog.window?.attributes
                attributes?.gravity = Gravity.BOTTOM
                dialog.window?.attributes = attributes
                dialog.show()
            }

            // Coding profile selection
            else -> {
                // Check profile changing state first, then camera readiness
                if (fragment.isProfileChanging) {
                    fragment.context?.let { d -> fragment.showWarning(d, R.string.profile_changing_warning) }
                } else if (fragment.isReady) {
                    // The popup helper is reset before a new menu is built.
                    fragment.popupHelper.reset()
                    val popup = PopupMenu(fragment.requireContext(), view)
                    val profiles = fragment.viewModel.activeSettings.profiles
                    // Each menu item's id is its index in profiles, so the chosen item's id is
                    // that profile's position.
                    for (i in profiles.indices) {
                        val profile = profiles[i]
                        // Titles get a trailing space, and the item whose index equals
                        // targetProfile is red across its whole length. For example, targetProfile
                        // 2 colours the third entry, and an out-of-range value colours none.
                        val item = SpannableString(profile.title + " ")
                        if (i == fragment.viewModel.preferences.targetProfile) {
                            item.setSpan(ForegroundColorSpan(Color.RED), 0, item.length, 0)
                        }
                        popup.menu.add(0, i, 0, item)
                    }
                    popup.setOnMenuItemClickListener(PopupMenuItemClickListener(fragment, popup))
                    popup.setOnDismissListener(PopupMenuDismissListener(fragment))
                    popup.show()
                } else {
                    // A camera that is not ready, with no profile change under way, gets the
                    // camera warning instead of the menu.
                    fragment.context?.let { d -> fragment.showWarning(d, R.string.camera_changing_warning) }
                }
            }
        }
    }

}
