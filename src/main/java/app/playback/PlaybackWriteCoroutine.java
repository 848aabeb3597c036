/*
 * Runs the audio output loop: it polls decoded PCM from the PlaybackState output queue and writes
 * it to the AudioTrack until released is set. The first PCM buffer that arrives while decoding and
 * not paused only primes playback, discarding both queues so output starts from fresh data. When
 * the queue is empty it sleeps briefly instead of spinning.
 */
package app.playback;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import android.media.AudioTrack;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.ResultKt;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class PlaybackWriteCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PlaybackState state;

    public PlaybackWriteCoroutine(PlaybackState playbackState, Continuation continuation) {
        super(2, continuation);
        state = playbackState;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new PlaybackWriteCoroutine(state, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The body runs to completion inside invoke, since it never suspends.
        PlaybackWriteCoroutine playbackWriteCoroutine = (PlaybackWriteCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        playbackWriteCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        while (true) {
            PlaybackState playbackState = state;
            if (playbackState.released) {
                return Unit.INSTANCE;
            }
            boolean canWrite = true;
            ConcurrentLinkedQueue concurrentLinkedQueue = playbackState.outputQueue;
            try {
                if (!concurrentLinkedQueue.isEmpty()) {
                    byte[] pcm = (byte[]) concurrentLinkedQueue.poll();
                    // PCM polled while paused or not decoding is dropped, not put back.
                    if (pcm != null && !playbackState.paused && playbackState.decoding && canWrite) {
                        if (playbackState.audioPrimed) {
                            AudioTrack audioTrack = playbackState.audioTrack;
                            // A null track, as left by release(), means the buffer is discarded.
                            if (audioTrack != null) {
                                audioTrack.write(pcm, 0, pcm.length);
                            }
                        } else {
                            // First packet: drop everything queued so far
                            playbackState.audioPrimed = true;
                            // Clearing the input queue too drops packets queued before priming, so
                            // the decode loop also restarts from new input.
                            playbackState.inputQueue.clear();
                            concurrentLinkedQueue.clear();
                        }
                    }
                } else {
                    int audioState = playbackState.audioState;
                    // With audioState 1 or 2 each empty poll sleeps 1 ms; other values use
                    // sleep(0), which returns almost at once.
                    if (audioState == 1 || audioState == 2) {
                        Thread.sleep(1L);
                    } else {
                        Thread.sleep(0L);
                    }
                }
            } catch (Exception e) {
                // An interrupted sleep or a write error is swallowed and the loop continues.
                e.toString();
            }
        }
    }
}
