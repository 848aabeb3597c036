package app.encoder.connection

import kotlinx.coroutines.CoroutineScope
import java.io.File

/**
 * Finishes the AAC file of a recording once BackgroundWorker(1) has closed its muxer: a recording
 * that never started or wrote no sample leaves no file behind. Clears the connection's audioPending.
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
