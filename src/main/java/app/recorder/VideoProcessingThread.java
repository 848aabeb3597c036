/*
 * Turns camera frames, either Image planes or ready byte arrays, into cropped and rotated buffers
 * and hands them to a CameraListener at the rate set by the encoder settings. onFrame and
 * onFrameData are the producers: each builds a VideoProcessingFrame and puts it in a one-slot
 * queue, evicting any older frame first. run() peeks at that slot, paces itself by
 * settings.getFps(), and calls deliverStreamFrame, which crops and rotates once per frame and
 * caches the result on the frame. When the newest frame is older than the latency limit, the
 * stream output is replaced by an NV21 copy of the supplied bitmap. deliverArchFrame does the same
 * crop and rotate for archive output, but only while StreamArchiver.instance is recording.
 */
package app.recorder;

import app.camera.CameraId;
import app.camera.CameraListener;
import app.camera.ScaleMode;
import app.image.ImageProcessor;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.os.Build;

import com.videosoft.android.encoder.model.EncoderSettings;
import com.videosoft.android.encoder.model.VideoProcessingFrame;
import com.videosoft.android.encoder.videoprocessing.VideoProcessingThread.Companion;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;

public final class VideoProcessingThread extends Thread {
    public final CameraListener listener;
    public final EncoderSettings settings;
    public final Bitmap bitmap;
    // NV21 copy of the bitmap, built once and sent in place of stale frames
    public byte[] streamBytes;
    /**
     * Volatile so that the loop in run() and the camera callbacks, which run on other threads, see
     * a change; producers ignore frames and run() leaves its loop once this is false.
     */
    public volatile boolean isRunning;
    public final ScaleMode scale;
    /**
     * Capacity one. Producers evict the held frame before offering, and run() only peeks, so the
     * newest frame stays in the slot and is delivered again on every pass until a newer one
     * replaces it.
     */
    public final ArrayBlockingQueue<VideoProcessingFrame> frameQueue;
    /**
     * Frames whose timestamp is more than 10000 ms in the past are dropped by the archive path and
     * replaced by the bitmap in the stream path.
     */
    public final int maxFrameLatencyMs;
    /**
     * Scratch arrays reused across onFrame calls and reallocated only when the needed size
     * changes.
     */
    public byte[] nv21Buffer;
    public byte[] yuvBuffer1;
    public byte[] yuvBuffer2;
    public final UsbCameraEncoderHelper rateLimiter;
    public static final Companion Companion = new Companion();
    public final FrameEncodingThread frameWorker;

    /**
     * Starts the FrameEncodingThread worker right away with a reference to this object, but does
     * not start this thread; run() begins only when the caller calls start().
     */
    public VideoProcessingThread(CameraListener iCameraListener, EncoderSettings settings, Bitmap bitmap) {
        super();
        this.listener = iCameraListener;
        this.settings = settings;
        this.bitmap = bitmap;
        this.isRunning = true;
        this.scale = new ScaleMode();
        this.rateLimiter = new UsbCameraEncoderHelper(20);
        this.maxFrameLatencyMs = 10000;
        this.frameQueue = new ArrayBlockingQueue<>(1);
        this.setName("VideoProcessingThread");
        this.frameWorker = new FrameEncodingThread(this);
        this.frameWorker.start();
    }

    /**
     * Picks the crop rect the same way getDimension does, then crops the stream planes or the
     * archive planes depending on the stream flag. For 90 and 270 degrees the rect's sides are
     * reported swapped as width and height.
     */
    public final VideoProcessingFrame.VideoFrame createFrame(VideoProcessingFrame frame, ScaleMode scale, boolean stream) {
        Rect rect;
        int height;
        int width;
        if (frame.getRotationDegree() == 90 || frame.getRotationDegree() == 270) {
            rect = ImageProcessor.getRotatedCropRect(frame.getInputWidth(), frame.getInputHeight(), settings.getWidth(), settings.getHeight(), scale);
            height = rect.width();
            width = rect.height();
        } else {
            rect = ImageProcessor.getCropRect(frame.getInputWidth(), frame.getInputHeight(), settings.getWidth(), settings.getHeight(), scale);
            height = rect.height();
            width = rect.width();
        }

        byte[] bytes;
        if (stream) {
            bytes = ImageProcessor.cropPlanes(rect, frame.getStreamplane(), frame.getInputFormat());
        } else {
            bytes = ImageProcessor.cropPlanes(rect, frame.getArchplane(), frame.getInputFormat());
        }

        return new VideoProcessingFrame.VideoFrame(bytes, width, height);
    }

