/*
 * Drains decoded frames from a started MediaCodec on its own thread and hands them to the owning
 * VideoDecoder's listener. Each pass waits up to two seconds for an output buffer. When the codec
 * signals a change, the pass refreshes the cached buffer array or the stored output format.
 * Otherwise it copies the frame out, converts two vendor-specific layouts to NV12 and returns the
 * buffer to the codec on each path. With no listener, buffers are released for rendering to the
 * decoder's Surface instead. The thread shares the decoder's bufferInfo, outputFormat and stopped
 * flag, and it ends once running is cleared or stopped is set.
 */
package app.player;

import app.camera.RtspPreview;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import uk.org.videosoft.rtsplib.QCOMConversionWrapper;

public final class CodecOutputThread extends Thread {

    public final VideoDecoder decoder;
    public final MediaCodec codec;
    /**
     * Created on the first frame in the tiled format and reused for later frames.
     */
    public QCOMConversionWrapper qcomWrapper = null;

    /**
     * Volatile because VideoDecoder.stop clears it from another thread. The loop checks it before
     * and after each wait.
     */
    public volatile boolean running = true;

    public CodecOutputThread(final VideoDecoder decoder, final MediaCodec codec) {
        super();
        this.decoder = decoder;
        this.codec = codec;
        setName("Codec_Read_Thread");
    }

