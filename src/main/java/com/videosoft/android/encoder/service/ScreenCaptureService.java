/*
 * Runs screen streaming as a foreground service. onCreate starts a private "ScreenCapture" handler
 * thread and enables an orientation listener. onStartCommand posts the foreground notification
 * and, on the first intent that carries a projection grant, obtains the MediaProjection and
 * registers its callback on that thread. Binding returns a CaptureBinder wrapping the service.
 * Each captured frame that reaches processImage is repacked, converted to NV21 and queued on
 * encoderVideoDataProcessor. The UICommunicationInterface calls forward to the shared connection
 * field.
 */
package com.videosoft.android.encoder.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;

import com.videosoft.android.combined.model.PreferencesHelper;
import com.videosoft.android.combined.model.UICommunicationInterface;
import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.model.EncoderSettings;
import com.videosoft.android.encoder.videoprocessing.Scale;

import java.nio.ByteBuffer;
import java.util.Timer;

import app.capture.CaptureBinder;
import app.capture.NotificationHelper;
import app.capture.OrientationListener;
import app.capture.ProjectionCallback;
import app.encoder.connection.EncoderConnection;
import app.recorder.ColorFormat;
import app.recorder.StreamEncoder;

/**
 * Streams the screen: started with the media-projection grant in its intent ("code", "data"),
 * CaptureBinder.startCapture builds its own connection and encoder and a VirtualDisplay whose
 * RGBA frames reach processImage.
 */
public final class ScreenCaptureService extends Service implements UICommunicationInterface {
    /**
     * Single holder of the intent factory, so callers build the start intent with the extras
     * onStartCommand expects.
     */
    public static final Companion Companion = new Companion();

    public PreferencesHelper preferences;
    public EncoderSettings settings;
    public EncoderConnection connection;
    public StreamEncoder encoderVideoDataProcessor;
    /**
     * processImage drops every frame unless both isStreaming and active are true. Volatile makes a
     * write on one thread visible to those checks on another.
     */
    public volatile boolean isStreaming;
    public volatile boolean isRecording = true;
    public volatile boolean isProcessing = true;
    public volatile boolean capturing = true;
    public volatile boolean paused;
    public volatile boolean active = true;
    public Timer timer;
    public DisplayMetrics metrics;
    public int densityDpi;
    public String displayName = "ScreenCapture";
    public ImageReader imageReader;
    public MediaProjection mediaProjection;
    public VirtualDisplay virtualDisplay;
    /**
     * Bound to the looper of the thread started in onCreate; the projection callback runs on it,
     * and onDestroy ends it by quitting that looper.
     */
    public Handler handler;
    public OrientationEventListener orientationListener;
    public int currentProfileIndex;

    public static final class Companion {
        public final Intent intent(Context context, int resultCode, Intent data) {
            // The extra names "code" and "data" must stay identical to the ones onStartCommand
            // reads back.
            return new Intent(context, ScreenCaptureService.class).putExtra("code", resultCode).putExtra("data", data);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Projection callbacks are delivered here instead of on the main thread.
        HandlerThread thread = new HandlerThread("ScreenCapture");
        thread.start();
        handler = new Handler(thread.getLooper());
        metrics = getResources().getDisplayMetrics();
        // The listener is handed this service and is enabled for the whole life of the service.
        orientationListener = new OrientationListener(this);
        orientationListener.enable();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(NotificationHelper.createDefaultChannel());
        // The notification uses channel id "1234". startForeground needs this notification before
        // any projection is obtained.
        Notification notification = new Notification.Builder(this, "1234")
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.screen_streaming))
                .setSmallIcon(R.drawable.ic_stream_online)
                .build();
        // From API 29 the service declares its foreground type as media projection; older releases
        // only accept the two-argument form.
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(2, notification, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(2, notification);
        }
        // A null intent, an intent without "data", or an already held projection all skip this
        // block. A second start therefore keeps the first grant.
        if (intent != null && intent.hasExtra("data") && mediaProjection == null) {
            MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // A missing "code" extra is read as 0.
            mediaProjection = projectionManager.getMediaProjection(intent.getIntExtra("code", 0), (Intent) intent.getParcelableExtra("data"));
            mediaProjection.registerCallback(new ProjectionCallback(this), handler);
        }
        // If the process is killed, the system does not recreate the service until it is started
        // again with a new intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is created on every bind, each wrapping this same service.
        return new CaptureBinder(this);
    }

    public final EncoderSettings getSettings() {
        return settings;
    }

    public final EncoderConnection getConnection() {
        return connection;
    }

    public final Context getCaptureContext() {
        return this;
    }

    /** One RGBA frame of the virtual display: NV21 at the reader's size into the stream encoder. */
    public final void processImage(Image image) {
        // Frames that arrive while streaming is off or the service is inactive are ignored before
        // any copying is done.
        if (!isStreaming || !active) return;
        int width = image.getWidth();
        int height = image.getHeight();
        // The RGBA image has a single plane. Its rows can be padded, so the row stride may be
        // larger than width times 4.
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        // The destination is tightly packed at width times 4 bytes per row.
        byte[] rgba = new byte[width * height * 4];
        for (int y = 0; y < height; y++) {
            // Each row is read from its own stride offset. For example, with width 720 and stride
            // 2944, row y is read from y*2944 and only its first 2880 bytes are copied, which
            // skips the padding.
            buffer.position(y * rowStride);
            buffer.get(rgba, y * width * 4, width * 4);
        }
        // The source and target sizes are equal, so the call only changes the pixel format from
        // RGBA to NV21.
        byte[] nv21 = Scale.factory.create(3).convert(rgba, width, height, ColorFormat.RGBA, width, height, ColorFormat.NV21, new int[0]);
        // Frames are stamped with wall-clock milliseconds at the moment of conversion, not with
        // the image's own timestamp.
        encoderVideoDataProcessor.previewAndQueue(width, height, 0, System.currentTimeMillis(), ColorFormat.NV21, false, nv21);
    }

    @Override
    public void onDestroy() {
        // quitSafely lets messages already due run first, then stops the capture thread.
        handler.getLooper().quitSafely();
        super.onDestroy();
    }

    // UICommunicationInterface: the service has no screen of its own to update.
    @Override
    public void capabilitiesRequested(String fepuID) {
        // Sends the current settings over the shared connection, addressed with fepuID as
        // received.
        connection.sendCapabilities(settings, fepuID);
    }

    @Override
    public void setCurrentProfileIndex(int profileIndex) {
        currentProfileIndex = profileIndex;
    }

    @Override
    public void restartConnection() {
        // Delegates the restart to EncoderConnection, applied to this service's connection.
        EncoderConnection.restart(connection);
    }
}