    /**
     * Returns the output size as a Pair of boxed Integers, which callers unbox through Number. For
     * 90 or 270 degrees the rotated crop rect is used and its sides swapped, so a rect 480 wide
     * and 640 high yields (640, 480).
     */
    public final kotlin.Pair getDimension(int inputWidth, int inputHeight, ScaleMode scale, int rotationDegree) {
        int height;
        int width;
        if (rotationDegree != 90 && rotationDegree != 270) {
            Rect rect = ImageProcessor.getCropRect(inputWidth, inputHeight, settings.getWidth(), settings.getHeight(), scale);
            height = rect.height();
            width = rect.width();
        } else {
            Rect rect = ImageProcessor.getRotatedCropRect(inputWidth, inputHeight, settings.getWidth(), settings.getHeight(), scale);
            height = rect.width();
            width = rect.height();
        }

        return new kotlin.Pair(width, height);
    }

    // Devices whose rear camera delivers frames with a shifted orientation
    public final boolean needsRotationFix() {
        String manufacturer = Build.MANUFACTURER;
        // True only for a manufacturer and model pair in this list, where the last entry checks
        // the model alone, and only while the back camera is selected; onFrame calls this twice
        // per frame.
        return ("Hisense".equals(manufacturer) && "Z1".equals(Build.MODEL)
                || "Hisense".equals(manufacturer) && "WZ128".equals(Build.MODEL)
                || "DSJ-HECH1A1".equals(manufacturer) && "DSJ-HECH1A1".equals(Build.MODEL)
                || "DSJ-UNIR5A1".equals(Build.MODEL))
                && settings.getCurrentCamera() == CameraId.BackCamera;
    }

    /**
     * Sends one frame to listener.onFrame for archiving. The frame is either passed on as its raw
     * NV21 bytes or cropped and rotated from its archive plane.
     */
    public final void deliverArchFrame(VideoProcessingFrame frame) {
        StreamArchiver recorder = StreamArchiver.instance;
        // Archive frames are produced only while StreamArchiver.instance exists and is recording.
        if (recorder != null && recorder.recording) {
            // For example, a frame stamped 10001 ms ago is skipped without any callback.
            if (new Date().getTime() - frame.getTime() > this.maxFrameLatencyMs) {
                return;
            }

            // Only 180 degrees is reported to the listener. 90 and 270 are applied to the bytes
            // below in the plane path, and any other value is reported as 0.
            int rotation;
            if (frame.getRotationDegree() == 180) {
                rotation = 180;
            } else {
                rotation = 0;
            }

            if (frame.getNv21ByteArray() != null) {
                kotlin.Pair dimension = this.getDimension(frame.getInputWidth(), frame.getInputHeight(), frame.getScale(), frame.getRotationDegree());
                int width = ((Number) dimension.getFirst()).intValue();
                int height = ((Number) dimension.getSecond()).intValue();
                ColorFormat imageType = frame.getImageType();
                byte[] nv21ByteArray = frame.getNv21ByteArray();
                long time = frame.getTime();
                this.listener.onFrame(width, height, rotation, time, imageType, nv21ByteArray);
            } else {
                // Crop and rotation run once per frame; the result is stored with setArchFrame and
                // setArchBytes, so a frame delivered again skips the work. This path crops with
                // this.scale rather than the frame's own scale.
                if (frame.getArchplane() != null && frame.getArchFrame() == null) {
                    settings.getArchiver_width();
                    settings.getArchiver_height();
                    frame.setArchFrame(this.createFrame(frame, this.scale, false));
                    frame.setArchBytes(frame.getArchFrame().getBytes());
                    if (frame.getRotationDegree() == 90) {
                        byte[] archBytes = frame.getArchBytes();
                        int height = frame.getArchFrame().getHeight();
                        frame.setArchBytes(ImageProcessor.rotateBy90(height, frame.getArchFrame().getWidth(), archBytes));
                    } else if (frame.getRotationDegree() == 270) {
                        byte[] archBytes = frame.getArchBytes();
                        int height = frame.getArchFrame().getHeight();
                        frame.setArchBytes(ImageProcessor.rotateBy270(height, frame.getArchFrame().getWidth(), archBytes));
                    }
                }

                int width = frame.getArchFrame().getWidth();
                int height = frame.getArchFrame().getHeight();
                ColorFormat imageType = frame.getImageType();
                byte[] archBytes = frame.getArchBytes();
                long time = frame.getTime();
                this.listener.onFrame(width, height, rotation, time, imageType, archBytes);
            }
        }
    }

