// Stand-in for com.theeasiestway.opus.Opus (a JNI Opus wrapper not served here): the members the app
// calls, handing the encoding and decoding to Concentus (io.github.jaredmdobson:concentus, pure-Java
// Opus). PCM is 16-bit little-endian; frame sizes are samples per channel; errors give null.
package com.theeasiestway.opus;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;

public final class Opus {
    private OpusEncoder encoder;
    private OpusDecoder decoder;
    private int decoderChannels;

    public int encoderInit(Constants.SampleRate sampleRate, Constants.Channels channels, Constants.Application application) {
        // Any application value other than 2048 or 2049 becomes restricted low delay here, and
        // null gives audio, whereas libopus rejects any value outside its three application
        // constants with an error.
        OpusApplication mode = application == null || application.value == 2049 ? OpusApplication.OPUS_APPLICATION_AUDIO
                : application.value == 2048 ? OpusApplication.OPUS_APPLICATION_VOIP
                : OpusApplication.OPUS_APPLICATION_RESTRICTED_LOWDELAY;
        try {
            encoder = new OpusEncoder(sampleRate.value, channels.value, mode);
            return 0;
        } catch (Exception e) {
            encoder = null;
            return -1;
        }
    }

    public int encoderSetBitrate(Constants.Bitrate bitrate) {
        if (encoder == null) return -1;
        encoder.setBitrate(bitrate.value);
        return 0;
    }

    public int encoderSetComplexity(Constants.Complexity complexity) {
        if (encoder == null) return -1;
        encoder.setComplexity(complexity.value);
        return 0;
    }

    public byte[] encode(byte[] bytes, Constants.FrameSize frameSize) {
        if (encoder == null) return null;
        byte[] packet = new byte[4000];
        try {
            int length = encoder.encode(bytes, 0, frameSize.value, packet, 0, packet.length);
            return length < 0 ? null : java.util.Arrays.copyOf(packet, length);
        } catch (Exception e) {
            return null;
        }
    }

    public void encoderRelease() {
        encoder = null;
    }

    public int decoderInit(Constants.SampleRate sampleRate, Constants.Channels channels) {
        try {
            decoder = new OpusDecoder(sampleRate.value, channels.value);
            decoderChannels = channels.value;
            return 0;
        } catch (Exception e) {
            decoder = null;
            return -1;
        }
    }

    public byte[] decode(byte[] bytes, Constants.FrameSize frameSize) {
        if (decoder == null) return null;
        byte[] pcm = new byte[frameSize.value * decoderChannels * 2];
        try {
            int samples = decoder.decode(bytes, 0, bytes.length, pcm, 0, frameSize.value, false);
            return samples < 0 ? null : java.util.Arrays.copyOf(pcm, samples * decoderChannels * 2);
        } catch (Exception e) {
            return null;
        }
    }

    public void decoderRelease() {
        decoder = null;
    }
}
