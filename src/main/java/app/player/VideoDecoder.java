/*
 * Creates, configures and starts an AVC MediaCodec decoder in the constructor. It then feeds
 * compressed samples to the decoder through queueInput, while a CodecOutputThread drains the
 * decoded frames. Output goes to the given Surface, or as byte arrays to the listener when one is
 * set. queueInput and stop are synchronized on the decoder, so no sample is queued while the codec
 * is being stopped and released.
 */
package app.player;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class VideoDecoder {

    public MediaCodec codec = null;
    public MediaFormat outputFormat = null;
    public ByteBuffer[] inputBuffers = null;
    /**
     * Shared with the output thread, which passes it to dequeueOutputBuffer and reads offset and
     * size from it.
     */
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    public boolean started = false;
    public boolean stopped = false;
    /**
     * Zero until the first sample is queued. Only that sample gets the codec-config flag.
     */
    public int configSent = 0;

    public CodecOutputThread outputThread = null;
    public final VideoFrameListener listener;

    public VideoDecoder(final int width, final int height, final Surface surface, final VideoFrameListener listener) {

        new ArrayList<>();
        this.listener = listener;
        try {

            final MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(mediaFormat, surface, null, 0);
            codec.start();

            inputBuffers = codec.getInputBuffers();

            outputThread = new CodecOutputThread(this, codec);
            outputThread.running = true;
            outputThread.start();

            // Set only after every step succeeds. If any step throws, started stays false, and
            // queueInput and stop return at once.
            started = true;
        } catch (Throwable t) {
            t.toString();
            // A codec that failed to configure or start is released.
            if (codec != null) {
                codec.release();
            }
        }
    }

    public final synchronized void queueInput(final byte[] sampleData, final long presentationTimeUs) {
        if (!started) {
            return;
        }

        if (stopped) {
            return;
        }

        boolean queued = false;
        while (true) {
            if (codec == null || stopped || queued) {
                return;
            }
            int inputBufferIndex;
            try {
                inputBufferIndex = codec.dequeueInputBuffer(2000000);//get the index of the input buffer to process data
                // If no input buffer frees up within two seconds, the loop retries until one does.
                if (inputBufferIndex < 0) {
                    continue;
                }
            } catch (Throwable t) {
                // A codec in error throws on every dequeue: the sample is dropped.
                return;
            }

            try {
                inputBuffers[inputBufferIndex].clear();
                // A sample larger than the input buffer throws here. The catch drops the sample,
                // and queued still ends the loop.
                inputBuffers[inputBufferIndex].put(sampleData);

                if (configSent == 0) {
                    // The first buffer carries the codec configuration data
                    codec.queueInputBuffer(inputBufferIndex, 0, sampleData.length, presentationTimeUs, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                    configSent = 1;
                } else {
                    codec.queueInputBuffer(inputBufferIndex, 0, sampleData.length, presentationTimeUs, 0);
                }
            } catch (Throwable t) {
            }
            queued = true;
        }
    }

    public final synchronized void stop() {
        if (!started) {
            return;
        }

        if (stopped) {
            return;
        }

        // Set first so that the output thread's loop sees stopped and exits.
        stopped = true;

        outputThread.running = false;
        outputThread.interrupt();

        if (codec != null) {
            codec.stop();
            codec.release();

            // Cleared so that a later stop or queueInput call returns at once.
            started = false;
        }
    }
}
