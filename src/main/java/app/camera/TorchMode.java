/*
 * Torch states a controller can hold; CameraController starts at OFF.
 */
package app.camera;

public enum TorchMode {
    ON,
    OFF
}
