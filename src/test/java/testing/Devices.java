package testing;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.shadows.ShadowMediaCodec;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

/** Device parts under Robolectric, configured through its shadows as a device would have them. */
public final class Devices {
    /** Pictures the H.264 decoder has put out since {@link #h264Decoder()}. */
    public static final AtomicInteger decodedPictures = new AtomicInteger();

    private Devices() {
    }

    /**
     * The H.264 decoder behind MediaCodec ("video/avc"): each input buffer (Annex-B NAL units) goes
     * to jcodec's H264Decoder; a decoded picture is put out as I420.
     */
    public static void h264Decoder() {
        decodedPictures.set(0);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1920 * 1088 * 3 / 2, new JcodecDecoder()));
    }

    private static final class JcodecDecoder implements ShadowMediaCodec.CodecConfig.Codec {
        private H264Decoder decoder = new H264Decoder();
        private final byte[][] planes = Picture.create(1920, 1088, ColorSpace.YUV420J).getData();

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            decoder = new H264Decoder();
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            Picture picture;
            try {
                picture = decoder.decodeFrame(in, planes);
            } catch (RuntimeException parameterSetsOnly) {
                picture = null;
            }
            if (picture == null) {
                return;
            }
            decodedPictures.incrementAndGet();
            for (int plane = 0; plane < 3; plane++) {
                int size = picture.getPlaneWidth(plane) * picture.getPlaneHeight(plane);
                byte[] data = picture.getPlaneData(plane);
                for (int i = 0; i < size && out.hasRemaining(); i++) {
                    out.put((byte) (data[i] + 128));
                }
            }
        }
    }
}
