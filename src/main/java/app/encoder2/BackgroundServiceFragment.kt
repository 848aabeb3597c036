/*
 * A base fragment for encoder screens that attaches to the host encoder activity when its view is
 * created and can start and bind a background service. onViewCreated takes the activity's view
 * model and clears its pendingCallback. startBackgroundService needs a live activity and, above
 * TIRAMISU, extended permissions; it then starts the service (foreground on O and later) and binds
 * through serviceConnection. viewCache is emptied whenever the view is destroyed.
 */
package app.encoder2

import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.view.View
import app.capture.NotificationHelper
import app.ui.FragmentHost
import app.util.hasExtendedPermissions
import com.videosoft.android.encoder.service.BackgroundService
import com.videosoft.android.encoder.view.MainActivityEncoder

@Suppress("DEPRECATION")
open class BackgroundServiceFragment : FragmentHost() {
    /**
     * Open so subclasses can supply their own connection; the default is built with this fragment
     * and type 2.
     */
    open val serviceConnection: ServiceConnection = FragmentServiceConnection(this, 2)
    val viewCache = LinkedHashMap<Any, Any>()

    /**
     * Assigned only in onViewCreated, so reading it or calling getEncoderViewModel earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: EncoderViewModel
    lateinit var encoderActivity: MainActivityEncoder

    fun getEncoderViewModel(): EncoderViewModel = viewModel

    fun startBackgroundService() {
        val activity = activity ?: return
        // Strictly greater than TIRAMISU, so on API 33 itself the permission check is skipped.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            if (!hasExtendedPermissions()) return
        }
        val intent = Intent(activity, BackgroundService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) NotificationHelper.startForegroundIntent(activity, intent) else activity.startService(intent)
        // Flags 0 means the bind does not create the service itself; it attaches to the instance
        // started just above.
        activity.bindService(Intent(activity, BackgroundService::class.java), serviceConnection, 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException if the fragment is hosted by any other activity.
        encoderActivity = activity as MainActivityEncoder
        encoderActivity.pendingCallback = null
        viewModel = encoderActivity.viewModel
    }

    override fun clearCache() {
        viewCache.clear()
    }
}
