/*
 * Focus modes a controller can hold; CameraController starts at ModeAutoFocus.
 */
package app.camera;

public enum FocusMode {
    ModeAutoFocus,
    ModeMacroFocus,
    ModeContinuousAutoFocus,
    ModeLocked
}
