/*
 * Drives an Android MediaCodec video encoder (AVC or HEVC) from raw YUV packets taken from a
 * blocking queue, and reports the encoded output through an EncoderListener. configure stores the
 * size, rate and codec settings. runCodec then picks an encoder and colour format, builds the
 * MediaFormat and runs runEncodeLoop on the calling thread until an end-of-stream buffer comes
 * out, releasing the codec afterwards. Codec-config output is split into parameter sets (VPS for
 * HEVC, then SPS and PPS) that are kept in fields, and both these and the frames are rewritten
 * from start-code form to 4-byte length prefixes before the listener sees them. keyFrameRequested
 * and running are plain fields shared between the loop and other callers, while signalEndOfStream
 * and primeFrameQueue push packets into frameQueue.
 */
package app.encoder

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import android.os.Bundle
import app.recorder.EncodedPacket
import app.recorder.PacketType
import kotlin.text.equals
import java.util.LinkedList
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.TimeUnit

/**
 * configure must run before runCodec, because width, height, bitrate and frame rate stay -1 until
 * then and go straight into the MediaFormat.
 */
class VideoEncoder {
    /**
     * Set true for the whole of runCodec and cleared in its finally block; signalEndOfStream does
     * nothing while it is false.
     */
    @JvmField var running = false
    /**
     * Capacity 1, so each offer waits until the previous packet has been taken or its timeout
     * passes.
     */
    @JvmField val frameQueue = ArrayBlockingQueue<EncodedPacket>(1)

    var width = -1
    var height = -1
    /**
     * Kilobits per second: runCodec multiplies it by 1000 for KEY_BIT_RATE, so 2000 becomes
     * 2,000,000.
     */
    var bitrate = -1
    var frameRate = -1
    var mimeType = MediaFormat.MIMETYPE_VIDEO_AVC
    var iFrameInterval = 1
    /**
     * Chosen by runCodec from the codec's capabilities: semiplanar or planar YUV420, or 0 when
     * neither is listed.
     */
    @JvmField var colorFormat = -1
    @JvmField var useCbr = false
    var useHevc = false
    @JvmField var callback: EncoderListener? = null
    /**
     * Filled from the codec-config output buffer. Because the conversion to length prefixes
     * happens in place on these same arrays, they hold the length-prefixed form once the listener
     * has been called.
     */
    var vps: ByteArray? = null
    @JvmField var sps: ByteArray? = null
    @JvmField var pps: ByteArray? = null

    /**
     * One-shot request that runEncodeLoop reads before queuing the next input frame; it is cleared
     * there and turned into a sync-frame request to the codec.
     */
    @JvmField var keyFrameRequested = false

    fun configure(
        width: Int,
        height: Int,
        bitrate: Int,
        frameRate: Int,
        iFrameInterval: Int,
        useHevc: Boolean,
        label: String
    ) {
        this.width = width
        this.height = height
        this.bitrate = bitrate
        // On one device brand a bitrate below 10 kbps is raised to 10; runCodec repeats the same
        // check before building the format.
        if (bitrate < 10 && Build.BRAND.uppercase() == "HUAWEI") {
            this.bitrate = 10
        }
        this.frameRate = frameRate
        this.useHevc = useHevc

        this.iFrameInterval = iFrameInterval
        // With frameRate 1 and iFrameInterval 1, the interval becomes 2 seconds, so key frames
        // come every second frame instead of on every frame; other combinations pass through
        // unchanged.
        if (frameRate == 1 && iFrameInterval == 1) {
            this.iFrameInterval = 2
        }

        mimeType = when (useHevc) {
            false -> MediaFormat.MIMETYPE_VIDEO_AVC
            true -> MediaFormat.MIMETYPE_VIDEO_HEVC
        }
    }

