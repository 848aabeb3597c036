/*
 * Receives H.264 frames from a hardware VideoEncoder and routes them into queues for archiving.
 * startWithSettings reads the archiver settings, clamps the pre-record length to 0–10 seconds and,
 * if recordings are enabled, calls startRecording. That method sizes bufferQueue and recordQueue,
 * configures the encoder with itself as the callback and starts an EncodeThread. While not
 * archiving, onFrameEncoded keeps a rolling pre-record window in bufferQueue that begins at a key
 * frame. startArchiving moves that window into recordQueue and starts an ArchiveWriter, after
 * which frames go to recordQueue until stopArchiving. The scale and rotate helpers convert raw
 * frames through the native Archiver into reused work buffers.
 */
package app.recorder;

import android.content.Context;
import android.os.Build;

import app.encoder.EncodeThread;
import app.encoder.EncoderListener;
import app.encoder.VideoEncoder;
import app.encoder.connection.EncoderConnection;

import com.videosoft.android.encoder.model.EncoderSettings;
import com.videosoft.android.encoder.videoprocessing.Archiver;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.AbstractCollection;
import java.util.concurrent.ArrayBlockingQueue;

public final class StreamArchiver implements EncoderListener {

   public ArchiveWriter archiveThread;
   public VideoEncoder encoder;
   public String folderPrefix;
   public String recordingFolder;
   /**
    * Input dimensions come from startWithSettings and are what the encoder is configured with, not
    * the width and height passed to startRecording.
    */
   public int inputWidth;
   public int inputHeight;
   public int archiverFps;
   public int bitrateKbps;
   /**
    * Output size stays -1 until startRecording runs and is stamped on every packet put in
    * recordQueue.
    */
   public int outputWidth;
   public int outputHeight;
   public int frameRate;
   public boolean recording;
   /**
    * Byte limit, for example 2.5 MB becomes 2621440 bytes.
    */
   public long archiveMaxBytes;
   /**
    * Pre-record window of encoded packets, filled only while not archiving and preventBuffer is
    * set.
    */
   public ArrayBlockingQueue bufferQueue;
   public ArrayBlockingQueue recordQueue;
   public boolean preventBuffer;
   /**
    * Pre-record window in microseconds, compared against the encoder's presentation times.
    */
   public int preventBufferMicros;
   public byte[] sps;
   public byte[] pps;
   public byte[] rotateBuffer;
   public byte[] i420Buffer;
   public byte[] intermediateBuffer;
   public EncoderConnection callback;
   public int iFrameInterval = 0;
   public int cameraNumber;
   public boolean recordAudio;
   public final Context context;
   public static StreamArchiver instance;
   public static final Archiver.Companion archiver = new Archiver.Companion();
   public boolean started;
   public static long startTime;

   public StreamArchiver(Context context) {
      this.context = context;
      outputWidth = -1;
      outputHeight = -1;
      frameRate = -1;
      recordingFolder = "";
      folderPrefix = "";
   }

   /**
    * Does nothing if already started, so settings from a second call are ignored until
    * stopRecording.
    */
   public synchronized void startRecording(int width, int height, int bitrateKbps, int fps, float archiveMaxMB, String outputFolder, boolean preventBuffer, int preventBufferSeconds) {
      if(this.started) return;
      outputWidth = width;
      outputHeight = height;
      this.bitrateKbps = bitrateKbps;
      this.frameRate = fps;
      iFrameInterval = 2;
      archiveMaxBytes = (long)(archiveMaxMB * 1024 * 1024);
      recordingFolder = outputFolder;
      new File(outputFolder).mkdirs();
      this.preventBuffer = preventBuffer;
      preventBufferMicros = preventBufferSeconds * 1000000;
      // Both queues hold three seconds of frames plus the pre-record window; at 30 fps with 5
      // seconds that is 90 + 150 = 240 packets. offer drops frames once a queue is full.
      bufferQueue = new ArrayBlockingQueue(fps * 3 + preventBufferSeconds * fps);
      ArrayBlockingQueue arrayBlockingQueue = recordQueue = new ArrayBlockingQueue(fps * 3 + preventBufferSeconds * fps);
      arrayBlockingQueue.clear();
      ArrayBlockingQueue buffer = bufferQueue;
      Intrinsics.checkNotNull(buffer);
      buffer.clear();

      try {
         Thread.sleep(100L);
      } catch (Exception e) { }

      encoder = new VideoEncoder();
      encoder.configure(inputWidth, inputHeight, bitrateKbps, fps, iFrameInterval, false, "ARCHIVE_HWEncoder");
      VideoEncoder configured = this.encoder;
      Intrinsics.checkNotNull(configured);
      // Setting the callback routes encoded frames and parameter sets into this object's listener
      // methods.
      configured.callback = this;
      VideoEncoder current = this.encoder;
      Intrinsics.checkNotNull(current);
      // EncodeThread drains the encoder's frameQueue; started is set only after the thread is
      // running.
      new EncodeThread(current.frameQueue, current).start();
      this.started = true;
   }

