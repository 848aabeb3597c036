/*
 * Shows connection progress in a dialog by appending one line per state to its text view and
 * toggling its buttons. Callers must set dialog and activity first: updateStatus returns silently
 * when dialog is null, and states that read string resources throw when activity is null.
 * connected is kept across calls, so the outcome of a ready state depends on earlier ones.
 */
package app.encoder2

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.videosoft.android.encoder.R
import com.videosoft.android.encoder.view.MainActivityEncoder

class MohocDialogs {
    @JvmField var dialog: Dialog? = null
    var connected = false
    var activity: MainActivityEncoder? = null

    companion object {
        @JvmStatic
        fun appendMessage(tv: TextView, msg: String) {
            tv.append("""$msg
""")
        }
    }

    /**
     * Views are looked up in the dialog's layout on every call; the layout must contain tv, btn
     * and btn_cancel.
     */
    fun updateStatus(mohocConnectionState: ConnectionState, message: String) {
        if (dialog == null) return
        val tv = dialog!!.findViewById<TextView>(R.id.tv)
        val btn = dialog!!.findViewById<View>(R.id.btn)
        val cancel = dialog!!.findViewById<View>(R.id.btn_cancel)
        when (mohocConnectionState) {
            // Hides the main button, shows cancel, and stops the back key and outside taps from
            // closing the dialog.
            ConnectionState.CONNECTING -> {
                btn.visibility = View.GONE
                cancel.visibility = View.VISIBLE
                appendMessage(tv, activity!!.getString(R.string.mohoc_connecting) + " to " + message)
                dialog?.setCancelable(false)
                dialog?.setCanceledOnTouchOutside(false)
            }
            // Failure states only append text; they leave the cancelable flags and button
            // visibility as CONNECTING set them.
            ConnectionState.CONNECTING_FAILED -> appendMessage(tv, activity!!.getString(R.string.Mohoc_Failed_to_Connect))
            ConnectionState.CONNECTING_FAILED_BUSY -> appendMessage(tv, activity!!.getString(R.string.mohoc_system_busy))
            ConnectionState.CONNECTING_FAILED_UNKNOWN -> appendMessage(tv, activity!!.getString(R.string.mohoc_faile_unknown))
            ConnectionState.CONNECTING_OK -> appendMessage(tv, activity!!.getString(R.string.Mohoc_connected))
            // These states use fixed English text rather than string resources, so they work
            // without activity.
            ConnectionState.DISCONNECTED -> appendMessage(tv, "Disconnected")
            ConnectionState.SESSIONSTARTED -> appendMessage(tv, "Session Started")
            ConnectionState.SESSIONSTOPPED -> appendMessage(tv, "Session Stopped")
            ConnectionState.SETTINGSRECEIVED -> appendMessage(tv, "Settings received..")
            ConnectionState.SETVIEWFINDERMODE -> appendMessage(tv, "Setting view finder mode..")
            ConnectionState.FAILEDSETVIEWFINDERMODE -> appendMessage(tv, "Failed to set View finder")
            ConnectionState.VIEWFINDERMODEOK -> appendMessage(tv, "View Finder set OK")
            // The first MOHOCREADY shows the button and sets connected. Every later MOHOCREADY
            // schedules a restart and dismisses the dialog, since connected is never reset here.
            ConnectionState.MOHOCREADY -> {
                appendMessage(tv, "Mohoc Ready to stream")
                if (connected) {
                    activity!!.viewModel.scheduleRestart()
                    dialog?.dismiss()
                } else {
                    btn.visibility = View.VISIBLE
                    connected = true
                }
            }
            ConnectionState.STARTSESSION -> appendMessage(tv, "Starting Session...")
            ConnectionState.STOPSESSION -> appendMessage(tv, "Stopping Session...")
        }
    }
}
