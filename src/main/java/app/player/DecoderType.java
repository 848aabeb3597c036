/*
 * Decoder choices by name. The constants carry no data or behavior.
 */
package app.player;

public enum DecoderType {
    ANDROID_VIDEOVIEW,
    FFMPEG_FFPLAY,
    FFMPEG_NALS_THEN_SW_DECODER,
    FFMPEG_NALS_THEN_HW_DECODER,
    LIVE555_NALS_THEN_SW_DECODER,
    LIVE555_NALS_THEN_HW_DECODER,
    NALS_THEN_HW_DECODER,
}
