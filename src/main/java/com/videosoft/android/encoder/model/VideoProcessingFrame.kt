/*
 * Carries one camera frame to the stream and archive encoders: each side's frame, bytes and plane,
 * plus the source's format, size, rotation, scale mode and time.
 */
package com.videosoft.android.encoder.model

import android.media.Image
import app.camera.ScaleMode
import app.recorder.ColorFormat

/** A camera frame on its way to the stream and archive encoders. */
class VideoProcessingFrame(
    var streamFrame: VideoFrame?,
    var archFrame: VideoFrame?,
    var streamBytes: ByteArray?,
    var archBytes: ByteArray?,
    var rotationDegree: Int,
    var streamplane: ByteArray?,
    var archplane: ByteArray?,
    var inputFormat: Int,
    var imageType: ColorFormat,
    var inputWidth: Int,
    var inputHeight: Int,
    var scale: ScaleMode,
    var time: Long,
    var nv21ByteArray: ByteArray?
) {
    /**
     * Raw frame bytes together with their width and height.
     */
    class VideoFrame(val bytes: ByteArray, val width: Int, val height: Int)
}
