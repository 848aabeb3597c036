// Stand-in for uk.org.videosoft.rtsplib.QCOMConversionWrapper, part of the maker's native RTSP/FFmpeg
// library (not to be had here). It does not untile Qualcomm's 64x32-tiled layout: it hands the
// planes on as a linear NV12 frame of the given size.
package uk.org.videosoft.rtsplib;

import java.util.Arrays;

public final class QCOMConversionWrapper {
    public byte[] convertToNv12(int width, int height, byte[] frame) {
        return Arrays.copyOf(frame, width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2));
    }
}