    /**
     * Sends one frame to listener.onEncodedFrame, first replacing a frame that is too old with the
     * bitmap picture and flagging it as stale.
     */
    public final void deliverStreamFrame(VideoProcessingFrame frame) {
        boolean isStale;
        // Because run() keeps re-delivering the same queued frame, this check triggers once no new
        // frame has arrived for over 10000 ms.
        if (new Date().getTime() - frame.getTime() > this.maxFrameLatencyMs) {
            Bitmap bitmap = this.bitmap;
            // Without a bitmap, a stale frame is neither replaced nor delivered.
            if (bitmap == null) {
                return;
            }

            try {
                if (this.streamBytes == null) {
                    // Convert the ARGB bitmap to NV21 (full Y plane, interleaved V/U at half resolution)
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // uvIndex starts just past the Y plane. For a 4x2 bitmap the array has 12
                    // bytes: Y fills 0..7 and chroma fills 8..11.
                    int uvIndex = width * height;
                    int[] pixels = new int[uvIndex];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    byte[] yuv = new byte[uvIndex * 3 / 2];
                    int yIndex = 0;
                    int pixelIndex = 0;
                    for (int row = 0; row < height; row++) {
                        int col = 0;
                        while (col < width) {
                            int pixel = pixels[pixelIndex];
                            int r = (0xff0000 & pixel) >> 16;
                            int g = (0xff00 & pixel) >> 8;
                            int b = pixel & 0xff;
                            // Integer fixed-point conversion: a weighted sum of the channels, +128
                            // for rounding, >>8, then an offset; each result is clamped to 0..255
                            // before it is stored.
                            int y = (b * 25 + (g * 129 + r * 66) + 128 >> 8) + 16;
                            int u = (b * 112 + (r * -38 - g * 74) + 128 >> 8) + 128;
                            int v = (r * 112 - g * 94 - b * 18 + 128 >> 8) + 128;
                            int nextYIndex = yIndex + 1;
                            if (y < 0) {
                                y = 0;
                            } else if (y > 255) {
                                y = 255;
                            }

                            yuv[yIndex] = (byte) y;
                            // One chroma pair per 2x2 block, taken on even rows at even
                            // pixelIndex, with V written before U. In the 4x2 example, pixels 0
                            // and 2 write V,U to 8,9 and V,U to 10,11.
                            if (row % 2 == 0 && pixelIndex % 2 == 0) {
                                int uIndex = uvIndex + 1;
                                if (v < 0) {
                                    v = 0;
                                } else if (v > 255) {
                                    v = 255;
                                }

                                yuv[uvIndex] = (byte) v;
                                uvIndex += 2;
                                if (u < 0) {
                                    u = 0;
                                } else if (u > 255) {
                                    u = 255;
                                }

                                yuv[uIndex] = (byte) u;
                            }

                            pixelIndex++;
                            col++;
                            yIndex = nextYIndex;
                        }
                    }

                    // Cached, so the conversion runs at most once for this thread and every later
                    // stale frame shares the same array.
                    this.streamBytes = yuv;
                }

                frame.setStreamFrame(new VideoProcessingFrame.VideoFrame(this.streamBytes, bitmap.getWidth(), bitmap.getHeight()));
                // Rotation 0 means no rotateBy90 or rotateBy270 is applied and the listener gets
                // 0. With the stream frame already set, the plane branch below skips createFrame
                // and sends streamBytes as they are.
                frame.setRotationDegree(0);
                // The picture's bytes replace the frame's own, so the stale frame shows it.
                frame.setStreamBytes(this.streamBytes);
                frame.setNv21ByteArray(null);
                frame.setImageType(ColorFormat.NV21);
            } catch (Exception exception) {
                exception.toString();
            }
            isStale = true;
        } else {
            isStale = false;
        }

        int rotation;
        if (frame.getRotationDegree() == 180) {
            rotation = 180;
        } else {
            rotation = 0;
        }

        if (frame.getNv21ByteArray() != null) {
            kotlin.Pair dimension = this.getDimension(frame.getInputWidth(), frame.getInputHeight(), frame.getScale(), frame.getRotationDegree());
            int width = ((Number) dimension.getFirst()).intValue();
            int height = ((Number) dimension.getSecond()).intValue();
            ColorFormat imageType = frame.getImageType();
            byte[] nv21ByteArray = frame.getNv21ByteArray();
            long time = frame.getTime();
            this.listener.onEncodedFrame(width, height, rotation, time, imageType, isStale, nv21ByteArray);
        } else {
            // Crop and rotation run once per frame and are cached on it, as in the archive path,
            // but here the frame's own scale is used.
            if (frame.getStreamplane() != null && frame.getStreamFrame() == null) {
                settings.getWidth();
                settings.getHeight();
                frame.setStreamFrame(this.createFrame(frame, frame.getScale(), true));
                frame.setStreamBytes(frame.getStreamFrame().getBytes());
                if (frame.getRotationDegree() == 90) {
                    byte[] bytes = frame.getStreamBytes();
                    int height = frame.getStreamFrame().getHeight();
                    frame.setStreamBytes(ImageProcessor.rotateBy90(height, frame.getStreamFrame().getWidth(), bytes));
                } else if (frame.getRotationDegree() == 270) {
                    byte[] bytes = frame.getStreamBytes();
                    int height = frame.getStreamFrame().getHeight();
                    frame.setStreamBytes(ImageProcessor.rotateBy270(height, frame.getStreamFrame().getWidth(), bytes));
                }
            }

            int width = frame.getStreamFrame().getWidth();
            int height = frame.getStreamFrame().getHeight();
            ColorFormat imageType = frame.getImageType();
            byte[] bytes = frame.getStreamBytes();
            long time = frame.getTime();
            // isStale tells the listener whether these bytes are the bitmap substitute.
            this.listener.onEncodedFrame(width, height, rotation, time, imageType, isStale, bytes);
        }
    }

