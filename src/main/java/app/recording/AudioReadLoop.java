/*
 * Runs as a coroutine body that reads PCM audio from the recorder's AudioRecord into fixed
 * 1920-byte frames until the recorder's stopped flag is set. When saving is on and the encoder
 * state is not paused, a copy of each full frame goes to the encoder queue. The frame is then
 * Opus-encoded and passed to the callback when live audio is enabled. create and invoke give every
 * launch a fresh instance bound to the same AudioRecorder.
 */
package app.recording;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import android.media.AudioRecord;

import com.theeasiestway.opus.Opus;

import java.util.concurrent.TimeUnit;

public final class AudioReadLoop extends SuspendLambda implements Function2<Object, Object, Object> {
   public final AudioRecorder recorder;

   public AudioReadLoop(AudioRecorder recorder, Continuation continuation) {
      super(2, continuation);
      this.recorder = recorder;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      return new AudioReadLoop(this.recorder, continuation);
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      return ((AudioReadLoop)this.create(scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      kotlin.ResultKt.throwOnFailure(result);
      AudioRecorder recorder = this.recorder;

      try {
         byte[] frame = new byte[1920];
         int read = -1;

         while(!recorder.stopped) {
            int offset = 0;

            // Fill the whole frame before encoding it.
            for(int remaining = 1920; remaining > 0; remaining -= read) {
               AudioRecord audioRecord = recorder.audioRecord;
               if (audioRecord == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("audioRecord");
                  throw null;
               }

               read = audioRecord.read(frame, offset, remaining);
               // A negative read stops filling and leaves read negative, so the check below drops
               // this frame. Example: reads of 1000 then 920 bytes bring offset to 1920 and
               // remaining to 0.
               if (read < 0) {
                  break;
               }

               offset += read;
            }

            if (read >= 0) {
               if (recorder.saving) {
                  EncoderState encoderState = recorder.encoderState;
                  if (!encoderState.paused) {
                     // A copy is queued because the next read overwrites frame. The queue holds
                     // one frame, so a frame is dropped if the slot is still full after 100 ms.
                     encoderState.queue.offer(frame.clone(), 100L, TimeUnit.MILLISECONDS);
                  }
               }

               Opus opusEncoder = recorder.opusEncoder;
               if (opusEncoder == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("opusEncoder");
                  throw null;
               }

               byte[] encoded = opusEncoder.encode(frame, recorder.pcmBuffer);
               if (recorder.model.settings.getLiveAudio() && encoded != null) {
                  // The timestamp is in microseconds, derived from the millisecond clock, so it
                  // only has millisecond resolution.
                  recorder.callback.receivedAudioFrame(encoded, System.currentTimeMillis() * 1000L);
               }
            }
         }
      } catch (Exception e) {
         // Any exception, including an unset audioRecord or opusEncoder, ends the loop, and the
         // coroutine finishes with Unit.
         e.toString();
      }

      return Unit.INSTANCE;
   }
}