    @Override
    public final void run() {

        MediaCodec codec = this.codec;
        VideoDecoder codecManager = this.decoder;

        // The legacy output buffer array. Indexes from dequeueOutputBuffer point into it, so it
        // must be refreshed on INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();

        while (running) {
            if (codecManager.stopped) {
                break;
            }
            // If dequeue throws, the index stays at try-again, so the pass does nothing and the
            // loop retries.
            int outputBufferIndex = MediaCodec.INFO_TRY_AGAIN_LATER;
            try {
                // The timeout is in microseconds, so 2000000 caps each wait at two seconds.
                outputBufferIndex = codec.dequeueOutputBuffer(codecManager.bufferInfo, 2000000);
            } catch (Throwable t) {
                t.toString();
            }

            // A stop may have been requested during the wait. continue returns to the loop test,
            // which then exits.
            if (!running) {
                continue;
            }

            switch (outputBufferIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    try {
                        outputBuffers = codec.getOutputBuffers();
                    } catch (Throwable t) {
                        t.toString();
                    }
                    break;

                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    try {
                        // Stored on the decoder so that the frame handling below reads the color
                        // format, size and crop keys from the latest format.
                        codecManager.outputFormat = codec.getOutputFormat();//get the current format
                    } catch (Throwable t) {
                        t.toString();
                    }
                    break;

                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    break;

                default:
                    if (outputBufferIndex >= 0) {
                        try {
                            // Without a listener, the frame is drawn to the Surface given at
                            // configure time by releasing the buffer with render set to true.
                            if (codecManager.listener == null) {
                                codec.releaseOutputBuffer(outputBufferIndex, true);
                                continue;
                            }

                            int outWidth = 0;
                            int outHeight = 0;
                            ColorFormat outColorFormat = ColorFormat.I420;

                            // Copy the decoded frame out of the output buffer
                            if (codecManager.bufferInfo.size != 0) {

                                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];

                                if (outputBuffer != null) {
                                    // Position and limit bound the buffer to the valid bytes, so
                                    // the get calls below copy exactly bufferInfo.size bytes.
                                    outputBuffer.position(codecManager.bufferInfo.offset);
                                    outputBuffer.limit(codecManager.bufferInfo.offset + codecManager.bufferInfo.size);

                                    String sColorFormat = "";
                                    // Until an output-format change has been stored, outputFormat
                                    // is null and this call throws. The catch below then returns
                                    // the buffer.
                                    int colorFormat = codecManager.outputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                                    switch (colorFormat) {
                                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                                            sColorFormat = "YUV420Planar";
                                            break;
                                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                                            sColorFormat = "YUV420PackedPlanar";
                                            break;
                                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                                            sColorFormat = "YUV420SemiPlanar";
                                            break;
                                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                                            sColorFormat = "YUV420PackedSemiPlanar";
                                            break;
                                        case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                                            sColorFormat = "TI_YUV420PackedSemiPlanar";
                                            break;
                                        case 2141391875:
                                            sColorFormat = "OMX_QCOM_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka";
                                            break;
                                        case 2141391876:
                                            sColorFormat = "OMX_QCOM_COLOR_FormatYVU420SemiPlanarInterlace";
                                            break;
                                    }

                                    // A format outside the seven listed gives an empty name, so no
                                    // frame is sent, but the buffer is still released.
                                    if (!sColorFormat.equals("")) {
                                        // Width and height are the full decoded size, and the
                                        // frame passed on uses this uncropped size.
                                        int frameWidth = codecManager.outputFormat.getInteger(MediaFormat.KEY_WIDTH);
                                        int frameHeight = codecManager.outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                                        int left = codecManager.outputFormat.getInteger("crop-left");
                                        int right = codecManager.outputFormat.getInteger("crop-right");
                                        int top = codecManager.outputFormat.getInteger("crop-top");
                                        int bottom = codecManager.outputFormat.getInteger("crop-bottom");

                                        if (codecManager.listener != null) {//send the decoded frame data
                                            byte[] data = null;
                                            // Qualcomm tiled 64x32 format
                                            if (colorFormat == 2141391875) {
                                                byte[] frame = new byte[codecManager.bufferInfo.size];
                                                outputBuffer.get(frame);
                                                // The native library is loaded on first use, and a
                                                // load failure is ignored here. A failing conversion
                                                // call lands in the catch below, which returns the
                                                // buffer.
                                                if (qcomWrapper == null) {
                                                    qcomWrapper = new QCOMConversionWrapper();
                                                    try {
                                                        System.loadLibrary("rtsplib_vlc_wrapper");
                                                    } catch (Throwable t) {
                                                        t.toString();
                                                    }
                                                }
                                                // The conversion takes the frame's width and height,
                                                // not bufferInfo.size, and its result is tagged
                                                // NV12.
                                                data = qcomWrapper.convertToNv12(frameWidth, frameHeight, frame);
                                                outColorFormat = ColorFormat.NV12;
                                            } else if (colorFormat == 2141391876) {
                                                // Qualcomm padded semi-planar format: strip the stride and scanline padding
                                                byte[] frame = new byte[codecManager.bufferInfo.size];
                                                outputBuffer.get(frame);
                                                // This is the unpadded output size: the Y plane plus
                                                // interleaved UV at a quarter of the pixels per
                                                // channel. For 1280x720 that is 921600 + 460800 =
                                                // 1382400 bytes.
                                                int ndx = frameWidth * frameHeight + 2 * (frameWidth / 2 * (frameHeight / 2));
                                                data = new byte[ndx];

                                                // Y rows are padded to a multiple of 128 bytes. A
                                                // width of 800 gives 896, and a width of 1280 stays
                                                // 1280.
                                                int YStridePadded = (int) (Math.ceil((float) frameWidth / 128.0) * 128.0);
                                                int UVStrideIntact = YStridePadded;
                                                // Rows are padded to a multiple of 32. A height of
                                                // 600 gives 608, and a height of 720 gives 736.
                                                int y_scanlinePadded = (int) (Math.ceil((float) frameHeight / 32.0) * 32.0);
                                                // The UV plane starts after the padded Y plane,
                                                // rounded up to 4096 bytes. 1280x736 is 942080 and
                                                // 896x608 is 544768, and both are already multiples
                                                // of 4096.
                                                int sizePadded = (int) (Math.ceil((float) (y_scanlinePadded * YStridePadded) / 4096.0) * 4096.0);

                                                // With no row padding, the Y plane and the UV plane
                                                // are each copied in one block, with UV read from
                                                // sizePadded.
                                                if (YStridePadded == frameWidth) {
                                                    System.arraycopy(frame, 0, data, 0, frameWidth * frameHeight);
                                                    System.arraycopy(frame, sizePadded, data, frameWidth * frameHeight, 2 * (frameWidth / 2 * (frameHeight / 2)));
                                                } else {
                                                    int i = 0;
                                                    int i_padded = 0;
                                                    // Copies frameWidth bytes per row and skips the
                                                    // stride padding. For 800x600, each of the 600 rows
                                                    // copies 800 bytes and skips 96.
                                                    for (int h = 0; h < frameHeight; h++) {
                                                        System.arraycopy(frame, i_padded, data, i, frameWidth);
                                                        i_padded += YStridePadded;
                                                        i += frameWidth;
                                                    }
                                                    i_padded = sizePadded;
                                                    // The UV plane has half as many rows, each
                                                    // frameWidth bytes of interleaved chroma read at the
                                                    // same padded stride. A height of 600 gives 300
                                                    // rows.
                                                    for (int h = 0; h < frameHeight / 2; h++) {
                                                        System.arraycopy(frame, i_padded, data, i, frameWidth);
                                                        i_padded += UVStrideIntact;
                                                        i += frameWidth;
                                                    }
                                                }
                                                outColorFormat = ColorFormat.NV12;
                                            } else {
                                                // The other listed formats are copied as they are.
                                                // Semi-planar ones are tagged NV12 and planar ones
                                                // I420.
                                                data = new byte[codecManager.bufferInfo.size];
                                                outputBuffer.get(data);
                                                outColorFormat = ColorFormat.I420;
                                                switch (colorFormat) {
                                                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                                                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                                                    case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                                                        outColorFormat = ColorFormat.NV12;
                                                        break;
                                                    case 2141391875:
                                                        outColorFormat = ColorFormat.QCOM_S4;
                                                        break;
                                                    case 2141391876:
                                                        outColorFormat = ColorFormat.QCOM_S5;
                                                        break;
                                                }
                                            }
                                            // Any VideoFrameListener takes the frame.
                                            outWidth = frameWidth;
                                            outHeight = frameHeight;
                                            // The listener runs on this thread, so a slow listener
                                            // delays the next dequeue.
                                            codecManager.listener.onFrame(data, outWidth, outHeight, outColorFormat);
                                        }
                                    }
                                }
                            }

                            // Released with render set to false: with a listener, frames are
                            // delivered as bytes and are not drawn to the Surface.
                            codec.releaseOutputBuffer(outputBufferIndex, false);
                        } catch (Throwable t) {
                            // A frame that failed to copy out still returns its buffer.
                            try {
                                // A failure here is ignored so that the loop keeps running.
                                codec.releaseOutputBuffer(outputBufferIndex, false);
                            } catch (Throwable released) {
                            }
                        }
                    }
                    break;
            }
        }

    }
}