    /**
     * Feeds input and drains output in one loop, with each dequeue waiting at most 10 ms (10000
     * µs). Input stops being fed once an empty packet has been queued as end of stream, and the
     * loop runs until an output buffer carries END_OF_STREAM.
     */
    fun runEncodeLoop(codec: MediaCodec, queue: BlockingQueue<EncodedPacket>) {

        codec.inputBuffers
        var outputBuffers = codec.outputBuffers.asList()
        val info = MediaCodec.BufferInfo()

        var inputDone = false
        var outputDone = false

        while (!outputDone) {

            if (!inputDone) {
                val inputBufferId = codec.dequeueInputBuffer(10000)
                if (inputBufferId >= 0) {
                    var data = byteArrayOf()
                    var timestampUs = 0L
                    try {
                        // take blocks until a packet arrives, so output draining also pauses while
                        // the queue is empty.
                        val packet = queue.take()
                        timestampUs = packet.timestampUs
                        // Every data-carrying type is passed through unchanged; END_OF_QUEUE
                        // yields an empty array.
                        when (packet.type) {
                            PacketType.END_OF_QUEUE -> {
                                data = byteArrayOf()
                            }

                            PacketType.YUV_VIDEO_NV12 -> {
                                data = packet.data!!
                            }

                            PacketType.YUV_VIDEO_YV12 -> {
                                data = packet.data!!
                            }

                            else -> {
                                data = packet.data!!
                            }
                        }
                    } catch (t: Throwable) {
                        t.toString()
                        data = byteArrayOf()
                    }

                    // Empty data is the end-of-stream signal: it becomes a zero-length input
                    // buffer flagged END_OF_STREAM, and no more input is dequeued after it.
                    if (data.isEmpty()) {
                        codec.queueInputBuffer(
                            inputBufferId,
                            0,
                            0,
                            timestampUs,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM
                        )
                        inputDone = true
                    } else {
                        val codecBuffer = codec.getInputBuffer(inputBufferId)!!
                        codecBuffer.capacity()
                        // clear resets position and limit so the frame is written from the start;
                        // a frame larger than the buffer's capacity makes put throw, which
                        // runCodec catches.
                        codecBuffer.clear()
                        codecBuffer.put(data)

                        // The request reaches the codec just before this frame is queued, and the
                        // flag is reset so that one request produces one setParameters call.
                        if (keyFrameRequested) {
                            keyFrameRequested = false
                            val settings = Bundle()
                            settings.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0)
                            codec.setParameters(settings)
                        }

                        codec.queueInputBuffer(inputBufferId, 0, data.size, timestampUs, 0)
                    }


                    Thread.yield()
                }

            }


            if (!outputDone) {
                // A negative id is one of the INFO_ codes handled below, while non-negative ids
                // index outputBuffers.
                val outputBufferId = codec.dequeueOutputBuffer(info, 10000)
                when (outputBufferId) {

                    MediaCodec.INFO_TRY_AGAIN_LATER -> {
                        // no output available yet
                    }

                    MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                        // The cached list is refreshed here because output ids index into it.
                        outputBuffers = codec.outputBuffers.asList()
                    }

                    MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    }

                    else -> {
                        if (outputBufferId >= 0) {
                            // Only info.offset to offset+size is valid; those bytes are copied
                            // into a new array so the data outlives releaseOutputBuffer below.
                            val buffer = outputBuffers[outputBufferId]!!
                            buffer.position(info.offset)
                            buffer.limit(info.offset + info.size)
                            val data = ByteArray(info.size)
                            buffer.get(data)

                            // Codec-config output holds the parameter sets back to back in
                            // start-code form, and each extractNal starts where the previous one
                            // ended. Example: 20 bytes with start codes at 0 and 12 give an SPS of
                            // 12 bytes and a PPS of 8 bytes, each still including its start code.
                            if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                                if (!useHevc) {
                                    val sps = extractNal(data, 0)
                                    this.sps = sps
                                    val pps = extractNal(data, sps.size)
                                    this.pps = pps
                                    toLengthPrefixedNals(sps)
                                    toLengthPrefixedNals(pps)
                                    callback?.onSps(sps)
                                    callback?.onPps(pps)
                                } else {
                                    val vps = extractNal(data, 0)
                                    this.vps = vps
                                    val sps = extractNal(data, vps.size)
                                    this.sps = sps
                                    val pps = extractNal(data, vps.size+sps.size)
                                    this.pps = pps
                                    toLengthPrefixedNals(vps)
                                    toLengthPrefixedNals(sps)
                                    toLengthPrefixedNals(pps)
                                    callback?.onVps(vps)
                                    callback?.onSps(sps)
                                    callback?.onPps(pps)
                                }

                            } else if (info.size > 0) {
                                // Frame data is converted in place and passed on with the
                                // key-frame flag and the presentation time from BufferInfo.
                                if ((info.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                                    toLengthPrefixedNals(data)
                                    callback?.onFrameEncoded(data, true, info.presentationTimeUs)

                                } else {
                                    toLengthPrefixedNals(data)
                                    callback?.onFrameEncoded(data, false, info.presentationTimeUs)
                                }
                            }

                            // The loop ends only here, once the codec returns a buffer flagged
                            // END_OF_STREAM.
                            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                                outputDone = true
                            }

                            codec.releaseOutputBuffer(outputBufferId, false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs a whole encoding session on the calling thread and returns only after the loop ends or
     * a step fails. Any throwable is reported through onError, and the codec, if it was created,
     * is stopped and released in finally.
     */
    fun runCodec(queue: BlockingQueue<EncodedPacket>) {

        running = true
        var codec: MediaCodec? = null

        try {
            val codecInfo = selectCodec(mimeType) ?: return
            val caps = codecInfo.getCapabilitiesForType(mimeType)
            var colorFormat = 0
            // The first planar or semiplanar format in the codec's listed order is kept; later
            // matches are ignored because colorFormat is no longer 0.
            caps.colorFormats.forEach { format ->
                var valid = false
                if (codecInfo.name == "OMX.rk.video_encoder.avc" && format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                    // planar input is skipped on this encoder
                } else if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                    valid = true
                } else if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    valid = true
                }

                if (valid && colorFormat == 0) {
                    colorFormat = format
                }
            }

            // When neither format is listed, KEY_COLOR_FORMAT is set to 0.
            this.colorFormat = when (colorFormat) {
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar -> {
                    colorFormat
                }

                else -> {
                    codecInfo.name
                    0
                }
            }

            val format = MediaFormat.createVideoFormat(mimeType, width, height)
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, this.colorFormat)

            if (bitrate < 10 && Build.BRAND.uppercase() == "HUAWEI") {
                bitrate = 10
            }

            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate * 1000)
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval)



