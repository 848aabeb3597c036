/*
 * Two seconds after it starts, checks whether the service reports recording stopped; only then
 * does it call isRec on the recording session and send an SOS event with the connection's fepuId.
 */
package app.capture

import com.videosoft.android.encoder.service.BackgroundService

import kotlinx.coroutines.delay
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

suspend fun delayedStop(service: BackgroundService) {
    delay(2000L)
    if (service.recordStopped) {
        val connection = service.connection()
        val fepuId = service.connection().fepuId
        service.recordingSession().isRec()
        connection.sendSosEvent(fepuId)
    }
}

/** The block EventReceiver launches when the stem key goes down: delayedStop. */
class DelayedStopCoroutine(val service: BackgroundService, completion: Continuation<*>?) :
    Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * Starts delayedStop in the given continuation without dispatching, returning its result or
     * the suspension marker.
     */
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? =
        suspend { delayedStop(service) }.startCoroutineUninterceptedOrReturn(continuation)
}
