/*
 * Pixel layouts a decoded frame can carry when it is handed to a VideoFrameListener.
 */
package app.player;

public enum ColorFormat {
    NV21,
    NV12,
    I420,
    YV12,
    QCOM_S4,
    QCOM_S5
}
