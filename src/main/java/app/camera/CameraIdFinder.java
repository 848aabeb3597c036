/*
 * Maps an ordinal back to its CameraId with a linear scan.
 */
package app.camera;

public final class CameraIdFinder {
    public CameraIdFinder() {
    }

    public static CameraId fromOrdinal(int value) {
        CameraId[] ids = CameraId.values;
        int length = ids.length;

        for(int index = 0; index < length; ++index) {
            CameraId id = ids[index];
            if (id.ordinal() == value) {
                return id;
            }
        }

        // Negative or out-of-range values, e.g. 9 or more, return null.
        return null;
    }
}
