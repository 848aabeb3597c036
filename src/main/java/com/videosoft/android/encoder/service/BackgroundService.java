/*
 * onCreate prepares the message handler, the preferences and the media-button receiver, and
 * onStartCommand makes the service foreground. startEncoding builds a chain: the saved JSON goes
 * into the shared EncoderSettings, then come an EncoderConnection, a StreamEncoder that sends
 * through it, a VideoProcessingThread and a CameraSwitcher. The camera's frames come back through
 * the CameraListener methods. Server requests arrive as UICommunicationInterface calls: camera,
 * profile and restart requests are posted to the handler, while capability and audio calls act at
 * once. The frame and request callbacks use fields that startEncoding sets, so they depend on it
 * having run first.
 */
package com.videosoft.android.encoder.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.Image;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.videosoft.android.combined.model.JSONConverterHelper;
import com.videosoft.android.combined.model.LocationCallback;
import com.videosoft.android.combined.model.PreferencesHelper;
import com.videosoft.android.combined.model.UICommunicationInterface;
import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.model.EncoderSettings;
import com.videosoft.android.encoder.model.GPSHelper;

import java.util.Timer;

import app.camera.CameraId;
import app.camera.CameraListener;
import app.camera.CameraSwitcher;
import app.camera.CameraType;
import app.camera.ScaleMode;
import app.capture.BackgroundServiceBinder;
import app.capture.EventReceiver;
import app.capture.SendLocationTask;
import app.capture.NotificationHelper;
import app.capture.PeriodicTask;
import app.capture.ServiceMessageHandler;
import app.encoder.connection.EncoderConnection;
import app.recorder.ColorFormat;
import app.recorder.StreamEncoder;
import app.recorder.UsbCameraEncoderHelper;
import app.recorder.VideoProcessingThread;
import app.usb.UsbDeviceListener;
import kotlinx.coroutines.Job;

/**
 * Streams the camera with its own connection while the app is in the background: a
 * foreground service started by the record screen or by BootActivity, driven through
 * BackgroundServiceBinder's messages.
 */
public final class BackgroundService extends Service implements UICommunicationInterface, CameraListener, LocationCallback {
    /**
     * These are static, so the last host, port and encoder id set by startEncoding stay readable
     * after the service is gone.
     */
    public static String lastHostname = "";
    public static String lastPort = "";
    public static String lastEncoderId = "";

