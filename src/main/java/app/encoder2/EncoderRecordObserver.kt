/*
 * Reacts to changes in the fragment's view-model values, picking its branch from the integer
 * `case` fixed at construction, so one class serves many observers. Each branch casts the untyped
 * value to the type it expects, so pairing a case number with the wrong data throws at the cast.
 * Branches update views on the fragment binding, drive the active camera controller, open dialogs
 * or screen capture, or write state back into the view model. Cases 5 and 11 share fragment state:
 * `mohocReady`, `mohocFailed`, `reconnectAttempts`, the two dialogs and
 * `rtspSources[0].successful`. Several branches reset the request flag they react to, so each
 * request is handled once.
 */
package app.encoder2

import android.app.ActionBar
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.camera.CameraId
import app.camera.FocusMode
import app.camera.ScaleMode
import app.camera.TorchMode
import app.font.ContentHolder
import app.ui.binding.TabbedContentBinding
import app.viewer.ui.ViewerListAdapter
import com.videosoft.android.encoder.R
import com.videosoft.android.encoder.model.ConnectionStatus
import com.videosoft.android.encoder.view.EncoderVideoRecordFragment
import kotlin.Pair

/**
 * `case` selects the branch in onChanged; any number other than 0 to 13 falls through to the final
 * screenshot-failure branch.
 */
