/*
 * Starts and stops screen capture for a ScreenCaptureService by reading and writing that service's
 * fields directly, keeping no state of its own beyond the service reference. startCapture loads
 * the saved encoder settings into the shared settings singleton and builds the encoder connection
 * and StreamEncoder. It then starts a repeating timer and routes the screen through a virtual
 * display into an ImageReader, whose frames reach ImageAvailableListener on the service handler.
 * stopCapture undoes this in order: display and reader, then encoder and connection, then the
 * timer, and last it posts MultiRunnable type 0 to stop the projection before stopping the
 * service. stopCapture needs a prior startCapture, since it throws on any of those fields that was
 * never set.
 */
package app.capture;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;

import app.camera.CameraType;
import app.encoder.VideoEncoder;
import kotlin.collections.CollectionsKt;
import app.encoder.connection.EncoderConnection;
import app.recorder.StreamEncoder;
import kotlin.text.StringsKt;

import com.videosoft.android.combined.model.JSONConverterHelper;
import com.videosoft.android.combined.model.PreferencesHelper;
import com.videosoft.android.encoder.model.CodingProfile;
import com.videosoft.android.encoder.model.EncoderSettings;
import com.videosoft.android.encoder.service.ScreenCaptureService;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Timer;

public final class CaptureBinder extends Binder {
    public final ScreenCaptureService service;

    public CaptureBinder(ScreenCaptureService mService) {
        Intrinsics.checkNotNullParameter(mService, "mService");
        this.service = mService;
    }

