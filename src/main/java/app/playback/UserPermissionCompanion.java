package app.playback;

/** The companion of UserPermission (no members are called). */
public final class UserPermissionCompanion {
}