   public synchronized void stopRecording() {
      if(!started) return;
      if(encoder != null) {
         VideoEncoder it = encoder;
         Intrinsics.checkNotNull(it);
         // The callback is detached before end of stream is signalled, so no further frames reach
         // onFrameEncoded.
         it.callback = null;
         VideoEncoder encoder = this.encoder;
         if(encoder != null) {
            encoder.signalEndOfStream();
         }
      }

      // Clearing started lets a later startRecording run again; the queues are left as they are.
      instance = null;
      started = false;
   }

   public byte[] scaleAndRotateI420(byte[] data, int inputWidth, int inputHeight, int outputWidth, int outputHeight, int rotation, ColorFormat colorSwapType) {
      // Size of a 4:2:0 frame: the full luma plane plus two chroma planes rounded up for odd
      // sizes. For 1280x720 this is 921600 + 640*360*2 = 1382400; for 5x3 it is 15 + 3*2*2 = 27.
      int len = (outputWidth+1)/2 * ((outputHeight+1)/2) * 2 + outputWidth * outputHeight;
      byte[] encodeBuffer = new byte[len];
      // i420Buffer is kept between calls while the size is unchanged; encodeBuffer is new each
      // call because it is returned to the caller.
      if(i420Buffer == null || len != i420Buffer.length) {
         i420Buffer = new byte[len];
      }

      // A rotate buffer sized to the input is kept only for 180 degrees; for any other rotation
      // null is passed to the native call.
      if(rotation == 180) {
         if(rotateBuffer == null || data.length != rotateBuffer.length) {
            rotateBuffer = new byte[data.length];
         }
      } else {
         if(rotateBuffer != null) {
            rotateBuffer = null;
         }
      }

      int ret;
      // I420 requests I420 output; any other format produces NV12.
      if(colorSwapType == ColorFormat.I420) {
         byte[] rotated = rotateBuffer;
         byte[] i420 = i420Buffer;
            Intrinsics.checkNotNull(i420);
            ret = archiver.I420ScaleAndRotate(data, rotated, i420, inputWidth, inputHeight, outputWidth, outputHeight, rotation, encodeBuffer);
      } else {
         byte[] rotated = rotateBuffer;
         byte[] i420 = i420Buffer;
            Intrinsics.checkNotNull(i420);
            ret = archiver.I420ToNV12ScaleAndRotate(data, rotated, i420, inputWidth, inputHeight, outputWidth, outputHeight, rotation, encodeBuffer);
      }

      // Any nonzero native result makes the method return null instead of a partly written frame.
      if(ret != 0) {
         encodeBuffer = null;
      }

      return encodeBuffer;
   }

   public byte[] rotateNv12(byte[] data, int inputWidth, int inputHeight, int outputWidth, int outputHeight, int rotation, ColorFormat colorFormat) {
      // The intermediate buffer is sized from the input dimensions, while the output buffer below
      // uses the output dimensions.
      int len = (inputWidth+1)/2 * ((inputHeight+1)/2) * 2 + inputWidth * inputHeight;
      if(intermediateBuffer == null || len != intermediateBuffer.length) {
         intermediateBuffer = new byte[len];
      }

      len = outputWidth * outputHeight;
      int outLen = (outputWidth+1)/2 * ((outputHeight+1)/2) * 2 + len;
      byte[] encodeBuffer = new byte[outLen];
      if(i420Buffer == null || outLen != i420Buffer.length) {
         i420Buffer = new byte[outLen];
      }

      int ret;
      // I420 converts to I420; any other format keeps NV12 with rotation. A nonzero result returns
      // null.
      if(colorFormat == ColorFormat.I420) {
         byte[] intermediate = intermediateBuffer;
         byte[] i420 = i420Buffer;
            Intrinsics.checkNotNull(i420);
            ret = archiver.NV12ToI420Rotate(data, intermediate, i420, inputWidth, inputHeight, outputWidth, outputHeight, rotation, encodeBuffer);
      } else {
         byte[] intermediate = intermediateBuffer;
         byte[] i420 = i420Buffer;
            Intrinsics.checkNotNull(i420);
            ret = archiver.NV12Rotate(data, intermediate, i420, inputWidth, inputHeight, outputWidth, outputHeight, rotation, encodeBuffer);
      }

      if(ret != 0) {
         encodeBuffer = null;
      }

      return encodeBuffer;
   }