    public boolean recordRequested;
    public volatile boolean running;
    public final Object stateLock = new Object();
    public ServiceMessageHandler handler;
    public PowerManager.WakeLock wakeLock;
    /** The SOS key is held down (EventReceiver(0), read by DelayedStopCoroutine). */
    public volatile boolean recordStopped;
    public Job stemJob;
    public boolean cameraKeyReleased;
    public boolean cameraChangePending;
    public CameraSwitcher encoderCameraManager;
    public EncoderSettings settings;
    public EncoderConnection connection;
    public StreamEncoder streamEncoder;
    public VideoProcessingThread processingThread;
    public PreferencesHelper preferences;
    public GPSHelper gpsHelper;
    public Timer timer;
    public EventReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler is created first because setCurrentCameraId, setCurrentProfileIndex and
        // restartConnection post to it.
        handler = new ServiceMessageHandler(this);
        preferences = new PreferencesHelper(this);
        receiver = new EventReceiver(0, this);
        // Listens for media-button broadcasts; onDestroy unregisters it.
        NotificationHelper.registerServiceReceiver(this, receiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification channel must exist before a notification on it is posted (API 26 and up).
        manager.createNotificationChannel(NotificationHelper.createDefaultChannel());
        Notification notification = new Notification.Builder(this, "1234")
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.background_streaming))
                .setSmallIcon(R.drawable.ic_stream_online)
                .build();
        // From API 29 on, startForeground also takes a foreground service type, which is camera
        // here.
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(1, notification, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA);
        } else {
            startForeground(1, notification);
        }
        // If the system kills the service, it is not recreated automatically.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder that wraps this service.
        return new BackgroundServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        // This is safe to call even if startEncoding never ran, because each teardown step checks
        // for null first; the receiver is removed afterwards.
        stopEncoding();
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    public final EncoderSettings getSettings() {
        return settings;
    }

    public final EncoderConnection connection() {
        return connection;
    }

    /**
     * Returns the same object as connection().
     */
    public final EncoderConnection getLocationListener() {
        return connection;
    }

    public final PreferencesHelper getRecordState() {
        return preferences;
    }

    /**
     * Returns the same object as getRecordState().
     */
    public final PreferencesHelper recordingSession() {
        return preferences;
    }

    /** GoGoGo: the saved settings, a connection, the encoder pipeline and the chosen camera. */
    public final void startEncoding() {
        String json = preferences.getEncoderSettings();
        // With nothing saved, "{}" parses to an instance holding the EncoderSettings field
        // defaults.
        EncoderSettings saved = new JSONConverterHelper().convertJSONtoESettings(json == null ? "{}" : json);
        // This writes into the process-wide singleton, so any other reader of singletonObject sees
        // this service's values.
        settings = EncoderSettings.Companion.getSingletonObject();
        // The target profile and camera read as 0 when never saved, and processNewSettings falls
        // back for out-of-range values.
        settings.processNewSettings(saved, preferences.getTargetProfile(), preferences.getTargetCamera(), getBaseContext(), CameraType.FORGROUND_CAMERA);
        lastHostname = settings.getHostname();
        lastPort = settings.getPort();
        lastEncoderId = settings.getEncoderID();
        connection = new EncoderConnection(this, settings, this);
        streamEncoder = new StreamEncoder(settings, connection);
        // The compression thread starts before the camera below can deliver any frames.
        streamEncoder.startCompressionThread();
        processingThread = new VideoProcessingThread(this, settings, BitmapFactory.decodeResource(getResources(), R.drawable.camfail));
        processingThread.start();
        UsbDeviceListener usbListener = null;
        // The service has no screen, so the camera gets a new FrameLayout that is never added to a
        // window.
        encoderCameraManager = new CameraSwitcher(this, new UsbCameraEncoderHelper(0).getUsbCamera(this, usbListener), this,
                (WindowManager) getSystemService(Context.WINDOW_SERVICE), new FrameLayout(this), settings, null);
        // The controller is linked before switchCamera runs, so the encoder already has it when
        // the camera opens.
        streamEncoder.previewController = encoderCameraManager;
        encoderCameraManager.switchCamera();
        // Recording is requested only when both the enableRecordings setting and the stored
        // recording flag are true.
        connection.startStreaming(settings.getEnableRecordings() && preferences.isRec(), true, Boolean.FALSE);
        if (settings.getSendLocation()) {
            // Location fixes then come back to this service through sendGPS.
            gpsHelper = new GPSHelper(this);
            gpsHelper.startGPSTimer(this);
        }
        timer = new Timer();
        // The task first runs after 5 seconds and then every 5 seconds, on the Timer's own thread.
        timer.schedule(new PeriodicTask(0, this), 5000L, 5000L);
    }

    /** StopStopStop: everything startEncoding made, in reverse. */
    public final void stopEncoding() {
        // The periodic task is cancelled first, so it cannot run while the other parts are torn
        // down.
        if (timer != null) timer.cancel();
        timer = null;
        if (gpsHelper != null) gpsHelper.clearGPSTimer();
        if (encoderCameraManager != null) encoderCameraManager.detachActiveCamera();
        if (streamEncoder != null) {
            streamEncoder.stopCompressionThread();
            // End of stream is signalled only when the encoder was actually created.
            if (streamEncoder.encoder != null) streamEncoder.encoder.signalEndOfStream();
        }
        if (processingThread != null) processingThread.interrupt();
        // The connection is stopped last, after the camera and the encoders are down.
        if (connection != null) connection.stopStreaming(true, true);
    }

    /** ServiceAction(0): the stream is sent again on a new thread (BackgroundWorker(0)). */
    public final void restartStreaming() {
        // Kotlin's thread(start = true, isDaemon = false, no class loader, no name, priority -1,
        // which leaves the priority unchanged, block) starts BackgroundWorker(0) right away.
        kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, (kotlin.jvm.functions.Function0) new app.capture.BackgroundWorker(0, this));
    }

    /** ServiceAction(3): the camera chosen in settings replaces the running one. */
    public final void applyCameraChange() {
        // Detaching first releases the old camera before switchCamera opens the one named in
        // settings.currentCamera.
        encoderCameraManager.detachActiveCamera();
        encoderCameraManager.switchCamera();
    }

    // CameraListener: frames of the service's camera into its own encoder.
    @Override
    public void onImage(Image frame, int rotation, ScaleMode metadata) {
        processingThread.onFrame(frame, rotation, metadata);
    }

    @Override
    public void onEncodedFrame(int width, int height, int rotation, long time, ColorFormat colorFormat, boolean isCodecBuffer, byte[] data) {
        // When liveVideo is off, encoded frames are dropped here.
        if (settings.getLiveVideo()) streamEncoder.previewAndQueue(width, height, rotation, time, colorFormat, isCodecBuffer, data);
    }

    @Override
    public void onFrameBuffer(int width, int height, ColorFormat colorFormat, byte[] data) {
        // Raw buffers go through the processing thread, whereas onFrame below hands its frames
        // straight to streamEncoder.
        processingThread.onFrameData(width, height, colorFormat, data);
    }

    @Override
    public void onFrame(int width, int height, int rotation, long time, ColorFormat colorFormat, byte[] data) {
        streamEncoder.convertAndQueue(width, height, rotation, time, colorFormat, data);
    }

    @Override
    public void onStop() {
    }

    // LocationCallback: positions go out on a thread (SendLocationTask mode 0).
    @Override
    public void sendGPS(Location gps) {
        // Without a connected socket, the fix is dropped, not queued.
        if (connection != null && connection.socket.isSocketConnected()) {
            // GPSHelper delivers fixes on the main looper, so the send runs on a new thread.
            kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, new SendLocationTask(this, gps, 0));
        }
    }

    // UICommunicationInterface: no screen to update; the service reacts to the server only.
    @Override
    public void capabilitiesRequested(String fepuID) {
        // Replies with capabilities built from the current settings, addressed to the fepuID that
        // asked.
        connection.sendCapabilities(settings, fepuID);
    }

    @Override
    public void setCurrentCameraId(int cameraId) {
        // An unknown ordinal selects BackCamera.
        CameraId found = app.camera.CameraIdFinder.fromOrdinal(cameraId);
        settings.setCurrentCamera(found == null ? CameraId.BackCamera : found);
        cameraChangePending = true;
        // The camera switch itself runs later on the handler as applyCameraChange; until then,
        // cameraChangePending marks it as outstanding.
        handler.post(new app.capture.ServiceAction(this, 3));
    }

    @Override
    public void setCurrentProfileIndex(int profileIndex) {
        // The index is saved first, so the next startEncoding picks up the new profile.
        preferences.saveTargetProfile(profileIndex);
        // The message's what value is the ordinal of ProfileChangeMessage.
        handler.sendEmptyMessage(app.capture.ServiceMessage.ProfileChangeMessage.ordinal());
    }

    @Override
    public void restartConnection() {
        // The restart is posted rather than run here, so restartStreaming starts from the
        // handler's thread.
        handler.post(new app.capture.ServiceAction(this, 0));
    }

    @Override
    public void receivedAudioFrame(byte[] frame, long timeStamp) {
        // Audio frames are queued only while a viewer is connected; at other times they are
        // dropped.
        if (connection.viewerConnected) connection.queueAudioPacket(frame, timeStamp);
    }
}