class EncoderRecordObserver(
    val fragment: EncoderVideoRecordFragment,
    val case: Int
) : Observer<Any?> {
    /**
     * LiveData calls observers on the main thread, so the view, dialog and Handler work below runs
     * there.
     */
    override fun onChanged(value: Any?) {
        when (case) {
            0 -> {
                // A null value fails this cast, and an empty string shows no toast.
                val result = value as String
                if (result.isNotEmpty()) {
                    Toast.makeText(fragment.encoderActivity, result, Toast.LENGTH_SHORT).show()
                }
            }

            1 -> {
                // The scale mode goes to whichever controller is active at this moment, not to any
                // camera selected later.
                fragment.encoderCameraManager.getActiveController().scaleMode = value as ScaleMode
            }

            2 -> {
                //Recording Changes
                if ((value as Boolean).not()) {
                    ((fragment.binding.primaryButton as TabbedContentBinding).actionButton as ImageView).setImageResource(R.drawable.ic_record_off)

                } else {

                    ((fragment.binding.primaryButton as TabbedContentBinding).actionButton as ImageView).setImageResource(R.drawable.record_on)
                    // This cast holds only because `record_on` is an animation drawable, and the
                    // animation does not play until start is called.
                    val frameAnimation: AnimationDrawable =
                        ((fragment.binding.primaryButton as TabbedContentBinding).actionButton as ImageView).drawable as AnimationDrawable
                    frameAnimation.start()
                }
            }

            // The online icon needs encoding to be on and at least one of live audio or live video
            // enabled.
            3 -> {
                //Encoding Changes
                if ((value as Boolean) && (fragment.viewModel.encoder.liveAudio || fragment.viewModel.encoder.liveVideo)) {
                    (fragment.binding.firstInput as ImageView).setImageResource(R.drawable.ic_stream_online)
                } else {
                    // Otherwise the icon falls back to the last known connection status; with no
                    // status yet, the icon is left as it is.
                    val status = fragment.viewModel.connectionStatus.value
                    if (status != null) {
                        fragment.updateConnectionStatus(status)
                    }
                }
            }

            4 -> {
                //status Connection Changes
                fragment.updateConnectionStatus(value as ConnectionStatus)
            }

            5 -> {
                //MohocState Changes
                if (value != null) {
                    // A failed state also reaches the else branch at the next check, because that
                    // check is a separate if. So the dialog status is updated there as well.
                    if (value == MohocState.CONNECTING_FAILED) {
                        fragment.viewModel.encoder.rtspSources[0].successful = false
                        // The dialog is closed only if the connection never became ready.
                        if (fragment.mohocReady.not()) {
                            fragment.mohocDialogs.dialog?.dismiss()
                            fragment.mohocDialogs.dialog = null
                        }
                        fragment.mohocFailed = true
                        fragment.retry()


                    }
                    if (value == MohocState.CONNECTING) {
                        fragment.connectingDialog?.dismiss()
                        // The dialog is rebuilt only while `reconnectAttempts` is 0. During
                        // reconnects (attempts 1 to 5, set in case 11), any existing dialog just
                        // gets its status updated.
                        if (fragment.reconnectAttempts < 1) {
                            // The old dialog is dismissed and cleared first so two dialogs are
                            // never shown at once.
                            fragment.mohocDialogs.dialog?.dismiss()
                            fragment.mohocDialogs.dialog = null
                            fragment.mohocDialogs.dialog =
                                Dialog(fragment.mohocDialogs.activity, R.style.AppTheme)
                            // Android requires window features to be requested before
                            // setContentView, so this order must stay.
                            fragment.mohocDialogs.dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            fragment.mohocDialogs.dialog?.setContentView(R.layout.dialog_mohoc)
                            fragment.mohocDialogs.dialog?.setCanceledOnTouchOutside(true)
                            val dialog = fragment.mohocDialogs.dialog

                            val tv = dialog!!.findViewById(R.id.tv) as TextView
                            val Dialogyesbtn = dialog.findViewById(R.id.btn) as View
                            val Dialognobtn = dialog.findViewById(R.id.btn_cancel) as View

                            // The number passed to each listener tells the two buttons apart
                            // inside MohocDialogClickListener.
                            Dialogyesbtn.setOnClickListener(MohocDialogClickListener(fragment.mohocDialogs, 0))
                            Dialognobtn.setOnClickListener(MohocDialogClickListener(fragment.mohocDialogs, 1))

                            fragment.mohocDialogs.dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                            fragment.mohocDialogs.dialog?.window?.setLayout(
                                ActionBar.LayoutParams.WRAP_CONTENT,
                                ActionBar.LayoutParams.WRAP_CONTENT
                            )
                            fragment.mohocDialogs.dialog?.window?.setBackgroundDrawable(
                                ColorDrawable(Color.TRANSPARENT)
                            )
                            val window: Window? = fragment.mohocDialogs.dialog!!.window
                            val wlp: WindowManager.LayoutParams? =
                                window?.attributes
                            // Gravity BOTTOM pins the dialog to the bottom of the screen. The
                            // attributes are assigned back so the window applies the change.
                            wlp?.gravity = Gravity.BOTTOM
                            fragment.mohocDialogs.dialog?.window?.attributes = wlp

                            fragment.mohocDialogs.dialog?.show()

                        }
                        // The status text is refreshed whether or not the dialog was rebuilt
                        // above.
                        fragment.mohocDialogs.updateStatus(
                            value as MohocState,
                            fragment.viewModel.mohocText
                        )


                    } else {
                        fragment.mohocDialogs.updateStatus(
                            value as MohocState,
                            fragment.viewModel.mohocText
                        )
                        // Readiness clears the failure flag and marks the first RTSP source as
                        // successful. It also resets `reconnectAttempts` to 0, so a later
                        // CONNECTING builds a fresh dialog.
                        if (value == MohocState.MOHOCREADY) {

                            fragment.connectingDialog?.dismiss()

                            fragment.viewModel.encoder.rtspSources[0].successful = true
                            fragment.mohocFailed = false
                            fragment.binding.submitButton.text =
                                "Mohoc: " + fragment.viewModel.mohocText
                            fragment.mohocReady = true
                            fragment.reconnectAttempts = 0
                        }

                    }


                }
            }

            6 -> {
                val rotBool = value as Boolean
            }

            7 -> {
                //requestStop
                val show = value as Boolean
                if (show) {
                    // setValue runs synchronously, so this observer is re-entered at once with
                    // false and ignores it. The stop then runs once per request.
                    fragment.viewModel.requestStop.value = false
                    fragment.stopRecording()
                }
            }

            8 -> {
                //requestStopRecording
                val show = value as Boolean
                if (show) {
                    // Unlike cases 7 and 9, this branch does not reset its flag.
                    fragment.setRecording(false)
                }
            }

            9 -> {
                //startRequest
                val show = value as Boolean
                if (show) {
                    fragment.setRecording(true)
                    // postValue is delivered later; the false it delivers is ignored by the check
                    // above.
                    fragment.viewModel.startRequest.postValue(false)

                }
            }

            10 -> {
                //screenCaptureRequest
                val show = value as Boolean
                if (show) {
                    // The result of the capture intent comes back to the fragment under
                    // `screenCaptureRequestCode`.
                    val mediaProjectionManager: MediaProjectionManager = fragment.mMediaProjection
                    fragment.startActivityForResult(
                        mediaProjectionManager.createScreenCaptureIntent(),
                        fragment.screenCaptureRequestCode
                    )
                    fragment.viewModel.screenCaptureRequest.postValue(false)
                }
            }

            11 -> {
                // This is an unchecked cast. In the one-entry path below, the first element of
                // each pair is used as a host string.
                val list = value as List<Pair<*, *>>
                // Once ready, a new list is treated as a lost stream. For example, with attempts
                // at 0 to 4, each emission stops RTP, raises attempts by one and schedules a
                // camera resume. The emission after attempts reach 5 shows the failed text,
                // detaches the camera and resets attempts to 0.
                if (fragment.mohocReady) {
                    fragment.viewModel.stopStreamRtp()


                    if (
                        fragment.reconnectAttempts < 5
                    ) {
                        fragment.binding.submitButton.text =
                            fragment.getString(R.string.mohoc_reconnecting)
                        fragment.reconnectAttempts += 1

                        // `isResumed` is checked when the 15000 ms delay ends, so a fragment
                        // paused in the meantime does not restart the camera.
                        Handler(Looper.getMainLooper()).postDelayed({
                            if (fragment.isResumed) fragment.encoderCameraManager.onResume()
                        }, 15000)


                    } else {
                        fragment.binding.submitButton.text =
                            fragment.getString(R.string.mohoc_reconnecting_failed)
                        fragment.encoderCameraManager.detachActiveCamera()
                        fragment.reconnectAttempts = 0

                    }

                } else {
                    // If the first source already connected, the new entries are appended and the
                    // RTSP camera is selected again.
                    if ((fragment.viewModel.encoder.rtspSources[0].successful)) {
                        fragment.recordedList.addAll(list)
                        fragment.viewModel.setCameraSource(CameraId.RTSPCamera1)

                    } else {
                        if (list.size == 1 && !fragment. mohocFailed) {
                            fragment.mohocDialogs.dialog?.dismiss()
                            fragment.mohocDialogs.dialog = null
                            fragment.viewModel.encoder.rtspSources[0].ismohoc=true
                            fragment.viewModel.encoder.rtspSources[0].address="rtsp://"+(list.single().first as String)+"/live"
                            fragment.viewModel.setCameraSource(CameraId.RTSPCamera1)
                            fragment.viewModel.setMohocMode(false)
                        }else{
                            // An empty list after a failure opens a device picker in place of any
                            // open dialog.
                            if (list.isEmpty() && fragment.mohocFailed) {
                                fragment.mohocDialogs.dialog?.dismiss()
                                fragment.mohocDialogs.dialog = null
                                fragment.connectingDialog?.dismiss()
                                val builder = android.app.AlertDialog.Builder(fragment.requireContext())
                                val binding =
                                    ContentHolder.inflate(LayoutInflater.from(fragment.requireContext()))
                                fragment.apply {
                                    binding.btnCancel.setOnClickListener(DialogButtonClickListener(this, 2))
                                    binding.btnOk.setOnClickListener(DeviceRefreshClickListener(0, binding, this))
                                    binding.btnRefresh.setOnClickListener(DialogButtonClickListener(this, 3))
                                    binding.rvDevices.layoutManager = LinearLayoutManager(requireContext())
                                    val adapter = ViewerListAdapter(
                                        ViewerVideoItemDelegate(1, binding)
                                    )
                                    // Known devices fill the list. If there are none, the
                                    // "nothing" text is shown instead.
                                    if (viewModel.devices.value.isNullOrEmpty().not()){
                                        val items = adapter.items
                                        items.clear()
                                        items.addAll(viewModel.devices.value!!)
                                        adapter.notifyDataSetChanged()
                                    }else{
                                        binding.tvNothing.visibility = View.VISIBLE
                                    }
                                    binding.rvDevices.adapter = adapter
                                }
                                builder.setCancelable(true)
                                builder.setView(binding.root)

                                // The picker is stored as `connectingDialog` so that cases 5 and
                                // 11 can dismiss it later.
                                fragment.connectingDialog = builder.show()
                            }else{
                            // This point is reached with two or more entries, with one entry after
                            // a failure, or with an empty list and no failure. The last of these
                            // does nothing.
                            if (list.isNotEmpty() && fragment.viewModel.canAppend) {

                                fragment.recordedList.addAll(list)
                                fragment.restartCount = 0
                                // `restartCount` is reset before retry, so the retry starts with a
                                // fresh count.
                                fragment.retry()

                            }}

                        }
                    }
                }


            }

            // The mode is applied only if the controller is running; otherwise it is dropped.
            12 -> {
                //changeFocusMode
                fragment.encoderCameraManager.getActiveController()
                    .let { if (it.isRunning) it.setFocusMode(value as FocusMode) }

            }

            13 -> {
                //changeTorchMode
                fragment.encoderCameraManager.getActiveController()
                    .let { if (it.isRunning) it.setTorchMode(value as TorchMode) }
                // The torch icon follows the requested mode even when the controller was not
                // running and the mode was not applied.
                if ((value as TorchMode) == TorchMode.ON) {
                    ((fragment.binding.primaryButton as TabbedContentBinding).contentLayout as ImageView).setImageResource(R.drawable.ic_torch_on)
                } else {
                    ((fragment.binding.primaryButton as TabbedContentBinding).contentLayout as ImageView).setImageResource(R.drawable.ic_torch_off)
                }


            }

            else -> {
                //screenshotFailed
                val show = value as Boolean
                // With no context (fragment detached), the toast is skipped, but the flag is still
                // reset.
                if (show) {
                    fragment.context?.let {
                        fragment.showToast(
                            it,
                            R.string.screenshot_failed
                        )
                    }
                    fragment.viewModel.screenshotFailed.postValue(false)
                }

            }
        }


    }
    }
