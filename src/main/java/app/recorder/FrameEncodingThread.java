/*
 * Takes the frame at the head of the processing thread's frameQueue and passes it to
 * deliverArchFrame, pacing the loop by the archiver fps in settings. The queue is only peeked, so
 * the same frame is delivered again on each pass until something else removes it. Frames without
 * NV21 data are spaced from the previous such delivery, while frames with NV21 data sleep out
 * whatever remains of the interval after that pass's work. Clearing running ends the loop, and an
 * interrupt during the second sleep leaves run through rethrow.
 */
package app.recorder;

import com.videosoft.android.encoder.model.VideoProcessingFrame;

import java.util.Date;

public final class FrameEncodingThread extends Thread {
   public final VideoProcessingThread processingThread;

   /**
    * Volatile so that another thread clearing the flag is seen here; it is checked again before
    * delivery, so a stop that happens during the first sleep skips that delivery.
    */
   public volatile boolean running = true;

   public FrameEncodingThread(VideoProcessingThread processingThread) {
      this.processingThread = processingThread;
   }

   @Override
   public final void run() {
      try {
         // Starting at 0 makes the first elapsed value huge, so the first frame without NV21 data
         // is delivered without waiting.
         long lastFrameTime = 0L;

         while (this.running) {
            long startTime = System.currentTimeMillis();
            byte[] nv21 = null;
            VideoProcessingFrame frame = (VideoProcessingFrame) this.processingThread.frameQueue.peek();

            if (this.running && frame != null) {
               // This catch also swallows an InterruptedException from the first sleep, so only
               // the second sleep can end the thread by interrupt.
               try {
                  // Frames without NV21 data are throttled to the archiver frame rate.
                  if (frame.getNv21ByteArray() == null) {
                     int fps = this.processingThread.settings.getArchiver_fps();
                     long now = (new Date()).getTime();
                     long elapsed = now - lastFrameTime;
                     long interval = 1000 / fps;
                     if (elapsed < interval) {
                        // With fps 25 the interval is 40 ms, and 15 ms elapsed sleeps 25 ms; the
                        // time is read again after sleeping so the next gap is counted from the
                        // wake-up.
                        Thread.sleep(interval - elapsed);
                        lastFrameTime = (new Date()).getTime();
                     } else {
                        lastFrameTime = now;
                     }
                  }

                  if (this.running) {
                     this.processingThread.deliverArchFrame(frame);
                  }
               } catch (Throwable ignored) {
               }
            }

            if (frame != null) {
               nv21 = frame.getNv21ByteArray();
            }

            if (nv21 != null && this.processingThread.settings.getArchiver_fps() > 0) {
               // Processing time counts toward the interval. With fps 30, 33 ms minus 20 ms of
               // work sleeps 13; an fps of 0 is not throttled.
               int interval = 1000 / this.processingThread.settings.getArchiver_fps();
               long elapsed = System.currentTimeMillis() - startTime;
               if (elapsed < interval) {
                  Thread.sleep(interval - elapsed);
               }
            }
         }
      } catch (InterruptedException e) {
         throw rethrow(e);
      }
   }

   // Rethrows the exception unchecked, since run() cannot declare it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased at run time, so the same exception object propagates without
      // wrapping; the declared return type lets callers write throw rethrow(e).
      throw (T) thrown;
   }
}
