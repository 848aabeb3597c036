/*
 * Pixel layouts a frame may arrive in or be converted to; UNKNOWN is the unset default.
 */
package app.recorder;

public enum ColorFormat {
    UNKNOWN,
    RGB,
    RGBA,
    NV12,
    NV21,
    I420,
    YV12,
    QCOM_S4,
    QCOM_S5,
    YUYV
}
