/*
 * Holds the mutable state of the saving path: a one-slot queue that AudioReadLoop fills with frame
 * copies, the codec and muxer with a track index starting at -1 and a MIME type starting empty,
 * and started and paused flags.
 */
package app.recording;

import kotlin.jvm.internal.Intrinsics;

import android.media.MediaCodec;
import android.media.MediaMuxer;

import java.util.concurrent.ArrayBlockingQueue;

public final class EncoderState {
   public final AudioRecorder caller;
   public final ArrayBlockingQueue queue;
   public String mimeType;
   public MediaCodec codec;
   public MediaMuxer muxer;
   public int trackIndex;
   public boolean started;
   public boolean paused;

   public EncoderState(AudioRecorder callback) {
      Intrinsics.checkNotNullParameter(callback, "callback");
      this.caller = callback;
      this.queue = new ArrayBlockingQueue<>(1);
      this.trackIndex = -1;
      this.mimeType = "";
   }
}
