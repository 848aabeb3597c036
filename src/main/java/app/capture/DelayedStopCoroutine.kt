package app.capture

import com.videosoft.android.encoder.service.BackgroundService

import kotlinx.coroutines.delay

suspend fun delayedStop(service: BackgroundService) {
    delay(2000L)
    if (service.recordStopped) {
        val connection = service.connection()
        val fepuId = service.connection().fepuId
        service.recordingSession().isRec
        connection.sendSosEvent(fepuId)
    }
}