   public byte[] rotateNv21(byte[] data, int inputWidth, int inputHeight, int outputWidth, int outputHeight, int rotation, ColorFormat colorSwapType) {
      int len = (inputWidth+1)/2 * ((inputHeight+1)/2) * 2 + inputWidth * inputHeight;
      if(intermediateBuffer == null || len != intermediateBuffer.length) {
         intermediateBuffer = new byte[len];
      }

      len = outputWidth * outputHeight;
      int outLen = (outputWidth+1)/2 * ((outputHeight+1)/2) * 2 + len;
      byte[] encodeBuffer = new byte[outLen];
      if(i420Buffer == null || outLen != i420Buffer.length) {
         i420Buffer = new byte[outLen];
      }

      int ret;
      // NV21 input becomes I420 when asked and NV12 otherwise; a nonzero native result returns
      // null.
      if(colorSwapType == ColorFormat.I420) {
         byte[] intermediate = intermediateBuffer;
         byte[] i420 = i420Buffer;
            Intrinsics.checkNotNull(i420);
            ret = archiver.NV21ToI420Rotate(data, intermediate, i420, inputWidth, inputHeight, outputWidth, outputHeight, rotation, encodeBuffer);
      } else {
         byte[] intermediate = intermediateBuffer;
         byte[] i420 = i420Buffer;
            Intrinsics.checkNotNull(i420);
            ret = archiver.NV21ToNV12Rotate(data, intermediate, i420, inputWidth, inputHeight, outputWidth, outputHeight, rotation, encodeBuffer);
      }

      if(ret != 0) {
         encodeBuffer = null;
      }

      return encodeBuffer;
   }

   public synchronized void startWithSettings(EncoderSettings settings, String outputFolder) {
      Intrinsics.checkNotNullParameter(settings, "settings");
      inputWidth = settings.getArchiver_width();
      inputHeight = settings.getArchiver_height();
      archiverFps = settings.getArchiver_fps();
      int bitrateKbps = settings.getArchiver_kbps();
      // archiveMaxsize is divided by 1000 to get MB, so 2500 becomes 2.5 MB and then 2621440 bytes
      // in startRecording.
      double archiveMaxMB = settings.getArchiveMaxsize() / 1000.0;
      recordAudio = settings.getRecordAudio();
      int preventBufferDuration = settings.getPreventBufferDuration();
      boolean preventBuffer = settings.getPreventBuffer();
      recordingFolder = settings.getRecdir();
      folderPrefix = settings.getFolderPrefix();
      // On API 29 and later the caller's folder replaces the configured recording directory.
      if(Build.VERSION.SDK_INT >= 29) {
         recordingFolder = outputFolder;
      }

      // Clamps the pre-record length to 0–10 seconds: 15 becomes 10 and -3 becomes 0.
      if(preventBufferDuration < 0) {
         preventBufferDuration = 0;
      }

      if(preventBufferDuration > 10) {
         preventBufferDuration = 10;
      }

      if(settings.getEnableRecordings()) {
         int width = inputWidth;
         int height = inputHeight;
         int fps = archiverFps;
         String folder = recordingFolder;
         settings.getH265();
         // startRecording creates the folder with mkdirs before any archiving.
         this.startRecording(width, height, bitrateKbps, fps, (float) archiveMaxMB, folder, preventBuffer, preventBufferDuration);
      }
   }

