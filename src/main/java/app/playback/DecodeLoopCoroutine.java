package app.playback;

import L0.Unit;

import W0.Function2;

import com.theeasiestway.opus.Opus;

import f1.CoroutineScope;

import O0.Continuation;

import P0.CoroutineSingletons;

import Q0.SuspendLambda;

import X0.Intrinsics;

import app.util.BitmapDecoder;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class DecodeLoopCoroutine extends SuspendLambda implements Function2 {
    public final PlaybackState state;

    public DecodeLoopCoroutine(PlaybackState playbackState, Continuation continuation) {
        super(continuation);
        state = playbackState;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DecodeLoopCoroutine(state, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        DecodeLoopCoroutine decodeLoopCoroutine = (DecodeLoopCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.a;
        decodeLoopCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        BitmapDecoder.throwOnFailure(result);
        while (true) {
            PlaybackState playbackState = state;
            // The released flag is the only exit; it is checked once per pass.
            if (playbackState.released) {
                return Unit.a;
            }
            boolean canDecode = true;
            ConcurrentLinkedQueue concurrentLinkedQueue = playbackState.inputQueue;
            try {
                // The empty check and poll are separate steps, so poll can still return null and
                // is handled below.
                if (!concurrentLinkedQueue.isEmpty()) {
                    byte[] packet = (byte[]) concurrentLinkedQueue.poll();
                    if (packet == null) {
                        continue;
                    } else {
                        // A packet polled while paused or not decoding is consumed and dropped,
                        // not put back.
                        if (playbackState.paused) {
                            continue;
                        } else {
                            if (!playbackState.decoding) {
                                continue;
                            } else {
                                if (canDecode) {
                                    Opus opus = playbackState.decoder;
                                    if (opus == null) {
                                        Intrinsics.l("opusDecoder");
                                        throw null;
                                    }
                                    // Decodes using packetBuffer; a null result queues nothing for
                                    // playback.
                                    byte[] pcm = opus.decode(packet, playbackState.packetBuffer);
                                    if (pcm != null) {
                                        playbackState.outputQueue.add(pcm);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // With no input the loop yields instead of blocking, so it keeps spinning
                    // until released.
                    Thread.yield();
                }
            } catch (Exception e) {
                e.toString();
            }
        }
    }
}