            // The codec is created by the name found through selectCodec, so the colour format
            // read from that codec's capabilities applies to it.
            codec = MediaCodec.createByCodecName(codecInfo.name);

            if (useCbr) {
                try {
                    // A configure failure with the CBR bitrate mode is reported through
                    // onError, whose owner rebuilds the encoder without CBR, and this codec ends.
                    format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
                    codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                } catch (t: Exception) {
                    this.callback?.onError("no cbr")
                    return
                }
            } else {
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            }

            // start must follow configure; the loop below then uses the codec until end of stream.
            codec.start()

            runEncodeLoop(codec, queue)

        } catch (t: Throwable) {
            this.callback?.onError("Codec not inited")

            t.toString()
        } finally {
            if (codec != null) {
                try {
                    // stop can throw IllegalStateException when the codec never reached the
                    // started state, for example after a failed configure; release still runs
                    // either way.
                    codec.stop()
                } catch (e: IllegalStateException) {
                    e.toString()
                }
                codec.release()
            }

            // Cleared on every exit path, including the early returns above.
            running = false
        }
    }

    /**
     * Offers up to 50 zero-filled frames typed NV21 to frameQueue, stopping as soon as either sps
     * or pps has been set by the encode loop. Each frame is w*h*3/2 bytes: for 640x480 that is
     * 307200 + 76800 + 76800 = 460800 bytes.
     */
    fun primeFrameQueue() {
        var timestampUs = 0L
        var i = 0
        while (i < 50 && this.sps == null && this.pps == null) {
            val packet = EncodedPacket()
            packet.type = PacketType.YUV_VIDEO_NV21
            packet.timestampUs = timestampUs
            packet.data =
                ByteArray((width * height) + (width shr 1) * (height shr 1) + (width shr 1) * (height shr 1))
            try {
                // Each offer waits up to 40 ms for room in the one-slot queue; a frame that does
                // not fit in time is not added, and an interrupt is ignored.
                this.frameQueue.offer(packet, 40, TimeUnit.MILLISECONDS)
            } catch (e: InterruptedException) {
            }

            // 1,000,000 / 25 = 40,000 µs per step, the frame spacing of a 25 fps stream.
            timestampUs += (1000 * 1000 / 25).toLong()

            i++
        }
    }

    /**
     * The END_OF_QUEUE packet carries no data, which runEncodeLoop turns into the codec's
     * end-of-stream input; the packet is not added if the queue stays full for 100 ms.
     */
    fun signalEndOfStream() {
        if (!running) {
            return
        }
        val packet = EncodedPacket()
        packet.type = PacketType.END_OF_QUEUE
        this.frameQueue.offer(packet, 100, TimeUnit.MILLISECONDS)
    }

    companion object {

        /**
         * Matches only the 4-byte start code 00 00 00 01 at or after index and returns its
         * position, or -1; 3-byte start codes are not found.
         */
        fun findStartCode(data: ByteArray, index: Int): Int {
            var i = index
            while (i < data.size) {
                if (i + 3 < data.size && data[i] == 0x00.toByte() && data[i + 1] == 0x00.toByte() && data[i + 2] == 0x00.toByte() && data[i + 3] == 0x01.toByte()) {
                    return i
                }
                i++
            }
            return -1
        }

        fun extractNal(data: ByteArray, index: Int): ByteArray {
            // Searching from index + 4 skips the start code at index itself, so the unit runs to
            // the next start code or to the end of data.
            val endIndex = findStartCode(data, index + 4)
            val len = (if (endIndex == -1) data.size else endIndex) - index
            val result = ByteArray(len)
            System.arraycopy(data, index, result, 0, result.size)
            return result;
        }

        fun selectCodec(mimeType: String): MediaCodecInfo? {
            val codecs = LinkedList<MediaCodecInfo?>()

            val numCodecs = MediaCodecList.getCodecCount()
            for (i in 0 until numCodecs) {
                val codecInfo = MediaCodecList.getCodecInfoAt(i)

                var codecType = if (codecInfo.isEncoder) "Encoder " else "Decoder "

                codecType += codecInfo.name

                val name = codecInfo.name
                // Only hardware-style codecs (OMX. or Codec2 c2. names) are considered.
                if (!name.startsWith("OMX.") && !name.startsWith("c2.")
                ) {
                    continue
                }

                val types = codecInfo.supportedTypes
                val total = types.size
                for (t in 0 until total) {
                    codecType += " " + types[t]

                    if (!types[t].equals(mimeType, true)
                    ) {
                        continue
                    }

                    // Decoders that list the type are skipped, so only encoders enter the
                    // candidate list.
                    if (codecInfo.isEncoder
                    ) {
                        codecs.add(codecInfo)
                        codecType = "MATCH " + codecType

                        val caps = codecInfo.getCapabilitiesForType(mimeType)
                        val totalFormats = caps.colorFormats.size
                        for (f in 0 until totalFormats) {
                            val format = caps.colorFormats[f]
                        }
                    }
                }
            }

            // First such encoder for the type in MediaCodecList order; with no match this throws,
            // which runCodec reports through onError.
            return codecs[0]
        }

        // Replaces each 4-byte start code with the big-endian length of the NAL unit that follows it
        fun toLengthPrefixedNals(data: ByteArray) {
            // Input shorter than 4 bytes cannot hold a start code and is left unchanged; any other
            // input must begin with a start code, because its first four bytes are overwritten
            // with a length.
            if (data.size < 4) {
                return
            }

            var startIndex = 0
            while (true) {

                // Example: 20 bytes with start codes at 0 and 12 get length 8 written at bytes
                // 0..3 and length 4 at bytes 12..15. The total size stays the same, since each
                // 4-byte code becomes a 4-byte length.
                val nextStartIndex = findStartCode(data, startIndex + 4)
                if (nextStartIndex == -1) {
                    val lengthBits: Int = data.size - startIndex - 4

                    data[startIndex++] = ((lengthBits shr 24) and 0xFF).toByte()
                    data[startIndex++] = ((lengthBits shr 16) and 0xFF).toByte()
                    data[startIndex++] = ((lengthBits shr 8) and 0xFF).toByte()
                    data[startIndex++] = (lengthBits and 0xFF).toByte()
                    break
                } else {
                    val lengthBits: Int = nextStartIndex - startIndex - 4
                    data[startIndex++] = ((lengthBits shr 24) and 0xFF).toByte()
                    data[startIndex++] = ((lengthBits shr 16) and 0xFF).toByte()
                    data[startIndex++] = ((lengthBits shr 8) and 0xFF).toByte()
                    data[startIndex++] = (lengthBits and 0xFF).toByte()
                    startIndex = nextStartIndex
                }
            }
        }
    }
}
