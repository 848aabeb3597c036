/*
 * Wraps a coroutine body. invoke ignores its scope and runs delayedRecordingRefresh on the stored
 * fragment under the continuation it is given.
 */
package app.encoder2

import com.videosoft.android.encoder.view.EncoderVideoRecordFragment
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** The block EncoderStateReceiver launches when the SOS key goes down: delayedRecordingRefresh. */
class KeyHoldCoroutine(val fragment: EncoderVideoRecordFragment, completion: Continuation<*>?) :
    Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * Starts the body at once on the calling thread. It returns COROUTINE_SUSPENDED if the body
     * suspends, or the body's result if it does not.
     */
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? =
        suspend { delayedRecordingRefresh(fragment) }.startCoroutineUninterceptedOrReturn(continuation)
}
