/*
 * Drains decoded video frames from the MediaCodec in a DecoderState, releasing each output buffer
 * with rendering on, and posts TRUE to the owner's firstFrameData once the decoder starts
 * producing frames. It loops until VideoDecoder.stop sets stopped, noticing it within one dequeue
 * timeout. The first-frame signal is armed by a buffers-changed event and fired by the next
 * rendered frame whose timestamp differs from the one recorded when arming.
 */
package app.playback;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import android.media.MediaCodec;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.ResultKt;

public final class DrainOutputCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DecoderState state;

    public DrainOutputCoroutine(DecoderState decoderState, Continuation continuation) {
        super(2, continuation);
        state = decoderState;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DrainOutputCoroutine(state, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        DrainOutputCoroutine drainOutputCoroutine = (DrainOutputCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        drainOutputCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        DecoderState decoderState = state;
        // Re-arms the first-frame signal on every start, so each run reports its own first frame.
        decoderState.formatPending = true;
        MediaCodec.BufferInfo bufferInfo = decoderState.bufferInfo;
        MediaCodec mediaCodec = decoderState.decoder;
        try {
            // Drain decoded frames until the decoder is stopped
            while (!decoderState.stopped) {
                // Waits up to 500000 µs (half a second) per call, which bounds how long a stop()
                // takes to be seen.
                int outputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 500000L);
                if (outputIndex != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // -3 is MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED; every index >= 0 is a frame to render.
                        if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            // Only the first buffers-changed event after a start or stop arms the
                            // signal; later ones are ignored until formatPending is set again.
                            if (decoderState.formatPending) {
                                decoderState.renderPending = true;
                                decoderState.pendingPtsUs = bufferInfo.presentationTimeUs;
                                decoderState.formatPending = false;
                            }
                        } else if (outputIndex >= 0) {
                            mediaCodec.releaseOutputBuffer(outputIndex, true);
                            // Example: armed at pts 1000, a frame at 1000 posts nothing; the next
                            // at 1033 posts TRUE and disarms, so the value is posted once per
                            // arming.
                            if (decoderState.renderPending && decoderState.pendingPtsUs != bufferInfo.presentationTimeUs) {
                                decoderState.owner.comms.firstFrameData.postValue(Boolean.TRUE);
                                decoderState.renderPending = false;
                            }
                        }
                    }
                } else {
                    // The new format is read and discarded; the loop just continues.
                    mediaCodec.getOutputFormat();
                }
            }
        } catch (Exception e) {
            // Any codec exception ends the drain, and the coroutine completes with Unit.
            e.toString();
        }
        return Unit.INSTANCE;
    }
}