   @Override
   public void onFrameEncoded(byte[] frame, boolean isKeyframe, long presentationTime) {
      synchronized(this) {
         if (!this.started) {
            return;
         }

         // Buffering happens only while not archiving and only when preventBuffer is on; otherwise
         // frames outside an archive are discarded.
         if (!this.recording && this.preventBuffer) {
            int removeKeyframe = 1;
            int removeExpired = 1;

            // drop packets older than the pre-record window
            while (removeExpired != 0) {
               ArrayBlockingQueue pending = this.bufferQueue;
               Intrinsics.checkNotNull(pending);
               if (pending.size() <= 0) {
                  break;
               }

               ArrayBlockingQueue buffer = this.bufferQueue;
               Intrinsics.checkNotNull(buffer);
               EncodedPacket oldest = (EncodedPacket)buffer.peek();
               if (oldest.timestampUs < presentationTime - (long)this.preventBufferMicros) {
                  ArrayBlockingQueue bufferQueue = this.bufferQueue;
                  Intrinsics.checkNotNull(bufferQueue);
                  bufferQueue.remove();
                  continue;
               }

               removeExpired = 0;
            }

            // make the buffer start at a key frame
            while (removeKeyframe != 0) {
               ArrayBlockingQueue bufferQueue = this.bufferQueue;
               Intrinsics.checkNotNull(bufferQueue);
               if (bufferQueue.size() <= 0) {
                  break;
               }

               bufferQueue = this.bufferQueue;
               Intrinsics.checkNotNull(bufferQueue);
               EncodedPacket encodedPacket = (EncodedPacket)bufferQueue.peek();
               if (encodedPacket.type == PacketType.H264_NAL_I_FRAME) {
                  removeKeyframe = 0;
               } else {
                  bufferQueue = this.bufferQueue;
                  Intrinsics.checkNotNull(bufferQueue);
                  bufferQueue.remove();
               }
            }

            EncodedPacket encodedPacket = new EncodedPacket();
            encodedPacket.timestampUs = presentationTime;
            encodedPacket.data = frame;
            // Buffered packets carry zero dimensions, unlike those written directly to
            // recordQueue.
            encodedPacket.width = 0;
            encodedPacket.height = 0;
            encodedPacket.setType(isKeyframe ? PacketType.H264_NAL_I_FRAME : PacketType.H264_NAL);
            ArrayBlockingQueue bufferQueue = this.bufferQueue;
            Intrinsics.checkNotNull(bufferQueue);
            bufferQueue.offer(encodedPacket);
         }

         // While archiving, every frame goes to recordQueue for the ArchiveWriter.
         if (this.recording) {
            EncodedPacket encodedPacket = new EncodedPacket();
            encodedPacket.timestampUs = presentationTime;
            encodedPacket.data = frame;
            encodedPacket.width = this.outputWidth;
            encodedPacket.height = this.outputHeight;
            encodedPacket.setType(isKeyframe ? PacketType.H264_NAL_I_FRAME : PacketType.H264_NAL);
            ArrayBlockingQueue recordQueue = this.recordQueue;
            Intrinsics.checkNotNull(recordQueue);
            recordQueue.offer(encodedPacket);
         }
      }
   }

   /**
    * Keeps the latest SPS and PPS from the encoder.
    */
   @Override
   public void onSps(byte[] data) {
      Intrinsics.checkNotNull(data);
      sps = data;
   }

   @Override
   public void onPps(byte[] data) {
      Intrinsics.checkNotNull(data);
      pps = data;
   }

   @Override
   public void onError(String error) {
   }

   @Override
   public void onVps(byte[] data) {
      // A VPS is checked for null but not stored.
      Intrinsics.checkNotNull(data);
   }

   /**
    * callback and cameraNumber are stored even when this returns early. Nothing else happens unless
    * started and not yet recording.
    */
   public synchronized void startArchiving(int cameraNumber, EncoderConnection connection) {
      Intrinsics.checkNotNullParameter(connection, "archiverCalback");
      callback = connection;
      this.cameraNumber = cameraNumber;
      if (!started || recording) {
         return;
      }

      // Runs under the same lock as onFrameEncoded, so no frame can arrive between moving the
      // buffered window and setting recording.
      ArrayBlockingQueue arrayBlockingQueue = recordQueue;
      Intrinsics.checkNotNull(arrayBlockingQueue);
      arrayBlockingQueue.clear();
      AbstractCollection records = recordQueue;
      Intrinsics.checkNotNull(records);
      ArrayBlockingQueue buffered = bufferQueue;
      Intrinsics.checkNotNull(buffered);
      // The archive starts with the buffered pre-record frames in order, beginning at a key frame.
      records.addAll(buffered);
      buffered = bufferQueue;
      Intrinsics.checkNotNull(buffered);
      buffered.clear();
      archiveThread = new ArchiveWriter(this);
      // running is set before start() so the writer's loop runs from the beginning.
      archiveThread.running = true;
      ArchiveWriter archiveWriter = archiveThread;
      Intrinsics.checkNotNull(archiveWriter);
      archiveWriter.start();
      recording = true;
   }

   public void stopArchiving() {
      synchronized(this) {
         if(!this.started) {
            return;
         }

         if(!this.recording) {
            return;
         }

         ArchiveWriter writer = this.archiveThread;
         Intrinsics.checkNotNull(writer);
         // Tells the writer to stop; the loop below polls its finished flag every 100 ms.
         writer.running = false;

         // wait until the writer thread has finished
         while (true) {
            ArchiveWriter current = this.archiveThread;
            Intrinsics.checkNotNull(current);
            if (current.finished) {
               break;
            }

            try {
               Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
         }

         // Both queues are emptied before recording is cleared, so the next pre-record window
         // starts fresh.
         ArrayBlockingQueue queue = this.recordQueue;
         Intrinsics.checkNotNull(queue);
         queue.clear();
         queue = this.bufferQueue;
         Intrinsics.checkNotNull(queue);
         queue.clear();
         this.recording = false;
      }
   }

}