    /**
     * Copies the image planes, converts them into a newly allocated cropped I420 buffer, closes
     * the image, and queues the result as the newest frame.
     */
    public final void onFrame(Image image, int rotation, ScaleMode scale) {
        System.currentTimeMillis();
        if (this.isRunning) {
            this.rateLimiter.readCurrentTime();
            ArrayBlockingQueue<VideoProcessingFrame> queue = this.frameQueue;
            long time = System.currentTimeMillis();
            int format = image.getFormat();
            int width = image.getWidth();
            int height = image.getHeight();
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer yBuffer = planes[0].getBuffer();
            ByteBuffer uBuffer = planes[1].getBuffer();
            ByteBuffer vBuffer = planes[2].getBuffer();
            int ySize = yBuffer.remaining();
            int uSize = uBuffer.remaining();
            int vSize = vBuffer.remaining();
            int yuSize = ySize + uSize;
            int totalSize = yuSize + vSize;
            byte[] buffer = this.nv21Buffer;
            // The frame keeps only output, which is allocated fresh on each call, so reusing this
            // array does not change frames already queued.
            if (buffer == null || buffer.length != totalSize) {
                this.nv21Buffer = new byte[totalSize];
            }

            // The Y, U and V planes are concatenated in that order, each taking its buffer's
            // remaining bytes, and this array is passed to the conversion as its source.
            yBuffer.get(this.nv21Buffer, 0, ySize);
            uBuffer.get(this.nv21Buffer, ySize, uSize);
            vBuffer.get(this.nv21Buffer, yuSize, vSize);
            byte[] source = this.nv21Buffer;
            int adjustedRotation;
            // On the listed devices rotation is shifted by 270 degrees: 0 becomes 270, 90 becomes
            // 0, 180 becomes 90 and 270 becomes 180. Any other value passes through.
            if (this.needsRotationFix()) {
                if (rotation == 0) {
                    adjustedRotation = 270;
                } else if (rotation == 90) {
                    adjustedRotation = 0;
                } else if (rotation == 180) {
                    adjustedRotation = 90;
                } else if (rotation == 270) {
                    adjustedRotation = 180;
                } else {
                    adjustedRotation = rotation;
                }
            } else {
                adjustedRotation = rotation;
            }

            Rect rect;
            if (adjustedRotation == 90 || adjustedRotation == 270) {
                rect = ImageProcessor.getRotatedCropRect(width, height, settings.getWidth(), settings.getHeight(), scale);
            } else {
                rect = ImageProcessor.getCropRect(width, height, settings.getWidth(), settings.getHeight(), scale);
            }

            byte[] output;
            try {
                int cropWidth;
                if (adjustedRotation != 90 && adjustedRotation != 270) {
                    cropWidth = rect.width();
                } else {
                    cropWidth = rect.height();
                }

                int cropHeight;
                if (adjustedRotation != 90 && adjustedRotation != 270) {
                    cropHeight = rect.height();
                } else {
                    cropHeight = rect.width();
                }

                int lumaSize = cropWidth * cropHeight;
                // Luma plus two chroma planes rounded up to half size; for a 640x480 crop that is
                // 307200 + 320*240*2 = 460800 bytes.
                output = new byte[(cropWidth + 1) / 2 * ((cropHeight + 1) / 2) * 2 + lumaSize];
                // Scratch size covers the full input, e.g. 1280x720 gives 921600 + 2*230400 =
                // 1382400 bytes.
                int chromaSize = (width + 1) / 2 * ((height + 1) / 2);
                int bufferSize = width * height + chromaSize + chromaSize;
                if (this.yuvBuffer1 == null || this.yuvBuffer1.length != bufferSize) {
                    this.yuvBuffer1 = new byte[bufferSize];
                }

                if (this.yuvBuffer2 == null || this.yuvBuffer2.length != bufferSize) {
                    this.yuvBuffer2 = new byte[bufferSize];
                }

                rect.width();
                rect.height();
                rect.width();
                rect.height();
                // A result of -1 drops this frame, and so does any exception thrown during
                // conversion.
                if (Companion.YUV420888toI420ForBodyCamBigRearLen(source, this.yuvBuffer1, this.yuvBuffer2, width, height,
                        rect.width(), rect.height(), adjustedRotation, output) == -1) {
                    output = null;
                }
            } catch (Exception exception) {
                output = null;
            }

            // The image is closed on both the running and the stopped path, after its planes have
            // been copied.
            image.close();
            if (output != null) {
                // Reports 0 when the raw rotation is 270 on a listed device or 180 elsewhere;
                // otherwise it reports the adjusted value. With no fix, 180 gives 0 and 90 gives
                // 90; on a listed device, 0 gives 270.
                int frameRotation = (this.needsRotationFix() ? rotation == 270 : rotation == 180) ? 0 : adjustedRotation;
                VideoProcessingFrame frame = new VideoProcessingFrame(
                   null, null, null, null, frameRotation, null, null, format, ColorFormat.I420, width, height, scale, time, output
                );

                try {
                    // Evicting first makes room for offer. An exception from remove is ignored,
                    // and offer returns false without blocking if the slot is still full.
                    if (queue.remainingCapacity() <= 0) {
                        queue.remove();
                    }
                } catch (Exception exception) {
                }

                queue.offer(frame);
            }
        } else {
            image.close();
        }
    }