    public final void startCapture() {
        ScreenCaptureService screenCaptureService = this.service;
        PreferencesHelper preferencesHelper = new PreferencesHelper(screenCaptureService);
        screenCaptureService.preferences = preferencesHelper;
        // When nothing is saved, "{}" is parsed instead, so the converter always receives a
        // string.
        String encoderSettings = preferencesHelper.getEncoderSettings();
        if (encoderSettings == null) {
            encoderSettings = "{}";
        }
        EncoderSettings parsedSettings = new JSONConverterHelper().convertJSONtoESettings(encoderSettings);
        EncoderSettings.Companion companion = EncoderSettings.Companion;
        // The service keeps the shared singleton, not the parsed object; the parsed values are
        // merged into the singleton by processNewSettings below, after the camera is set to
        // SCREEN_SHARE.
        EncoderSettings settingsInstance = companion.getSingletonObject();
        Intrinsics.checkNotNullParameter(settingsInstance, "<set-?>");
        screenCaptureService.settings = settingsInstance;
        screenCaptureService.getSettings().setCURRENT_CAMERA(CameraType.SCREEN_SHARE);
        EncoderSettings settings = screenCaptureService.getSettings();
        PreferencesHelper preferencesHelper2 = screenCaptureService.preferences;
        // These uninitialized-property checks cannot fail here, because preferences was assigned a
        // few lines above.
        if (preferencesHelper2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ph");
            throw null;
        }
        int targetProfile = preferencesHelper2.getTargetProfile();
        PreferencesHelper preferencesHelper3 = screenCaptureService.preferences;
        if (preferencesHelper3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ph");
            throw null;
        }
        int targetCamera = preferencesHelper3.getTargetCamera();
        Context baseContext = screenCaptureService.getBaseContext();
        Intrinsics.checkNotNullExpressionValue(baseContext, "baseContext");
        settings.processNewSettings(parsedSettings, targetProfile, targetCamera, baseContext, CameraType.SCREEN_SHARE);
        // Audio is forced off after the saved settings are applied, so a saved live-audio choice
        // never carries into screen capture.
        screenCaptureService.getSettings().setLiveAudio(false);
        // The connection must exist before the StreamEncoder, which is built with it; the
        // compression thread is started before the connection restarts.
        screenCaptureService.connection = new EncoderConnection(screenCaptureService, screenCaptureService.getSettings(), screenCaptureService);
        StreamEncoder streamEncoder = new StreamEncoder(screenCaptureService.getSettings(), screenCaptureService.getConnection());
        screenCaptureService.encoderVideoDataProcessor = streamEncoder;
        streamEncoder.startCompressionThread();
        EncoderConnection.restart(screenCaptureService.getConnection());
        screenCaptureService.isStreaming = true;
        Timer timer = new Timer();
        screenCaptureService.timer = timer;
        // PeriodicTask type 1 first runs 5000 ms after start and then every 5000 ms, until
        // stopCapture cancels the timer.
        timer.schedule(new PeriodicTask(1, screenCaptureService), 5000L, 5000L);
        DisplayMetrics displayMetrics = screenCaptureService.metrics;
        // metrics and mediaProjection must already be set on the service; if either is not,
        // startCapture throws here, after the encoder, connection and timer are already running.
        if (displayMetrics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("metrics");
            throw null;
        }
        screenCaptureService.densityDpi = displayMetrics.densityDpi;
        int width = 1920;
        int height = 1080;
        try {
            // The first profile's resolution is split on "x": "1280x720" gives width 1280 and
            // height 720. Any failure, such as an empty profile list or "1280x" where parsing ""
            // throws, ends at 1920x1080, because height is assigned only by the last statement and
            // width is reset in the catch.
            List parts = StringsKt.split(((CodingProfile) CollectionsKt.first(screenCaptureService.getSettings().getProfiles())).getRes(), new String[]{"x"}, false, 0);
            width = Integer.parseInt((String) parts.get(0));
            height = Integer.parseInt((String) parts.get(1));
        } catch (Exception unused) {
            width = 1920;
        }
        // RGBA_8888, and at most 5 images can be held before one is closed.
        ImageReader newInstance = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 5);
        Intrinsics.checkNotNullExpressionValue(newInstance, "newInstance(width, heigh\u2026PixelFormat.RGBA_8888, 5)");
        screenCaptureService.imageReader = newInstance;
        MediaProjection mediaProjection = screenCaptureService.mediaProjection;
        if (mediaProjection == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mMediaProjection");
            throw null;
        }
        int density = screenCaptureService.densityDpi;
        // The virtual display draws into the reader's surface, so the reader must exist before the
        // display is created.
        Surface surface = newInstance.getSurface();
        Handler handler = screenCaptureService.handler;
        VirtualDisplay createVirtualDisplay = mediaProjection.createVirtualDisplay(screenCaptureService.displayName, width, height, density, 9, surface, null, handler);
        Intrinsics.checkNotNullExpressionValue(createVirtualDisplay, "mMediaProjection.createV\u2026.surface, null, mHandler)");
        screenCaptureService.virtualDisplay = createVirtualDisplay;
        ImageReader imageReader = screenCaptureService.imageReader;
        if (imageReader != null) {
            // The listener runs on the same handler that was passed to createVirtualDisplay, so
            // frames are handled on that handler's thread.
            imageReader.setOnImageAvailableListener(new ImageAvailableListener(screenCaptureService), handler);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mImageReader");
            throw null;
        }
    }

    public final void stopCapture() {
        ScreenCaptureService screenCaptureService = this.service;
        // Releasing the display before closing the reader stops frames from being rendered into a
        // surface that is about to be closed.
        VirtualDisplay virtualDisplay = screenCaptureService.virtualDisplay;
        if (virtualDisplay == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mVirtualDisplay");
            throw null;
        }
        virtualDisplay.release();
        ImageReader imageReader = screenCaptureService.imageReader;
        if (imageReader == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mImageReader");
            throw null;
        }
        imageReader.close();
        // The current camera returns to FORGROUND_CAMERA, undoing the SCREEN_SHARE setting made in
        // startCapture.
        screenCaptureService.getSettings().setCURRENT_CAMERA(CameraType.FORGROUND_CAMERA);
        StreamEncoder streamEncoder = screenCaptureService.encoderVideoDataProcessor;
        if (streamEncoder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("encoderVideoDataProcessor");
            throw null;
        }
        // The compression thread stops before the connection stops streaming; the video encoder,
        // when the StreamEncoder holds one, is then told end of stream.
        streamEncoder.stopCompressionThread();
        screenCaptureService.getConnection().stopStreaming(true, true);
        StreamEncoder streamEncoder2 = screenCaptureService.encoderVideoDataProcessor;
        if (streamEncoder2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("encoderVideoDataProcessor");
            throw null;
        }
        VideoEncoder videoEncoder = streamEncoder2.encoder;
        if (videoEncoder != null) {
            videoEncoder.signalEndOfStream();
        }
        screenCaptureService.isStreaming = false;
        Timer timer = screenCaptureService.timer;
        if (timer != null) {
            timer.cancel();
        }
        // Stopping the projection is posted rather than run here, so it runs on the handler's
        // thread after work already queued there, while stopSelf is called first.
        screenCaptureService.handler.post(new MultiRunnable(0, screenCaptureService));
        screenCaptureService.stopSelf();
    }
}
