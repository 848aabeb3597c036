/*
 * Feeds frames to a VideoEncoder and sends its output to a connected viewer. queueFrame converts
 * each frame to the layout the current encoder accepts, records its wall-clock stamp in the
 * connection's pendingPackets queue and offers it to the encoder; onFrameEncoded may send audio
 * older than the next queued stamp, followed by the encoded frame. restartEncoder, run at
 * construction and on a "no cbr" error, runs a probe encoder to collect SPS and PPS, then starts
 * the live one with this object as callback. previewAndQueue draws a preview and passes frame
 * copies to a compression thread, while convertAndQueue feeds a recording encoder.
 */
package app.recorder;

import app.camera.CameraSwitcher;
import app.capture.TaskRunnable;
import app.encoder.EncodeThread;
import app.encoder.EncoderListener;
import app.encoder.VideoEncoder;
import app.encoder.connection.EncoderConnection;
import app.encoder.connection.PayloadType;
import app.encoder.connection.ThresholdPredicate;
import app.playback.ViewerSocket;

import app.image.BitmapDecoder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.os.Build;
import android.view.View;

import com.videosoft.android.encoder.model.AudioTimePacket;
import com.videosoft.android.encoder.model.EncoderSettings;
import com.videosoft.android.encoder.videoprocessing.Archiver;

import java.text.SimpleDateFormat;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Set as callback of the live encoder in restartEncoder, so the on* methods below run for that
 * encoder's output.
 */
public final class StreamEncoder implements EncoderListener {

    public final EncoderSettings settings;
    /**
     * Connection state used by other code as well: socket and ids, viewerConnected,
     * keyframeRequested, sendingAllowed, the stamp and audio queues and the SPS/PPS fields.
     */
    public final EncoderConnection session;
    /**
     * Not the same queue as session.pendingPackets; both helpers are only touched through
     * readCurrentTime, this one after a packet is handed to the compression thread, recyclePackets
     * after each frame sent.
     */
    public final UsbCameraEncoderHelper pendingPackets = new UsbCameraEncoderHelper(20);
    public final UsbCameraEncoderHelper recyclePackets = new UsbCameraEncoderHelper(20);
    /**
     * Null while stopped; its monitor guards the thread's running flag.
     */
    public RtspWorkerThread compressionThread;
    /**
     * Scratch buffers kept across frames and reallocated only when the needed length changes; the
     * scaleRotate methods share them, so calls on one instance must not overlap.
     */
    public byte[] rotateScratch;
    public byte[] nv12Scratch;
    public byte[] rotate180Scratch;
    public boolean useH265;
    /**
     * Volatile because other threads read it while restartEncoder replaces it with the probe and
     * then the live encoder.
     */
    public volatile VideoEncoder encoder;
    /**
     * Index of the next video frame sent; it is never reset, even by restartEncoder, and audio
     * always goes out with index 0.
     */
    public int frameIndex;

    public CameraSwitcher previewController;

