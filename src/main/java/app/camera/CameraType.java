/*
 * Pairs each camera kind with a fixed integer code read by getIntValue; the codes skip 1.
 */
package app.camera;

public enum CameraType {
    FORGROUND_CAMERA(0),
    SCREEN_SHARE(2),
    BACKGROUND_CAMERA(3),
    USB_CAMERA(4),
    RSTP_CAMERA(5);

    private final int intValue;

    CameraType(int intValue) {
        this.intValue = intValue;
    }

    public final int getIntValue() {
        return intValue;
    }
}
