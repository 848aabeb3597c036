/*
 * Four kinds of H.264 unit: SPS, PPS, key frames and predicted frames.
 */
package app.recorder;

public enum NalType {
    SPS,
    PPS,
    KEY_FRAME,
    P_FRAME
}