    public StreamEncoder(EncoderSettings encoderSettings, EncoderConnection encoderConnection) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(encoderSettings, "settings");
        this.settings = encoderSettings;
        this.session = encoderConnection;
        new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        // Blocks until the probe encoder finishes or its wait runs out; see restartEncoder.
        this.restartEncoder();
        this.startCompressionThread();
    }

    @Override
    public final void onSps(byte[] data) {
        // Only the live encoder has this object as callback, so its SPS replaces the one copied
        // from the probe in restartEncoder.
        this.session.spsData = data;
    }

    @Override
    public final void onError(String s) {
        // Only the exact message "no cbr" turns CBR off in preferences, records it via
        // changeCBRSupported and rebuilds both encoders; restartEncoder reads checkCBR again when
        // choosing the encode mode. Any other message is shown to the user.
        if (s.equals("no cbr")) {
        this.session.preferences.changeCBR(false);
        this.session.preferences.changeCBRSupported();
        this.restartEncoder();
    } else this.session.callback.showTextMessage(s);
    }

    @Override
    public final void onFrameEncoded(byte[] encodedData, boolean keyFrame, long presentationTimeUs) {
        // Anything not flagged as a key frame goes out as PFRAME; the first key frame sets
        // sendingAllowed and nothing here clears it.
        PayloadType frameType = PayloadType.PFRAME;
        if (keyFrame) {
            frameType = PayloadType.IFRAME;
            if (!this.session.sendingAllowed) this.session.sendingAllowed = true;
        }

        PayloadType frameTypeForSending = frameType;
        EncoderConnection connection = this.session;
        // Holds the microsecond stamps queueFrame added, oldest first.
        ArrayBlockingQueue queue = connection.pendingPackets;
        Long matchedTimestamp;
        if (!queue.isEmpty()) {
            // Drops the entries this predicate selects; afterwards only a head equal to this
            // frame's time counts as a match.
            ThresholdPredicate predicate = new ThresholdPredicate(presentationTimeUs);
            queue.removeIf(predicate);
            Long headTimestamp = (Long) queue.peek();
            // Example, with both entries kept by removeIf: queue [100, 133] and time 100 leave
            // [133] and a bound of 133; queue [133] with time 100 gives null and no audio. The
            // comparison unboxes, so values are compared, not Long identity.
            if (headTimestamp == null || headTimestamp != presentationTimeUs) {
                matchedTimestamp = null;
            } else {
                queue.remove();
                matchedTimestamp = (Long) queue.peek();
            }
        } else {
            // An empty queue makes peek return null, so no audio is sent.
            matchedTimestamp = (Long) queue.peek();
        }

        // Send audio packets before sending a video frame.
        if (matchedTimestamp != null) {
            // Audio stamped strictly below the next queued frame's stamp goes out before this
            // video frame.
            long videoTimestampCopy = matchedTimestamp;

            EncoderConnection audioConnection = this.session;
            // Held for the whole drain so the peek, check and remove steps on audioPackets do not
            // interleave with other holders of queueLock.
            synchronized (audioConnection.queueLock) {
                while (true) {
                    AudioTimePacket packet;
                    try {
                        if (false) throw new InterruptedException();
                        packet = (AudioTimePacket) audioConnection.audioPackets.peek();
                    } catch (InterruptedException e) {
                        packet = null;
                    }
                    // Stops at the first packet at or past the bound; packets behind it wait even
                    // if they are older.
                    if (packet == null || packet.getTime() >= videoTimestampCopy) break;
                    // Removed even when no viewer is connected, so audio older than the bound is
                    // discarded.
                    if (!audioConnection.audioPackets.isEmpty()) audioConnection.audioPackets.remove();
                    if (audioConnection.viewerConnected) {
                        ViewerSocket socket = audioConnection.socket;
                        // fepuId must parse as a decimal int, or NumberFormatException ends this
                        // callback before the video frame is sent.
                        int startByte = Integer.parseInt(audioConnection.fepuId);
                        EncoderConnection.sendFrame(socket, startByte, audioConnection.streamId, 0, packet.getData(), PayloadType.AUDIO);
                    }
                }
            }
        }

        // Send a video frame.
        ViewerSocket socket = this.session.socket;
        // A missing socket throws NullPointerException here, before frameIndex advances.
        kotlin.jvm.internal.Intrinsics.checkNotNull(socket);
        // The index sent is the value before the increment, so the first frame goes out as 0, the
        // next as 1.
        EncoderConnection.sendFrame(socket, Integer.parseInt(this.session.fepuId), this.session.streamId, this.frameIndex++, encodedData, frameTypeForSending);

        // Runs only after a successful send, once per encoded frame.
        this.recyclePackets.readCurrentTime();
    }

    @Override
    public final void onPps(byte[] data) {
        this.session.ppsData = data;
    }

    @Override
    public final void onVps(byte[] data) {
        this.session.getClass();
    }

    public final void startCompressionThread() {
        EncoderConnection vm;
        // A second call while a thread exists does nothing.
        if (this.compressionThread == null) {
            vm = this.session;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(vm, "vm");
            RtspWorkerThread thread = new RtspWorkerThread();
            thread.payload = this;
            kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(RtspWorkerThread.class).getSimpleName();
            // Single slot: previewAndQueue's non-waiting offer fails while a packet is still
            // pending, so at most one frame waits.
            thread.target = new ArrayBlockingQueue<Object>(1);
            thread.setName("CompressionThread");
            this.compressionThread = thread;
            // running is set under the thread's monitor before start, the same lock
            // previewAndQueue reads it under, so the thread begins already marked running.
            synchronized (thread) {
                thread.running = true;
            }
            Thread compressionThread = this.compressionThread;
            kotlin.jvm.internal.Intrinsics.checkNotNull(compressionThread);
            compressionThread.start();
        }
    }

    public final void stopCompressionThread() {
        RtspWorkerThread workerThread = this.compressionThread;
        if (workerThread != null) {
            // With running cleared under the monitor, previewAndQueue queues nothing more;
            // interrupt then breaks any interruptible wait the thread is in.
            synchronized (workerThread) {
                workerThread.running = false;
            }
            Thread compressionThread = this.compressionThread;
            kotlin.jvm.internal.Intrinsics.checkNotNull(compressionThread);
            compressionThread.interrupt();
            // Clearing the field lets startCompressionThread create a new thread later; the
            // stopped one is not joined.
            this.compressionThread = null;
        }
    }

    /**
     * Does nothing unless a viewer is connected. Converts the frame to the encoder's layout at the
     * configured size, stamps it, records the stamp for onFrameEncoded and offers it to the
     * encoder, waiting at most 100 ms.
     */
    public final void queueFrame(byte[] data, ColorFormat colorFormat, int width, int height, int rotation) throws InterruptedException {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(colorFormat, "frame_type");
        if (this.session.viewerConnected) {
            // Read and cleared together, so a request applies to at most one frame and is cleared
            // even when this frame goes no further.
            boolean wasKeyFrameRequested = this.session.keyframeRequested;
            this.session.keyframeRequested = false;

            // Read once so the conversion and the offer use the same encoder even if
            // restartEncoder swaps the field meanwhile.
            VideoEncoder videoEncoder = this.encoder;
            // None while restartEncoder replaces it: the frame is skipped.
            if (videoEncoder == null) return;
            kotlin.jvm.internal.Intrinsics.checkNotNull(videoEncoder);
            ColorFormat currentColorFormat;
            int codecFormat = videoEncoder.colorFormat;
            // Only the three semi-planar codec formats give NV12; planar formats and any other
            // value fall back to I420.
            if (codecFormat != CodecCapabilities.COLOR_FormatYUV420Planar && codecFormat != CodecCapabilities.COLOR_FormatYUV420PackedPlanar
                    && (codecFormat == CodecCapabilities.COLOR_FormatYUV420SemiPlanar || codecFormat == CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar || codecFormat == CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar)) {
                currentColorFormat = ColorFormat.NV12;
            } else {
                currentColorFormat = ColorFormat.I420;
            }

            kotlin.jvm.internal.Intrinsics.checkNotNull(currentColorFormat);
            byte[] scaled;
            try {
                EncoderSettings currentSettings = this.settings;
                if (colorFormat == ColorFormat.NV21) {
                    kotlin.jvm.internal.Intrinsics.checkNotNull(data);
                    // The output size is the configured settings size, not the input's: a 1280x720
                    // input with settings of 640x360 yields a 640x360 frame.
                    scaled = this.scaleRotateNv21(data, width, height, currentSettings.getWidth(), currentSettings.getHeight(), rotation, currentColorFormat);
                } else if (colorFormat == ColorFormat.NV12) {
                    kotlin.jvm.internal.Intrinsics.checkNotNull(data);
                    scaled = this.scaleRotateNv12(data, width, height, currentSettings.getWidth(), currentSettings.getHeight(), rotation, currentColorFormat);
                } else {
                    kotlin.jvm.internal.Intrinsics.checkNotNull(data);
                    scaled = this.scaleRotateI420(data, width, height, currentSettings.getWidth(), currentSettings.getHeight(), rotation, currentColorFormat);
                }

                if (scaled == null) return;
            } catch (Exception e) {
                // Conversion failed: the frame is skipped, as for a non-zero result above; its
                // input bytes are not in the encoder's layout and size.
                e.toString();
                return;
            }

            EncodedPacket packet = new EncodedPacket();
            // Wall-clock milliseconds times 1000: microsecond units at millisecond precision, so 5
            // ms becomes 5000.
            packet.timestampUs = System.currentTimeMillis() * 1000L;
            // currentColorFormat is only NV12 or I420, so only those two mappings can match here.
            if (currentColorFormat == ColorFormat.NV21) packet.setType(PacketType.YUV_VIDEO_NV21);
            if (currentColorFormat == ColorFormat.NV12) packet.setType(PacketType.YUV_VIDEO_NV12);
            if (currentColorFormat == ColorFormat.I420) packet.setType(PacketType.YUV_VIDEO_I420);
            if (currentColorFormat == ColorFormat.YV12) packet.setType(PacketType.YUV_VIDEO_YV12);
            if (currentColorFormat == ColorFormat.RGB) packet.setType(PacketType.RGB);
            if (currentColorFormat == ColorFormat.RGBA) packet.setType(PacketType.RGBA);
            if (currentColorFormat == ColorFormat.YUYV) packet.setType(PacketType.YUV_VIDEO_YUYV);
            packet.data = scaled;

            long timestampUs = packet.timestampUs;
            // The same stamp goes into the connection's queue so onFrameEncoded can pair the
            // encoded output with audio.
            ArrayBlockingQueue queue = this.session.pendingPackets;
            try {
                // add throws IllegalStateException on a full bounded queue; then every older stamp
                // is discarded and only this one is kept.
                queue.add(timestampUs);
            } catch (Exception e) {
                queue.clear();
                queue.add(timestampUs);
            }
            System.currentTimeMillis();

            // The encoder whose colour format the frame was converted for.
            VideoEncoder info = videoEncoder;
            kotlin.jvm.internal.Intrinsics.checkNotNull(info);
            // If the encoder is not running the frame is discarded, while its stamp remains in the
            // connection's queue.
            if (info.running) {
                if (wasKeyFrameRequested) {
                    // Set before the offer, so the flag is already raised when this frame enters
                    // the queue.
                    info.keyFrameRequested = true;
                }
                // Waits up to 100 ms for space; if the queue is still full, offer returns false
                // and the frame is dropped while its stamp stays queued. Interruption surfaces as
                // InterruptedException.
                info.frameQueue.offer(packet, 100L, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Returns a new buffer in the target layout at the scaled size, or null when the native call
     * reports a non-zero result.
     */
    public final byte[] scaleRotateI420(byte[] data, int inputWidth, int inputHeight, int scaledWidth, int scaledHeight, int angle, ColorFormat colorFormat) {
        Archiver.Companion companion = StreamArchiver.archiver;

        // One full luma plane plus two chroma planes of half width and half height, rounded up:
        // 640x480 needs 307200 + 2*320*240 = 460800 bytes, 641x481 needs 308321 + 2*321*241 =
        // 463043.
        byte[] output = new byte[((scaledWidth + 1) / 2 * ((scaledHeight + 1) / 2) * 2) + (scaledWidth * scaledHeight)];
        // rotateScratch always matches the output length, so a change of output size reallocates
        // it.
        if (this.rotateScratch == null || this.rotateScratch.length != output.length) this.rotateScratch = new byte[output.length];

        // A 180-degree turn also gets an input-sized buffer; for any other angle the field is set
        // to null, so the native call receives null there.
        if (angle == 180) {
            if (this.rotate180Scratch == null || this.rotate180Scratch.length != data.length) {
                this.rotate180Scratch = new byte[data.length];
            }
        } else if (this.rotate180Scratch != null) this.rotate180Scratch = null;

        boolean performed;
        // colorFormat names the target layout: I420 keeps planar output, any other value converts
        // to NV12.
        if (colorFormat == ColorFormat.I420) {
            performed = (companion.I420ScaleAndRotate(data, this.rotate180Scratch, this.rotateScratch, inputWidth, inputHeight, scaledWidth, scaledHeight, angle, output) == 0);
        } else {
            performed = (companion.I420ToNV12ScaleAndRotate(data, this.rotate180Scratch, this.rotateScratch, inputWidth, inputHeight, scaledWidth, scaledHeight, angle, output) == 0);
        }
        // Zero from the native call means success.
        if (performed) return output;
        return null;
    }

    /**
     * Same contract as scaleRotateI420, for semi-planar NV12 input.
     */
    public final byte[] scaleRotateNv12(byte[] data, int inputWidth, int inputHeight, int scaledWidth, int scaledHeight, int angle, ColorFormat colorFormat) {
        byte[] output;
        Archiver.Companion archiver = StreamArchiver.archiver;
        // nv12Scratch is sized for a semi-planar frame of the input size: 1280x720 gives 921600 +
        // 2*360*640 = 1382400 bytes.
        int inputLength =  (inputWidth * inputHeight) + (2 * ((inputHeight + 1) / 2) * ((inputWidth + 1) / 2));
        if (this.nv12Scratch == null || this.nv12Scratch.length != inputLength) this.nv12Scratch = new byte[inputLength];

        int lumaSize = scaledWidth * scaledHeight;
        int chromaWidth = (scaledWidth + 1) / 2;
        // The output uses the same size formula applied to the scaled dimensions.
        output = new byte[lumaSize + (2 * ((scaledHeight + 1) / 2) * chromaWidth)];
        if (this.rotateScratch == null || this.rotateScratch.length != output.length) this.rotateScratch = new byte[output.length];

        boolean performed;
        // An I420 target goes through NV12ToI420Rotate; any other target stays NV12 via
        // NV12Rotate. Both receive the same two scratch buffers.
        if (colorFormat == ColorFormat.I420) {
            performed = (archiver.NV12ToI420Rotate(data, this.nv12Scratch, this.rotateScratch, inputWidth, inputHeight, scaledWidth, scaledHeight, angle, output) == 0);
        } else {
            performed = archiver.NV12Rotate(data, this.nv12Scratch, this.rotateScratch, inputWidth, inputHeight, scaledWidth, scaledHeight, angle, output) == 0;
        }
        if (performed) return output;
        return null;
    }

    public final byte[] scaleRotateNv21(byte[] data, int inputWidth, int inputHeight, int scaledWidth, int scaledHeight, int angle, ColorFormat colorFormat) {
        byte[] output;
        Archiver.Companion archiver = StreamArchiver.archiver;

        // Shares nv12Scratch and rotateScratch with scaleRotateNv12, so NV12 and NV21 input of
        // equal size reuse them without reallocation.
        int inputLength = (inputWidth * inputHeight) + (2 * ((inputHeight + 1) / 2) * ((inputWidth + 1) / 2));
        if (this.nv12Scratch == null || this.nv12Scratch.length != inputLength) this.nv12Scratch = new byte[inputLength];

        int lumaSize = scaledWidth * scaledHeight;
        int chromaWidth = (scaledWidth + 1) / 2;
        output = new byte[lumaSize + (2 * ((scaledHeight + 1) / 2) * chromaWidth)];
        if (this.rotateScratch == null || this.rotateScratch.length != output.length) this.rotateScratch = new byte[output.length];

        boolean performed;
        // NV21 is not kept as is: the target is I420 or, for any other value, NV12.
        if (colorFormat == ColorFormat.I420) {
            performed = (archiver.NV21ToI420Rotate(data, this.nv12Scratch, this.rotateScratch, inputWidth, inputHeight, scaledWidth, scaledHeight, angle, output) == 0);
        } else {
            performed = (archiver.NV21ToNV12Rotate(data, this.nv12Scratch, this.rotateScratch, inputWidth, inputHeight, scaledWidth, scaledHeight, angle, output) == 0);
        }
        if (performed) return output;
        return null;
    }

    /**
     * Runs a probe encoder to completion to collect SPS and PPS, then replaces it with a live
     * encoder whose callback is this object. Blocks the calling thread throughout.
     */
    public final void restartEncoder() {
        int fps = this.settings.getFps();
        int keyFrameInterval;
        // One specific manufacturer string gets 5, every other device 1800; the value is passed to
        // configure as the key-frame interval for both encoders.
        if ("A-gold".equals(Build.MANUFACTURER)) {
            keyFrameInterval = 5;
        } else {
            keyFrameInterval = 1800;
        }

        // Read once per restart and reused for both encoders.
        this.useH265 = this.settings.getH265();

        int width = this.settings.getWidth();
        int height = this.settings.getHeight();
        int kbps = this.settings.getKbps();
        boolean h265 = this.useH265;

        // A previous encoder is told to end its stream but is not waited for before being
        // replaced.
        if (this.encoder != null) {
            VideoEncoder encoder = this.encoder;
            kotlin.jvm.internal.Intrinsics.checkNotNull(encoder);
            encoder.signalEndOfStream();
        }

        this.encoder = new VideoEncoder();

        VideoEncoder encoder = this.encoder;
        kotlin.jvm.internal.Intrinsics.checkNotNull(encoder);
        encoder.configure(width, height, kbps, fps, keyFrameInterval, h265, "STREAM_HWEncoder");
        // With no callback the probe cannot report to this object, so its frames never reach the
        // viewer.
        encoder.callback = null;

        VideoEncoder encoder2 = this.encoder;
        kotlin.jvm.internal.Intrinsics.checkNotNull(encoder2);
        // The EncodeThread gets the probe's frameQueue and the probe itself; it must be started
        // before priming and ending the stream.
        Thread probeThread = new EncodeThread(encoder2.frameQueue, encoder2);
        probeThread.start();

        if (!this.useH265) {
            VideoEncoder encoder3 = this.encoder;
            kotlin.jvm.internal.Intrinsics.checkNotNull(encoder3);
            encoder3.primeFrameQueue();
        } else {
            VideoEncoder encoder3 = this.encoder;
            kotlin.jvm.internal.Intrinsics.checkNotNull(encoder3);
            encoder3.primeFrameQueue();
        }

        // Finish primary stream
        VideoEncoder encoder4 = this.encoder;
        kotlin.jvm.internal.Intrinsics.checkNotNull(encoder4);
        encoder4.signalEndOfStream();

        VideoEncoder encoder5 = this.encoder;
        kotlin.jvm.internal.Intrinsics.checkNotNull(encoder5);
        int iterationCount = 0;
        // Polls every 50 ms while the probe runs, giving up after 10000 polls, about 500 s. At
        // poll 100, about 5 s in, an END_OF_QUEUE packet is offered as a further stop signal.
        // Interrupted sleeps and other throwables are swallowed and the loop goes on.
        while (encoder5.running && iterationCount < 10000) {
            try {
                Thread.sleep(50L);
                iterationCount++;
                if (iterationCount == 100) {
                    EncodedPacket packet = new EncodedPacket();
                    packet.setType(PacketType.END_OF_QUEUE);
                    encoder5.frameQueue.offer(packet, 100L, TimeUnit.MILLISECONDS);
                }
            } catch (Throwable e) {
            }
        }

        EncoderConnection context = this.session;

        if (this.useH265) {
            kotlin.jvm.internal.Intrinsics.checkNotNull(this.encoder);
            context.getClass();
        }

        VideoEncoder encoder6 = this.encoder;
        kotlin.jvm.internal.Intrinsics.checkNotNull(encoder6);
        // The session's SPS and PPS are taken from the probe whether or not it stopped in time;
        // onSps and onPps from the live encoder can later replace them.
        context.spsData = encoder6.sps;
        VideoEncoder encoder7 = this.encoder;
        kotlin.jvm.internal.Intrinsics.checkNotNull(encoder7);
        context.ppsData = encoder7.pps;
        this.encoder = null;

        // Start primary stream again
        int fps2 = this.settings.getFps();
        this.encoder = new VideoEncoder();

        VideoEncoder encoder8 = this.encoder;
        kotlin.jvm.internal.Intrinsics.checkNotNull(encoder8);

        encoder8.configure(this.settings.getWidth(), this.settings.getHeight(), this.settings.getKbps(), fps2, keyFrameInterval, this.useH265, "STREAM_HWEncoder");
        // From here on this object receives the live encoder's callbacks.
        encoder8.callback = this;

        // useCbr is set after the thread is created but before it starts; Thread.start makes that
        // write visible to the new thread.
        if (context.preferences.checkCBR()) {
            VideoEncoder encoder9 = this.encoder;
            kotlin.jvm.internal.Intrinsics.checkNotNull(encoder9);
            Thread cbrThread = new EncodeThread(encoder9.frameQueue, encoder9);
            encoder9.useCbr = true;
            cbrThread.start();
        } else {
            VideoEncoder encoder11 = this.encoder;
            kotlin.jvm.internal.Intrinsics.checkNotNull(encoder11);
            Thread encodeThread = new EncodeThread(encoder11.frameQueue, encoder11);
            encodeThread.start();
        }
    }

    /**
     * Feeds the recording encoder of the StreamArchiver instance for these settings, apart from
     * the viewer stream.
     */
    public final void convertAndQueue(int inputWidth, int inputHeight, int rotation, long timestampMs, ColorFormat inputFormat, byte[] inputData) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(inputFormat, "frame_type");

        StreamArchiver recordingSession = StreamArchiver.archiver.getInstance(this.settings, this.session.context);
        // Milliseconds to microseconds: 1500 ms becomes 1500000 us.
        long presentationTimeUs = 1000L * timestampMs;

        // The archiver's monitor is held through conversion and the offer of up to 100 ms, so
        // concurrent calls with the same archiver run one at a time.
        synchronized (recordingSession) {
            try {
                // Frames are ignored until the archiver reports started.
                if (recordingSession.started) {
                    // The output size comes from the archiver's inputWidth and inputHeight, not
                    // from this object's settings.
                    int outputWidth = recordingSession.inputWidth;
                    int outputHeight = recordingSession.inputHeight;

                    ColorFormat outputFormat = ColorFormat.UNKNOWN;

                    VideoEncoder videoEncoder = recordingSession.encoder;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(videoEncoder);
                    int codecFormat = videoEncoder.colorFormat;
                    // Same rule as in queueFrame: only the three semi-planar formats give NV12.
                    if (codecFormat == CodecCapabilities.COLOR_FormatYUV420Planar || codecFormat == CodecCapabilities.COLOR_FormatYUV420PackedPlanar
                            || (codecFormat != CodecCapabilities.COLOR_FormatYUV420SemiPlanar && codecFormat != CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar && codecFormat != CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar)) {
                        outputFormat = ColorFormat.I420;
                    } else {
                        outputFormat = ColorFormat.NV12;
                    }

                    byte[] outputData;
                    if (inputFormat == ColorFormat.NV21) {
                        outputData = recordingSession.rotateNv21(inputData, inputWidth, inputHeight, outputWidth, outputHeight, rotation, outputFormat);
                    } else if (inputFormat == ColorFormat.NV12) {
                        outputData = recordingSession.rotateNv12(inputData, inputWidth, inputHeight, outputWidth, outputHeight, rotation, outputFormat);
                    } else {
                        outputData = recordingSession.scaleAndRotateI420(inputData, inputWidth, inputHeight, outputWidth, outputHeight, rotation, outputFormat);
                    }

                    // A failed conversion returns null and the frame is dropped without notice.
                    if (outputData != null) {
                        EncodedPacket packet = new EncodedPacket();
                        packet.timestampUs = presentationTimeUs;
                        packet.data = outputData;
                        packet.width = outputWidth;
                        packet.height = outputHeight;

                        // outputFormat is I420 or NV12 here, so the packet always gets one of
                        // those two types.
                        if (outputFormat == ColorFormat.NV21) packet.setType(PacketType.YUV_VIDEO_NV21);
                        if (outputFormat == ColorFormat.NV12) packet.setType(PacketType.YUV_VIDEO_NV12);
                        if (outputFormat == ColorFormat.I420) packet.setType(PacketType.YUV_VIDEO_I420);
                        if (outputFormat == ColorFormat.YV12) packet.setType(PacketType.YUV_VIDEO_YV12);

                        VideoEncoder encoder2 = recordingSession.encoder;
                        kotlin.jvm.internal.Intrinsics.checkNotNull(encoder2);

                        // Offered only while the recording encoder runs, waiting up to 100 ms; if
                        // its queue stays full, the frame is dropped.
                        if (encoder2.running) {
                            encoder2.frameQueue.offer(packet, 100L, TimeUnit.MILLISECONDS);
                        }
                    }
                }
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Updates the on-screen preview from a frame, then hands an independent copy to the
     * compression thread when a viewer is connected.
     */
    public final void previewAndQueue(int width, int height, int rotation, long timestampUs, ColorFormat inputFormat, boolean shouldPreview, byte[] data) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(inputFormat, "frame_type");

        CameraSwitcher cameraSwitcher = this.previewController;
        if (cameraSwitcher != null) {
            // Visibility is switched only while the preview is not yet visible: shouldPreview
            // shows previewView and hides the content view, otherwise the reverse.
            if (!cameraSwitcher.getActiveController().isPreviewVisible()) {
                View visibilityOn;
                View view = cameraSwitcher.getActiveController().previewView;
                if (shouldPreview) {
                    view.setVisibility(View.VISIBLE);
                    visibilityOn = cameraSwitcher.getActiveController().getContentView();
                    if (visibilityOn != null) visibilityOn.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                    visibilityOn = cameraSwitcher.getActiveController().getContentView();
                    if (visibilityOn != null) visibilityOn.setVisibility(View.VISIBLE);
                }
            }

            // A bitmap is built only when the controller is attached and the preview is visible or
            // requested.
            if (cameraSwitcher.getActiveController().attached && (cameraSwitcher.getActiveController().isPreviewVisible() || shouldPreview)) {
                // The holder lets the UI-thread task read the final bitmap, rotated or not.
                kotlin.jvm.internal.Ref.ObjectRef bitmap = new kotlin.jvm.internal.Ref.ObjectRef();
                // toBitmap may return null; then nothing is rotated or posted.
                Bitmap bitmapOutput = BitmapDecoder.toBitmap(width, height, inputFormat, data);
                bitmap.element = bitmapOutput;

                // Only positive angles rotate: 90 turns a 640x480 bitmap into 480x640, while 0 or
                // a negative value keeps the decoded bitmap.
                if (rotation > 0 && bitmapOutput != null) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapOutput, 0, 0, bitmapOutput.getWidth(), bitmapOutput.getHeight(), matrix, true);
                    bitmap.element = rotatedBitmap;
                }

                if (bitmap.element != null) {
                    Activity activity = cameraSwitcher.activity;
                    if (activity != null) {
                        // Drawing happens on the UI thread through a TaskRunnable; nothing is
                        // posted when no activity is set.
                        activity.runOnUiThread(new TaskRunnable(4, cameraSwitcher, bitmap));
                    }
                }
            }
        }

        try {
            // The copy keeps the queued packet independent of later writes to the caller's array.
            byte[] dataCopy = new byte[data.length];
            System.arraycopy(data, 0, dataCopy, 0, data.length);

            EncodedPacket packet = new EncodedPacket();

            // Formats with no mapping, such as the QCOM ones or UNKNOWN, leave the packet's type
            // UNKNOWN.
            if (inputFormat == ColorFormat.NV21) packet.setType(PacketType.YUV_VIDEO_NV21);
            if (inputFormat == ColorFormat.NV12) packet.setType(PacketType.YUV_VIDEO_NV12);
            if (inputFormat == ColorFormat.I420) packet.setType(PacketType.YUV_VIDEO_I420);
            if (inputFormat == ColorFormat.YV12) packet.setType(PacketType.YUV_VIDEO_YV12);
            if (inputFormat == ColorFormat.RGB) packet.setType(PacketType.RGB);
            if (inputFormat == ColorFormat.RGBA) packet.setType(PacketType.RGBA);
            if (inputFormat == ColorFormat.YUYV) packet.setType(PacketType.YUV_VIDEO_YUYV);

            packet.data = dataCopy;
            packet.width = width;
            packet.height = height;
            packet.rotation = rotation;
            packet.timestampUs = timestampUs;

            // Without a viewer or a compression thread the copy is simply discarded.
            if (this.session.viewerConnected) {
                RtspWorkerThread rtspWorkerThread = this.compressionThread;
                if (rtspWorkerThread != null) {
                    // running is checked under the same monitor stopCompressionThread uses, so
                    // nothing is queued after a stop. offer does not wait: when the single slot is
                    // taken, this frame is dropped.
                    synchronized (rtspWorkerThread) {
                        if (rtspWorkerThread.running) {
                            ArrayBlockingQueue target = (ArrayBlockingQueue) rtspWorkerThread.target;
                            kotlin.jvm.internal.Intrinsics.checkNotNull(target);
                            target.offer(packet);
                        }
                    }
                    // Called whenever a thread exists, even if running was false or the offer
                    // failed.
                    this.pendingPackets.readCurrentTime();
                }
            }
        } catch (Throwable throwable) {
            // Any failure here, such as a null data array, is swallowed and nothing is queued.
            throwable.toString();
        }
    }
}
