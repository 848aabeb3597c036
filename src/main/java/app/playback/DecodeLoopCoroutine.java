/*
 * Runs the audio decode loop: it polls encoded packets from the shared PlaybackState input queue,
 * decodes each with the Opus decoder and appends each non-null PCM result to the output queue,
 * where PlaybackWriteCoroutine picks it up. The loop runs until PlaybackState.released becomes
 * true, yielding the thread whenever the input queue is empty. The paused and decoding flags
 * decide whether a polled packet is decoded, and create/invoke build a fresh instance bound to the
 * same state and run the body to its end.
 */
package app.playback;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import com.theeasiestway.opus.Opus;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ResultKt;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class DecodeLoopCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PlaybackState state;

    /**
     * The arity 2 matches the (scope, completion) pair that invoke receives.
     */
    public DecodeLoopCoroutine(PlaybackState playbackState, Continuation continuation) {
        super(2, continuation);
        state = playbackState;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DecodeLoopCoroutine(state, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // invokeSuspend is called directly and never returns a suspended marker, so the calling
        // thread stays inside the loop until release.
        DecodeLoopCoroutine decodeLoopCoroutine = (DecodeLoopCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        decodeLoopCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        while (true) {
            PlaybackState playbackState = state;
            // Checked once per pass, so release() ends the loop within one iteration.
            if (playbackState.released) {
                return Unit.INSTANCE;
            }
            boolean canDecode = true;
            ConcurrentLinkedQueue concurrentLinkedQueue = playbackState.inputQueue;
            try {
                if (!concurrentLinkedQueue.isEmpty()) {
                    // The write loop's priming step can clear this queue between isEmpty and poll,
                    // which is why a null packet just restarts the loop.
                    byte[] packet = (byte[]) concurrentLinkedQueue.poll();
                    if (packet == null) {
                        continue;
                    } else {
                        // A packet polled while paused or not decoding is discarded, not put back.
                        if (playbackState.paused) {
                            continue;
                        } else {
                            if (!playbackState.decoding) {
                                continue;
                            } else {
                                if (canDecode) {
                                    Opus opus = playbackState.decoder;
                                    if (opus == null) {
                                        // With no decoder set, this throw is caught below, so the
                                        // loop keeps polling and dropping packets until release.
                                        Intrinsics.throwUninitializedPropertyAccessException("opusDecoder");
                                        throw null;
                                    }
                                    byte[] pcm = opus.decode(packet, playbackState.packetBuffer);
                                    if (pcm != null) {
                                        playbackState.outputQueue.add(pcm);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Thread.yield();
                }
            } catch (Exception e) {
                e.toString();
            }
        }
    }
}
