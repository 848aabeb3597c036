/*
 * Holds the state a capture session shares with AudioReadLoop. This covers the AudioRecord, the
 * Opus encoder and its frame size, the stopped and saving flags checked on each loop pass, and the
 * EncoderState that receives frame copies for saving. release ends the session by setting the
 * flags that halt the read loop and the saving path, then frees the encoder and the recorder.
 */
package app.recording;

import com.theeasiestway.opus.Constants.Application;
import com.theeasiestway.opus.Constants.FrameSize;
import app.encoder.connection.EncoderConnection;
import app.recorder.BooleanStateRunnable;

import kotlin.jvm.internal.Intrinsics;

import android.media.AudioRecord;

import com.theeasiestway.opus.Opus;
import com.videosoft.android.combined.model.UICommunicationInterface;

public final class AudioRecorder {
   public final UICommunicationInterface callback;
   public final EncoderConnection model;
   public final EncoderState encoderState;
   public final BooleanStateRunnable pool;
   /**
    * opusEncoder and audioRecord are assigned outside this class and must be set before the loop
    * or release reads them, or an UninitializedPropertyAccessException is thrown.
    */
   public Opus opusEncoder;
   public final FrameSize pcmBuffer;
   public AudioRecord audioRecord;
   public int frameCount;
   public final Application opusApplication = Application.audio();
   public boolean saving;
   public boolean stopped;

   public AudioRecorder(UICommunicationInterface callBack, EncoderConnection em) {
      Intrinsics.checkNotNullParameter(callBack, "callBack");
      Intrinsics.checkNotNullParameter(em, "em");
      this.callback = callBack;
      this.model = em;
      this.encoderState = new EncoderState(this);
      this.pool = new BooleanStateRunnable(18);
      this.pcmBuffer = new FrameSize(960);
   }

   public final void release() {
      this.stopped = true;
      // The AAC worker (BackgroundWorker 1) ends too, stopping its codec.
      this.encoderState.paused = true;
      Opus encoder = this.opusEncoder;
      if (encoder != null) {
         encoder.encoderRelease();

         // Failures while stopping or releasing the AudioRecord are ignored once the encoder has
         // been released.
         try {
            AudioRecord record = this.audioRecord;
            if (record == null) {
               Intrinsics.throwUninitializedPropertyAccessException("audioRecord");
               throw null;
            }

            record.stop();
            record = this.audioRecord;
            if (record == null) {
               Intrinsics.throwUninitializedPropertyAccessException("audioRecord");
               throw null;
            }

            record.release();
         } catch (Exception e) {
         }

      } else {
         // Reached when the encoder was never set. The flags above are already set, so the loop
         // still stops.
         Intrinsics.throwUninitializedPropertyAccessException("opusEncoder");
         throw null;
      }
   }
}
