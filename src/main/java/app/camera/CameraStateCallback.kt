/*
 * Builds the camera preview pipeline once the camera device opens. It reads the sensor's supported
 * MediaRecorder output sizes and computes a texture transform that fits the configured video size
 * into the texture view for the current display rotation. That matrix, plus an aspect-ratio change
 * when one is needed, is posted to the UI thread. It then creates a preview request that targets
 * both the texture's surface and a YUV ImageReader, whose frames go to ImageAvailableHandler, and
 * opens a session handled by SessionStateCallback. All results are stored on the owning
 * Camera2Preview, and disconnect or error closes the device and clears the owner's reference.
 */
package app.camera

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.RectF
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.media.ImageReader
import android.media.MediaRecorder
import android.os.Build
import android.util.Size
import android.view.Surface
import android.view.WindowManager

import app.image.BitmapDecoder

import kotlin.math.min

/**
 * Keeps no state of its own: every value it produces is written into fields of owner, which the
 * session and image callbacks read later.
 */
class CameraStateCallback(private val owner: Camera2Preview) : CameraDevice.StateCallback() {
    override fun onOpened(camera: CameraDevice) {
        // The device is stored on the owner before the closing and closed checks, so the owner
        // holds a reference even when no preview is set up.
        owner.cameraDevice = camera

        // Setup runs only while the owner is neither closing nor closed and the texture view is
        // available; otherwise the callback ends with just the device stored.
        if (!owner.isClosing && !owner.isClosed) {
            val textureView = owner.textureView
            if (textureView.isAvailable) {
                val surfaceTexture = textureView.surfaceTexture

                //setting preview size
                //streamConfMap : keys to query property of camera, get size to set camera preview from it
                val characteristics = owner.cameraManager.getCameraCharacteristics(owner.getCameraId().toString())
                val lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING)
                val streamConfMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                // The !! on SENSOR_ORIENTATION and on the stream configuration map throws
                // NullPointerException if the characteristics lack either key.
                val sensorOrientation: Int = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!
                // These sizes supported for MediaRecorder targets are the candidates later passed
                // to chooseOptimalSize for previewSize.
                val availableSizes = streamConfMap!!.getOutputSizes(MediaRecorder::class.java)
                // The transform matrix and the texture's default buffer size both come from the
                // configured settings size, not from availableSizes.
                val videoSize = Size(owner.settings.width, owner.settings.height)
                val surfaceTexWidth = textureView.width
                val surfaceTexHeight = textureView.height
                val activity = owner.activity
                // Without an activity no matrix or aspect change is applied, but the request,
                // reader and session below are still created.
                if (activity != null) {
                    val windowManager = activity.windowManager
                    val rotation = windowManager.defaultDisplay.rotation
                    val matrix = Matrix()
                    val boxWidth: Float
                    var boxHeight: Float

                    boxWidth = surfaceTexWidth.toFloat()
                    boxHeight = surfaceTexHeight.toFloat()

                    // For the owner's special back-camera case, a swap is needed when the sensor
                    // rotation is 90 or 270; for every other camera, when it is 0 or 180.
                    var shouldSwap = false
                    if (owner.isHisenseBackCamera()) {
                        shouldSwap = owner.getSensorRotation() == 90 || owner.getSensorRotation() == 270
                    } else {
                        shouldSwap = owner.getSensorRotation() == 0 || owner.getSensorRotation() == 180
                    }
                    val viewRect: RectF
                    val bufferRect: RectF
                    val scale: Float

                    if (!owner.isHisenseBackCamera()) {
                        viewRect = RectF(0f, 0f, boxWidth, boxHeight)
                        // The buffer rect is the video size in rotations 0 and 180 and is
                        // transposed otherwise, e.g. 1280x720 video gives a 720x1280 rect at
                        // ROTATION_90.
                        bufferRect = when (rotation) {
                            Surface.ROTATION_0, Surface.ROTATION_180 -> RectF(
                                0f, 0f,
                                videoSize.width.toFloat(), videoSize.height.toFloat()
                            )
                            else -> RectF(
                                0f, 0f,
                                videoSize.height.toFloat(), videoSize.width.toFloat()
                            )
                        }

                        // The smaller ratio keeps the video inside both view dimensions, e.g. a
                        // 1080x1920 view with 1280x720 video gives min(1920/720=2.67,
                        // 1080/1280=0.84)=0.84.
                        scale = min(boxHeight / videoSize.height, boxWidth / videoSize.width)

                        val centerX = viewRect.centerX()
                        val centerY = viewRect.centerY()

                        // Centring the buffer rect on the view means setRectToRect and the later
                        // rotations and scales all share the view centre as their pivot.
                        bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())

                        // FILL maps the view rect onto the buffer rect with independent x and y
                        // factors; every post operation below is applied on top of this mapping.
                        matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
                        val wm = owner.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                        val display = wm.defaultDisplay
                        val size = Point()
                        display.getSize(size)
                        val width = size.x
                        // Both factors come from the display width over the video width, with an
                        // extra 4/3 on x, e.g. display width 1080 and video width 1440 give
                        // scaleY=0.75 and scaleX=1.0.
                        val scaleX = 4f * (width.toFloat() / videoSize.width.toFloat()) / 3f
                        val scaleY = width.toFloat() / videoSize.width.toFloat()
                        when (rotation) {
                            Surface.ROTATION_0 -> {
                                // At ROTATION_0 the listed manufacturer and model pairs get the
                                // uniform fit scale; any other device gets the non-uniform scaleX
                                // and scaleY.
                                if (Build.MANUFACTURER == "Hisense" && Build.MODEL == "Z1") {
                                    matrix.postScale(scale, scale, centerX, centerY)
                                } else if (Build.MANUFACTURER == "Hisense" && Build.MODEL == "WZ128") {
                                    matrix.postScale(scale, scale, centerX, centerY)
                                } else if (Build.MANUFACTURER == "DSJ-HECH1A1" && Build.MODEL == "DSJ-HECH1A1") {
                                    matrix.postScale(scale, scale, centerX, centerY)
                                } else if (Build.MODEL == "DSJ-UNIR5A1") {
                                    matrix.postScale(scale, scale, centerX, centerY)
                                } else {
                                    matrix.postScale(scaleX, scaleY, centerX, centerY)
                                }
                            }
                            Surface.ROTATION_90 -> {
                                // The matrix is rotated -90 degrees about the centre before
                                // uniform scaling, so the transposed buffer is shown upright in
                                // this display rotation.
                                matrix.postRotate(-90f, centerX, centerY)
                                matrix.postScale(scale, scale, centerX, centerY)
                            }
                            Surface.ROTATION_180 -> {
                                // The same device list as at ROTATION_0 chooses between uniform
                                // and non-uniform scaling after the 180-degree turn.
                                var bodyCamDevice = false
                                if (Build.MANUFACTURER == "Hisense" && Build.MODEL == "Z1") {
                                    bodyCamDevice = true
                                } else if (Build.MANUFACTURER == "Hisense" && Build.MODEL == "WZ128") {
                                    bodyCamDevice = true
                                } else if (Build.MANUFACTURER == "DSJ-HECH1A1" && Build.MODEL == "DSJ-HECH1A1") {
                                    bodyCamDevice = true
                                } else if (Build.MODEL == "DSJ-UNIR5A1") {
                                    bodyCamDevice = true
                                }
                                matrix.postRotate(180f, centerX, centerY)
                                if (bodyCamDevice) {
                                    matrix.postScale(scale, scale, centerX, centerY)
                                } else {
                                    matrix.postScale(scaleX, scaleY, centerX, centerY)
                                }
                            }
                            // The matrix is rotated +90 degrees here, the opposite turn to
                            // ROTATION_90.
                            Surface.ROTATION_270 -> {
                                matrix.postRotate(90f, centerX, centerY)
                                matrix.postScale(scale, scale, centerX, centerY)
                            }
                        }
                    } else {
                        // This branch builds the same rects, scale and factors; it differs only in
                        // the when below, where 90 and 270 share one arm.
                        viewRect = RectF(0f, 0f, boxWidth, boxHeight)
                        bufferRect = when(rotation) {
                            Surface.ROTATION_0, Surface.ROTATION_180 -> RectF(
                                0f, 0f,
                                videoSize.width.toFloat(), videoSize.height.toFloat()
                            )
                            else -> RectF(
                                0f, 0f,
                                videoSize.height.toFloat(), videoSize.width.toFloat()
                            )
                        }

                        scale = min(boxHeight / videoSize.height, boxWidth / videoSize.width)

                        val centerX = viewRect.centerX()
                        val centerY = viewRect.centerY()

                        bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())

                        matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
                        val wm = owner.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                        val display = wm.defaultDisplay
                        val size = Point()
                        display.getSize(size)
                        val width = size.x
                        val scaleX = 4f * (width.toFloat() / videoSize.width.toFloat()) / 3f
                        val scaleY = width.toFloat() / videoSize.width.toFloat()
                        when {
                            rotation == Surface.ROTATION_0 -> {
                                if (Build.MANUFACTURER == "Hisense" && Build.MODEL == "Z1") {
                                    matrix.postScale(scale, scale, centerX, centerY)
                                } else if (Build.MANUFACTURER == "Hisense" && Build.MODEL == "WZ128") {
                                    matrix.postScale(scale, scale, centerX, centerY)
                                } else if (Build.MANUFACTURER == "DSJ-HECH1A1" && Build.MODEL == "DSJ-HECH1A1") {
                                    matrix.postScale(scale, scale, centerX, centerY)
                                } else if (Build.MODEL == "DSJ-UNIR5A1") {
                                    matrix.postScale(scale, scale, centerX, centerY)
                                } else {
                                    matrix.postScale(scaleX, scaleY, centerX, centerY)
                                }
                            }
                            Surface.ROTATION_180 == rotation -> {
                                var bodyCamDevice = false
                                if (Build.MANUFACTURER == "Hisense" && Build.MODEL == "Z1") {
                                    bodyCamDevice = true
                                } else if (Build.MANUFACTURER == "Hisense" && Build.MODEL == "WZ128") {
                                    bodyCamDevice = true
                                } else if (Build.MANUFACTURER == "DSJ-HECH1A1" && Build.MODEL == "DSJ-HECH1A1") {
                                    bodyCamDevice = true
                                } else if (Build.MODEL == "DSJ-UNIR5A1") {
                                    bodyCamDevice = true
                                }
                                matrix.postRotate(180f, centerX, centerY)
                                if (bodyCamDevice) {
                                    matrix.postScale(scale, scale, centerX, centerY)
                                } else {
                                    matrix.postScale(scaleX, scaleY, centerX, centerY)
                                }
                            }
                            else -> {
                                // ROTATION_270 turns +90 degrees and any other remaining rotation
                                // turns -90, matching the two separate arms of the first branch.
                                matrix.postRotate(if (rotation == Surface.ROTATION_270) 90f else -90f, centerX, centerY)
                                matrix.postScale(scale, scale, centerX, centerY)
                            }
                        }
                    }

                    // View changes must run on the UI thread; when both are posted, the
                    // aspect-ratio change is queued ahead of the transform.
                    if (shouldSwap) {
                        activity.runOnUiThread(Runnable {
                            owner.adjustAspectRatio(videoSize)
                        })
                    }
                    activity.runOnUiThread(Runnable {
                        owner.setTextureTransform(matrix)
                    })
                }

