package app.encoder.connection

import kotlinx.coroutines.CoroutineScope
import java.io.File

/**
 * Runs once BackgroundWorker(1) has ended (its AAC went into the recordings' own muxer): deletes an
 * audioFile, if one is named, that never started or got no sample, and clears audioPending.
 */
class RecordingCoroutine(
    val started: Boolean,
    val model: EncoderConnection,
    val audioFile: String,
    val durationUs: Long
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val file = File(audioFile)
        if ((!started || durationUs <= 0) && file.exists()) {
            file.delete()
        }
        model.audioPending = false
    }
}
