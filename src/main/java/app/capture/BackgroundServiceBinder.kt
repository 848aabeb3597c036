/*
 * Lets a bound client start and stop recording on the background service by flipping its running
 * flag under stateLock and posting a GoGoGo or StopStopStop message to the service's handler.
 * Starting also takes a partial wake lock, and stopping releases it. Both methods are synchronized
 * on the binder, so their calls do not interleave.
 */
package app.capture

import android.content.Context
import android.os.Binder
import android.os.Message
import android.os.PowerManager

import com.videosoft.android.encoder.service.BackgroundService

class BackgroundServiceBinder(val service: BackgroundService) : Binder() {

    @Synchronized
    fun startRecording() {
        // Set before the running check, so a start made while already running still records the
        // request.
        service.recordRequested = true
        synchronized(service.stateLock) {
            if (service.running)
                // This returns from startRecording itself, so a repeated start takes no second
                // wake lock.
                return
            service.running = true
            val handler = service.handler
            val message = Message()
            message.what = ServiceMessage.GoGoGo.ordinal
            message.arg1 = 0
            handler.sendMessage(message)
        }
        val wakeLock = service.getSystemService(
            Context.POWER_SERVICE).let{
            it as PowerManager
            it.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "Northwind:BackgroundService")
        }
        service.wakeLock = wakeLock
        wakeLock?.acquire()
    }

    @Synchronized
    fun stopRecording() {
        // The wake lock is released before the running check, so it is dropped even when nothing
        // is running.
        try {
            if (service.wakeLock?.isHeld == true)
                service.wakeLock!!.release()
            service.wakeLock = null
        } catch(e: Exception) {
            null
        }
        synchronized(service.stateLock) {
            if (service.running) {
                service.running = false
                val handler = this@BackgroundServiceBinder.service.handler
                val message = Message()
                message.what = ServiceMessage.StopStopStop.ordinal
                message.arg1 = 0
                handler.sendMessage(message)
                return
            }
        }
    }
}