                // The buffer size matches the unrotated video size, which is the size bufferRect
                // was built from.
                surfaceTexture?.setDefaultBufferSize(videoSize.width, videoSize.height)

                // This surface is the first request target and the first session output.
                owner.previewSurface = Surface(surfaceTexture)
                try {
                    // cameraDevice!! relies on the assignment at the start of onOpened.
                    owner.requestBuilder = owner.cameraDevice!!.createCaptureRequest(
                        CameraDevice.TEMPLATE_PREVIEW
                    )
                    owner.requestBuilder!!.addTarget(owner.previewSurface!!)
                    // Falls back to ROTATION_0 when there is no activity, then looks the rotation
                    // up in owner.orientations.
                    val displayRotation = if (activity != null) {
                        activity.windowManager.defaultDisplay.rotation
                    } else {
                        Surface.ROTATION_0
                    }
                    val deviceOrientation = owner.orientations.get(displayRotation)
                    val currentVideoHeight: Int
                    val currentVideoWidth: Int
                    // Normalised to landscape so width is the larger side, e.g. settings 720x1280
                    // become width 1280 and height 720.
                    if (owner.settings.width > owner.settings.height) {
                        currentVideoWidth = owner.settings.width
                        currentVideoHeight = owner.settings.height
                    } else {
                        currentVideoWidth = owner.settings.height
                        currentVideoHeight = owner.settings.width
                    }
                    val maxVideoHeight: Int
                    val maxVideoWidth: Int
                    // The archiver size is normalised to landscape in the same way, so both sizes
                    // are comparable side by side.
                    if (owner.settings.archiver_width > owner.settings.archiver_height) {
                        maxVideoWidth = owner.settings.archiver_width
                        maxVideoHeight = owner.settings.archiver_height
                    } else {
                        maxVideoWidth =  owner.settings.archiver_height
                        maxVideoHeight = owner.settings.archiver_width
                    }
                    // The bounds are the larger of the current and archiver sizes per side, e.g.
                    // current 1280x720 and archiver 1920x1080 give 1920x1080; the flag is false
                    // only in the owner's back-camera case.
                    owner.previewSize = BitmapDecoder.chooseOptimalSize(
                        availableSizes,
                        Math.max(currentVideoWidth, maxVideoWidth),
                        Math.max(currentVideoHeight, maxVideoHeight),
                        !owner.isHisenseBackCamera(),
                        currentVideoWidth,
                        currentVideoHeight
                    )
                    // The reader uses previewSize, throwing if it is null, and holds at most 5
                    // YUV_420_888 images at a time.
                    owner.imageReader = ImageReader.newInstance(
                        owner.previewSize!!.width,
                        owner.previewSize!!.height,
                        ImageFormat.YUV_420_888,
                        5
                    )
                    activity?.runOnUiThread(Runnable {
                        if (owner.previewSize == null) return@Runnable
                        if (owner.previewSize!!.width <= 0 || owner.previewSize!!.height <= 0) {
                            return@Runnable
                        }
                    })
                    // Each frame is delivered to ImageAvailableHandler on the owner's background
                    // handler.
                    owner.imageReader!!.setOnImageAvailableListener(
                        ImageAvailableHandler(owner),
                        owner.backgroundHandler
                    )
                    owner.surface = owner.imageReader!!.surface
                    // With the reader surface as a second target, every capture from this request
                    // fills both the preview and the reader.
                    owner.requestBuilder!!.addTarget(owner.surface!!)
                    // Camera2 requires every request target to be a configured session output, so
                    // both surfaces are listed; the session result arrives at
                    // SessionStateCallback.
                    owner.cameraDevice!!.createCaptureSession(
                        listOf(
                            owner.previewSurface!!,
                            owner.surface
                        ),
                        SessionStateCallback(owner),
                        owner.backgroundHandler
                    )
                    // The torch state is reset to OFF once session creation has been requested.
                    owner.torchMode = TorchMode.OFF
                } catch (e: CameraAccessException) {
                    // Only CameraAccessException is caught; other failures, such as a null from a
                    // !! above, propagate out of the callback.
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onDisconnected(camera: CameraDevice) {
        // Closes the device held by owner, not the camera argument, and throws if owner's
        // reference is already null.
        owner.cameraDevice!!.close()
        owner.cameraDevice = null
    }

    override fun onError(camera: CameraDevice, error: Int) {
        owner.tag
        camera.id
        // Closes the failing camera and clears owner's reference; the error code is not inspected.
        camera.close()
        owner.cameraDevice = null
    }
}
