package permissions;

/** Runtime permissions the encoder asks for: the base set to stream, the extended set to run in the background. */
public final class AppPermissions {
    public static final String[] BASE_PERMISSIONS = {
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };

    public static final String[] EXTENDED_PERMISSIONS = {
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.POST_NOTIFICATIONS"
    };

    private AppPermissions() {
    }
}
