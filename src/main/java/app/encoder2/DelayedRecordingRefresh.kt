/*
 * Waits two seconds, then, only if the fragment still has an SOS request pending, sends an SOS
 * event for the encoder manager's fepuId.
 */
package app.encoder2

import com.videosoft.android.encoder.view.EncoderVideoRecordFragment
import kotlinx.coroutines.delay

suspend fun delayedRecordingRefresh(fragment: EncoderVideoRecordFragment) {
    delay(2000)
    if (fragment.isSosRequested) {
        val encoderManager = fragment.viewModel.encoderManager
        val fepuId = fragment.viewModel.encoderManager.fepuId
        fragment.viewModel.preferences.isRec()
        encoderManager.sendSosEvent(fepuId)
    }
}
