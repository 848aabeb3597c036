/*
 * Feeds NAL units to a MediaCodec video decoder and tears it down. While ready is false, submitNal
 * caches each unit; on the first submit after that, the cache is flushed in arrival order before
 * the new unit, all under the instance lock. stop() marks the shared DecoderState stopped so the
 * drain coroutine exits, then stops and releases the codec.
 */
package app.playback;

import app.viewer.ViewerViewModel;

import android.media.MediaCodec;

import com.videosoft.android.viewer.model.NAL32DataBlock;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class VideoDecoder {
    public final ViewerViewModel comms;
    public MediaCodec codec;
    public DecoderState decoderState;
    public boolean ready;
    public final ArrayList nalCache;

    public VideoDecoder(ViewerViewModel viewerViewModel) {
        Intrinsics.checkNotNullParameter(viewerViewModel, "comms");
        this.comms = viewerViewModel;
        this.nalCache = new ArrayList();
    }

    public final synchronized void submitNal(byte[] nalData) {
        Intrinsics.checkNotNullParameter(nalData, "nal_data");
        if (!this.ready) {
            // Cached units get timestamp 0 and a render flag of true.
            this.nalCache.add(new NAL32DataBlock(nalData, 0L, true));
            return;
        }
        if (!this.nalCache.isEmpty()) {
            for (Object item : this.nalCache) {
                Intrinsics.checkNotNullExpressionValue(item, "nalCache");
                NAL32DataBlock block = (NAL32DataBlock) item;
                block.getRender_frame();
                queueInput(block.getNal_data32(), block.getTimeStamp());
            }
            this.nalCache.clear();
        }
        // Live units are always queued with presentation time 0.
        queueInput(nalData, 0L);
    }

    public final void queueInput(byte[] nalData, long presentationTimeUs) {
        MediaCodec mediaCodec = this.codec;
        // codec must be set before any call, or checkNotNull throws.
        Intrinsics.checkNotNull(mediaCodec);
        // Waits up to half a second for a free input buffer; on timeout the index is negative and
        // the unit is dropped without error.
        int inputIndex = mediaCodec.dequeueInputBuffer(500000L);
        if (inputIndex >= 0) {
            MediaCodec mediaCodec2 = this.codec;
            Intrinsics.checkNotNull(mediaCodec2);
            ByteBuffer inputBuffer = mediaCodec2.getInputBuffer(inputIndex);
            Intrinsics.checkNotNull(inputBuffer);
            ((Buffer) inputBuffer).clear();
            // ByteBuffer.put throws BufferOverflowException if the unit is larger than the
            // buffer's remaining capacity.
            inputBuffer.put(nalData);
            Intrinsics.checkNotNull(this.decoderState);
            MediaCodec mediaCodec3 = this.codec;
            Intrinsics.checkNotNull(mediaCodec3);
            mediaCodec3.queueInputBuffer(inputIndex, 0, nalData.length, presentationTimeUs, 0);
        }
    }

    public final synchronized void stop() {
        if (this.decoderState != null) {
            DecoderState decoderState = this.decoderState;
            Intrinsics.checkNotNull(decoderState);
            decoderState.stopped = true;
            // Resets the first-frame flags so a later run can report again.
            decoderState.formatPending = true;
            decoderState.renderPending = false;
        }
        if (this.codec != null) {
            // Cleared before the codec goes away, so later submitNal calls go back to caching.
            this.ready = false;
            MediaCodec mediaCodec = this.codec;
            if (mediaCodec != null) {
                try {
                    mediaCodec.stop();
                } catch (IllegalStateException e) {
                    e.toString();
                }
            }
            MediaCodec mediaCodec2 = this.codec;
            if (mediaCodec2 != null) {
                mediaCodec2.release();
            }
            this.codec = null;
        }
    }
}
