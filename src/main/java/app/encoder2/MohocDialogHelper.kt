package app.encoder2

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.videosoft.android.encoder.R
import com.videosoft.android.encoder.view.MainActivityEncoder

/**
 * Writes connection progress into the dialog's text view.
 */
class MohocDialogHelper {
    var dialog: Dialog? = null
    var connected = false
    var activity: MainActivityEncoder? = null

    companion object {
        @JvmStatic
        fun appendMessage(tv: TextView, msg: String) {
            // Each message ends with a newline, so entries build up one per line.
            tv.append("""$msg
""")
        }
    }

    fun updateStatus(mohocConnectionState: ConnectionState, message: String) {
        // Does nothing until a dialog is set. States that read string resources also need activity
        // set, or !! throws.
        if (dialog == null) return
        val tv = dialog!!.findViewById<TextView>(R.id.tv)
        val btn = dialog!!.findViewById<View>(R.id.btn)
        val cancel = dialog!!.findViewById<View>(R.id.btn_cancel)
        when (mohocConnectionState) {
            // While connecting, the main button is hidden, cancel is shown, and back or an outside
            // touch cannot close the dialog.
            ConnectionState.CONNECTING -> {
                btn.visibility = View.GONE
                cancel.visibility = View.VISIBLE
                appendMessage(tv, activity!!.getString(R.string.mohoc_connecting) + " to " + message)
                dialog?.setCancelable(false)
                dialog?.setCanceledOnTouchOutside(false)
            }
            ConnectionState.MOHOC_FAILED -> appendMessage(tv, activity!!.getString(R.string.Mohoc_Failed_to_Connect))
            ConnectionState.MOHOC_SYSTEM_BUSYY -> appendMessage(tv, activity!!.getString(R.string.mohoc_system_busy))
            ConnectionState.MOHOC_FAILED_UNKNOWN -> appendMessage(tv, activity!!.getString(R.string.mohoc_faile_unknown))
            ConnectionState.CONNECTED -> appendMessage(tv, activity!!.getString(R.string.Mohoc_connected))
            ConnectionState.DISCONNECTED -> appendMessage(tv, "Disconnected")
            ConnectionState.SESSION_STARTED -> appendMessage(tv, "Session Started")
            ConnectionState.SESSION_STOPPED -> appendMessage(tv, "Session Stopped")
            ConnectionState.SETTINGS_RECEIVED -> appendMessage(tv, "Settings received..")
            ConnectionState.SETTING_VIEW_FINDER -> appendMessage(tv, "Setting view finder mode..")
            ConnectionState.SET_VIEW_FINDER_ERROR -> appendMessage(tv, "Failed to set View finder")
            ConnectionState.VIEW_FINDER_SET -> appendMessage(tv, "View Finder set OK")
            // Statistics produce no message.
            ConnectionState.SENDING_STATISTICS -> {
            }
            // The first STREAMING shows the button and sets connected. Every later STREAMING
            // schedules a restart and dismisses the dialog, since connected is never reset here.
            ConnectionState.STREAMING -> {
                appendMessage(tv, "Mohoc Ready to stream")
                if (connected) {
                    activity!!.viewModel.scheduleRestart()
                    dialog?.dismiss()
                } else {
                    btn.visibility = View.VISIBLE
                    connected = true
                }
            }
            ConnectionState.STARTING_SESSION -> appendMessage(tv, "Starting Session...")
            ConnectionState.KILLING_SESSION -> appendMessage(tv, "Stopping Session...")
        }
    }
}
