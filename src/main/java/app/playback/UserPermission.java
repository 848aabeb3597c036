/*
 * Lists user permissions, each paired with a fixed integer code from 1 to 11, with UNKNOWN mapped
 * to 255.
 */
package app.playback;

public enum UserPermission {
    SWITCH_CAM(1),
    SWITCH_PROFILE(2),
    PTZ_CONTROL(3),
    RECORDING_ACCESS(4),
    RECORDING_CONTROL(5),
    IO_USE(6),
    IO_MANAGEMENT(7),
    ALARM_USE(8),
    ALARM_MANAGEMENT(9),
    REMOTE_CONFIG(10),
    PLAYBACK_CONTROL(11),
    UNKNOWN(255);

    public static final UserPermissionCompanion Companion = new UserPermissionCompanion();
    private final int value;

    UserPermission(int value) {
        this.value = value;
    }

    /**
     * Returns the integer code given in the constant's declaration.
     */
    public final int getValue() {
        return this.value;
    }
}
