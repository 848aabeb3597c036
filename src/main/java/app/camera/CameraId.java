/*
 * Names each camera source CameraSwitcher can hold, including EmptyCamera for a device that lists
 * no cameras.
 */
package app.camera;

public enum CameraId {
    BackCamera,
    BackCamera2,
    FrontCamera,
    RTSPCamera1,
    RTSPCamera2,
    RTSPCamera3,
    USBCamera,
    ScreenShare,
    EmptyCamera;

    private static final String[] camerasFileName;
    public static final CameraIdFinder Companion;
    /**
     * Cached because values() returns a new array on every call; CameraIdFinder scans this copy.
     */
    static final CameraId[] values = values();

    public static final String[] getCamerasFileName() {
        return camerasFileName;
    }

    static {
        camerasFileName = new String[]{"back", "front", "rtsp1", "rtsp2", "rtsp3", "usb", "share"};
        Companion = new CameraIdFinder();
    }
}
