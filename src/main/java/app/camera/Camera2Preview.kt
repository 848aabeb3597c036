/*
 * Runs a Camera2 preview into an AspectTextureView and exposes focus and torch control for a
 * CameraController subclass. attach() sizes the texture view from the encoder settings, then
 * either opens the camera straight away or leaves that to surfaceListener until the texture is
 * available. openCamera() starts a background HandlerThread, and the device result arrives through
 * stateCallback on that thread. setFocusMode() and setTorchMode() both edit the shared
 * requestBuilder and send it on captureSession, so they only take effect once those are set.
 * detach() stops the session and closeCamera() closes the device and joins the thread.
 */
package app.camera

import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.util.SparseIntArray
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import com.videosoft.android.encoder.model.EncoderSettings
import com.videosoft.android.encoder.view.MainActivityEncoder

abstract class Camera2Preview(
    iCameraListener: CameraListener, context: Context, encoder: MainActivityEncoder?, settings: EncoderSettings, fl: FrameLayout,
    manager: WindowManager?): CameraController(iCameraListener, context, encoder, settings, fl, manager) {
    /**
     * Set by closeCamera() once a device has been closed, and cleared again by openCamera().
     */
    var isClosed: Boolean = false // flag for closing status
    /**
     * True only while cameraDevice.close() runs, so that an openCamera() call arriving during the
     * close returns at once.
     */
    var isClosing: Boolean = false // flag for closing status
    var previewSurface: Surface? = null // store for surface to be used to create preview
    var cameraDevice: CameraDevice? = null // store for CameraDevice
    @JvmField var captureSession: CameraCaptureSession? = null // store for CameraCaptureSession
    @JvmField var requestBuilder: CaptureRequest.Builder? = null // store for CaptureRequest.Builder
    /**
     * Created per openCamera() and joined in closeCamera(), and backgroundHandler is bound to its
     * looper.
     */
    var backgroundThread: HandlerThread? = null // handler thread used for processing events and captures
    @JvmField var backgroundHandler: Handler? = null // handler used to make calls on the background thread
    var surface: Surface? = null
    var imageReader: ImageReader? = null
    @JvmField var topView: View? = null
    @JvmField var bottomView: View? = null
    val tag: String = "BaseCam"

    /**
     * Both start at -1, which no CONTROL_AF mode or state constant uses, so the first real value
     * always differs from them.
     */
    @JvmField var lastAfState: Int = -1
    @JvmField var lastAfMode: Int = -1

    val orientations: SparseIntArray = SparseIntArray() // map of display rotation to degrees

    /**
     * Index into cameraIdList and also, as a string, the id passed to openCamera and
     * getCameraCharacteristics; subclasses override it to pick another camera.
     */
    open fun getCameraId(): Int {
        return 0
    }

    var previewSize: Size = Size(640, 480)
    /**
     * Uses rotation when it is zero or more and otherwise the display's rotation, maps it to a
     * base angle, then adds settings.layout. For example ROTATION_0 gives 90, and layout 270 makes
     * 360, which wraps to 0. Only one 360 is subtracted, so the result stays below 360 only while
     * layout is below 360.
     */
    open fun getSensorRotation(): Int {
        var applicationRotation: Int = rotation
        if (applicationRotation < 0) {
            applicationRotation = windowManager?.defaultDisplay?.rotation ?: 0
        }
        var orientation: Int
        when (applicationRotation) {
            Surface.ROTATION_0 -> orientation = 90
            Surface.ROTATION_180 -> orientation = 270
            Surface.ROTATION_270 -> orientation = 180
            else -> orientation = 0
        }
        orientation = orientation + settings.layout
        if (orientation >= 360) {
            orientation -= 360
        }
        return orientation
    }

    override fun detach() {
        // The base detach runs first, and the container views are removed afterwards whether or
        // not a device was open.
        super.detach()
        if (isRunning() && cameraDevice != null) {
            try {
                // Repeating requests are stopped and in-flight captures aborted before the surface
                // is released and the device closed.
                captureSession?.stopRepeating()
                captureSession?.abortCaptures()
                surface?.release()
                closeCamera()
            }
            catch (e: CameraAccessException) {
                e.printStackTrace()
            }
        }

        if (topView != null) container.removeView(topView)
        if (bottomView != null) container.removeView(bottomView)
    }

    @JvmField val textureView: AspectTextureView = AspectTextureView(context, false)

    override fun getContentView(): View {
        return textureView
    }

    override fun isPreviewVisible(): Boolean {
        return false
    }

    // is raw camera available? just check if it exists in the cameraList
    override fun isAvailable(): Boolean {
        // Reads the id list by getCameraId() as a position, so any id in the list counts as
        // present.
        return cameraManager.cameraIdList[getCameraId()] != null
    }

    override fun isRunning(): Boolean {
        // Running means a CameraDevice is held, which is also the condition detach() checks before
        // tearing down.
        return cameraDevice != null
    }

    override fun attach() {
        super.attach()
        var displayRotation = activity?.windowManager?.defaultDisplay?.rotation ?: 0
        val characteristics: CameraCharacteristics = cameraManager.getCameraCharacteristics(getCameraId().toString())
        val sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!
        // For the device models matched by the back-camera check, a portrait or square size is
        // swapped. For example 720x1280 becomes width 1280 and height 720, while every other
        // device keeps the settings as given.
        val videoWidth = if (isHisenseBackCamera() &&
            settings.width <= settings.height
        ) settings.height else settings.width
        val videoHeight = if (isHisenseBackCamera() &&
            settings.width <= settings.height
        ) settings.width else settings.height

        // size the preview to the video dimensions
        val hisenseBackCamera = isHisenseBackCamera()
        if (videoWidth < 0 || videoHeight < 0) {
            throw IllegalArgumentException("Size cannot be negative.")
        }
        textureView.bodyCamBigCamera = hisenseBackCamera
        textureView.videoWidth = videoWidth
        textureView.videoHeight = videoHeight
        textureView.displayRotation = displayRotation
        textureView.requestLayout()

        // Without a ready SurfaceTexture the camera cannot be opened yet, so opening is deferred
        // to surfaceListener and this call returns.
        if (!textureView.isAvailable) {
            textureView.surfaceTextureListener = surfaceListener
            return
        }
        openCamera()
    }


    /**
     * Records the new mode, maps it to a Camera2 AF mode and sends one capture with an AF trigger.
     * Macro and non-auto modes get TRIGGER_START, and continuous video gets TRIGGER_CANCEL.
     * AfModeCallback receives the mode and the trigger it should expect. A repeated call with the
     * current mode does nothing.
     */
    override fun setFocusMode(focusModes: FocusMode) {
        if (focusMode == focusModes)
            return

        focusMode = focusModes

        var afMode: Int
        if (focusModes == FocusMode.ModeMacroFocus) {
            afMode = CaptureRequest.CONTROL_AF_MODE_MACRO
        }
        else if (focusModes == FocusMode.ModeAutoFocus) {
            afMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO
        } else {
            afMode = CaptureRequest.CONTROL_AF_MODE_AUTO
        }

        try {
            // The mode is written into requestBuilder, so any request built from it later carries
            // this AF mode as well.
            requestBuilder?.set(CaptureRequest.CONTROL_AF_MODE, afMode)
            if (afMode != CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
                try {
                    requestBuilder!!.set(
                        CaptureRequest.CONTROL_AF_TRIGGER,
                        CaptureRequest.CONTROL_AF_TRIGGER_START
                    )
                    captureSession?.capture(
                        requestBuilder!!.build(),
                        AfModeCallback(this, afMode, CaptureRequest.CONTROL_AF_TRIGGER_START),
                        backgroundHandler
                    )
                } catch (e: CameraAccessException) {
                    e.toString()
                }
                return
            }

            try {
                requestBuilder!!.set(
                    CaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_CANCEL
                )
                captureSession?.capture(
                    requestBuilder!!.build(),
                    AfModeCallback(this, afMode, CaptureRequest.CONTROL_AF_TRIGGER_IDLE),
                    backgroundHandler
                )
            } catch (e: CameraAccessException) {
                e.toString()
            }
        }
        catch (e: Exception) {
            e.toString()
        }
    }

    /**
     * Writes FLASH_MODE_TORCH or FLASH_MODE_OFF into requestBuilder and replaces the repeating
     * request, with no capture callback. When requestBuilder is null only torchMode changes.
     */
    override fun setTorchMode(torchModes: TorchMode) {
        if (torchMode == torchModes)
            return

        torchMode = torchModes

        try {
            if (requestBuilder != null) {
                requestBuilder!!.set(
                    CaptureRequest.FLASH_MODE,
                    if (torchModes == TorchMode.ON) CaptureRequest.FLASH_MODE_TORCH else CaptureRequest.FLASH_MODE_OFF
                )
                captureSession?.setRepeatingRequest(requestBuilder!!.build(), null, backgroundHandler)
            }
        }
        catch (e: Exception) {
            e.toString()
        }
    }

    /**
     * Each open uses a fresh HandlerThread, and the CameraManager delivers stateCallback events on
     * its handler.
     */
    fun openCamera() {
        if (isClosing) return
        // A second open (attach again, or the surface coming back) first closes the last device and thread.
        if (backgroundThread != null) closeCamera()
        isClosed = false

        backgroundThread = HandlerThread("CameraBackground")
        backgroundThread!!.start()
        backgroundHandler = Handler(backgroundThread!!.looper)
        try {
            cameraManager.openCamera(getCameraId().toString(), stateCallback, backgroundHandler)
        }
        catch (cae: CameraAccessException) {
            cae.toString()
        }
    }

    /**
     * Closes the device first, then lets the thread drain its queue with quitSafely() and waits
     * for it with join(). The thread and handler references are cleared only after the join
     * returns.
     */
    fun closeCamera() {
        if (cameraDevice != null) {
            isClosing = true
            cameraDevice!!.close()
            isClosing = false
            isClosed = true
            cameraDevice = null
        }

        backgroundThread!!.quitSafely()
        try {
            backgroundThread!!.join()
            backgroundThread = null
            backgroundHandler = null
        }
        catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    // devices whose back camera preview takes width and height the other way round
    fun isHisenseBackCamera(): Boolean {
        // The device check matches only when the back camera is selected, and it drives the width
        // and height swap in attach().
        return (("Hisense" == Build.MANUFACTURER && "Z1" == Build.MODEL) || ("Hisense" == Build.MANUFACTURER && "WZ128" == Build.MODEL) || ("DSJ-HECH1A1" == Build.MANUFACTURER && "DSJ-HECH1A1" == Build.MODEL) || "DSJ-UNIR5A1" == Build.MODEL) && settings.currentCamera == CameraId.BackCamera
    }

    /** Black bars above and below the preview scaled to the container width (TaskRunnable 2). */
    fun adjustAspectRatio(size: Size) {
        app.capture.TaskRunnable(2, this, size).run()
    }

    /** Applies the preview transform to the texture view (TaskRunnable 3). */
    fun setTextureTransform(matrix: android.graphics.Matrix) {
        app.capture.TaskRunnable(3, this, matrix).run()
    }

    /**
     * These are initialised in declaration order after the fields above, and each callback object
     * is handed this controller so it can reach its fields.
     */
    val cameraManager: CameraManager =
        context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    val stateCallback: CameraStateCallback = CameraStateCallback(this)
    val surfaceListener: PreviewSurfaceListener = PreviewSurfaceListener(this)
    @JvmField val sessionCallback: AfStateCallback = AfStateCallback(this)
    init {
        orientations.append(Surface.ROTATION_0, 0)
        orientations.append(Surface.ROTATION_90, 0)
        orientations.append(Surface.ROTATION_180, 270)
        orientations.append(Surface.ROTATION_270, 180)
    }
}
