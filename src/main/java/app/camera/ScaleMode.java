package app.camera;

/**
 * How a camera frame is fitted to the profile's size. The frame is cropped around its centre to
 * the profile's aspect ratio (ImageProcessor.getCropRect); the controllers hand one on with each
 * frame.
 */
public final class ScaleMode {
}