    /**
     * Both stream and archive views share the same array, with rotation 0 and input format NV21.
     */
    public final synchronized void onFrameData(int width, int height, ColorFormat imageType, byte[] data) {
        // Synchronized, so two callers cannot interleave their evict and offer steps with each
        // other; onFrame does not take this lock.
        if (this.isRunning) {
            this.rateLimiter.readCurrentTime();
            // The caller's array is held without copying, so it must not be changed until the
            // frame has been delivered.
            VideoProcessingFrame frame = new VideoProcessingFrame(new VideoProcessingFrame.VideoFrame(data, width, height),
                    new VideoProcessingFrame.VideoFrame(data, width, height), data, data, 0, null, null, ImageFormat.NV21, imageType, width,
                    height, this.scale, System.currentTimeMillis(), null);

            try {
                if (this.frameQueue.remainingCapacity() <= 0) {
                    this.frameQueue.remove();
                }
            } catch (Exception exception) {
            }

            this.frameQueue.offer(frame);
        }
    }

    @Override
    public final void run() {
        try {
            new Date().getTime();
            long lastFrameTime = 0L;
            while (this.isRunning) {
                long loopStart = System.currentTimeMillis();
                byte[] nv21 = null;
                // peek leaves the frame in the slot, so with no new input the same frame is
                // delivered again on each pass.
                VideoProcessingFrame frame = this.frameQueue.peek();
                if (this.isRunning && frame != null) {
                    try {
                        // For frames without an NV21 array, sleeps until 1000/fps ms have passed
                        // since the last delivery. At 25 fps the interval is 40 ms, so 15 ms after
                        // the last frame it sleeps 25 ms. fps must be positive.
                        if (frame.getNv21ByteArray() == null) {
                            // keep plane based frames at the configured frame rate
                            int fps = this.settings.getFps();
                            long now = new Date().getTime();
                            long elapsed = now - lastFrameTime;
                            long frameInterval = 1000 / fps;
                            if (elapsed < frameInterval) {
                                // An InterruptedException from this sleep, like any exception from
                                // delivery, is caught by the Throwable handler below and ignored.
                                Thread.sleep(frameInterval - elapsed);
                                lastFrameTime = new Date().getTime();
                            } else {
                                lastFrameTime = now;
                            }
                        }

                        if (this.isRunning) {
                            this.deliverStreamFrame(frame);
                        }
                    } catch (Throwable throwable) {
                    }
                }

                if (frame != null) {
                    nv21 = frame.getNv21ByteArray();
                }

                // Frames with an NV21 array are paced after delivery instead. At 30 fps the
                // interval is 33 ms, so a pass that took 10 ms (counted as 11) sleeps 22 ms.
                if (nv21 != null) {
                    int frameInterval = 1000 / this.settings.getFps();
                    long elapsed = System.currentTimeMillis() - loopStart + 1L;
                    if (elapsed < frameInterval) {
                        Thread.sleep(frameInterval - elapsed);
                    }
                }
            }

            // Reached only after isRunning turns false, so the last frame is discarded.
            this.frameQueue.clear();
        } catch (InterruptedException exception) {
            // An interrupt during the sleep above ends the loop here and is rethrown unchecked,
            // skipping the clear.
            throw VideoProcessingThread.<RuntimeException>sneakyThrow(exception);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged, and
        // the RuntimeException return type lets callers write throw before the call.
        throw (T) thrown;
    }
}
