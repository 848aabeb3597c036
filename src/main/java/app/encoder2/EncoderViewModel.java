/*
 * Holds the encoder screen's shared state and drives it. initialize loads persisted settings, or a
 * bundled JSON asset, into activeSettings and applies them onto the process-wide EncoderSettings
 * singleton through processNewSettings. It then builds the EncoderConnection and StreamEncoder
 * that frames, audio and GPS are routed to. Camera, USB, socket and location callbacks arrive
 * through the implemented listener interfaces and mostly become postValue calls on the
 * MutableLiveData fields the screens observe. Profile and camera changes go through reconnect, and
 * saveSettings writes activeSettings back to preferences as JSON. initialize must run first,
 * because getPreferences and getEncoderManager throw until it has set their fields.
 */
package app.encoder2;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.location.Location;
import android.media.Image;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.media.session.FileHelpers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.camera.CameraId;
import app.camera.CameraIdFinder;
import app.camera.CameraListener;
import app.camera.CameraType;
import app.camera.FocusMode;
import app.camera.ScaleMode;
import app.camera.TorchMode;
import app.camera.UsbCameraManager;
import app.core.Helpers;
import kotlin.Pair;
import app.image.BitmapDecoder;
import app.encoder.connection.EncoderConnection;
import app.capture.SendLocationTask;
import kotlin.collections.CollectionsKt;
import app.recorder.ColorFormat;
import app.recorder.StreamArchiver;
import app.recorder.StreamEncoder;
import app.recorder.UsbCameraEncoderHelper;
import app.recorder.VideoProcessingThread;
import app.ui.binding.SettingsToolbarBinding;
import app.usb.UsbDeviceListener;
import app.util.CompatHelper;
import kotlin.jvm.internal.Reflection;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import net.valroza.ConnectionListener;
import net.valroza.OutputSocket;
import net.valroza.SocketConnection;

import com.videosoft.android.combined.model.JSONConverterHelper;
import com.videosoft.android.combined.model.LocationCallback;
import com.videosoft.android.combined.model.PreferencesHelper;
import com.videosoft.android.combined.model.UICommunicationInterface;
import com.videosoft.android.encoder.model.CodingProfile;
import com.videosoft.android.encoder.model.ConnectionStatus;
import com.videosoft.android.encoder.model.EncoderSettings;
import com.videosoft.android.encoder.model.EnumConnectionStatus;
import com.videosoft.android.encoder.model.GPSHelper;
import com.videosoft.android.encoder.model.RTSPServer;
import com.videosoft.android.viewer.model.VIDServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.regex.Pattern;

/**
 * postValue may be called from any thread and delivers on the main thread; if several posts happen
 * before delivery, observers only see the latest. setValue, used in connectRtspCamera and
 * setEditable, must run on the main thread.
 */
public final class EncoderViewModel extends AndroidViewModel implements UICommunicationInterface, ConnectionListener, CameraListener, UsbDeviceListener, LocationCallback {

    /**
     * The application context rather than an activity's, so file paths, settings processing and
     * the USB helper can use it for the whole life of the model.
     */
    public final Context appContext;
    /**
     * Link to an RTSP helper camera. selectCamera only opens a new link while this is null.
     */
    public SocketConnection tcpConnection;
    /**
     * Null until initialize; read it through getEncoderManager, which throws instead of returning
     * null.
     */
    public EncoderConnection encoderManager;
    /**
     * Set once in initialize from the device's GPS hardware feature.
     */
    public boolean hasGps;
    /**
     * Created in initialize; onFrame and onEncodedFrame hand it frames only when it is non-null.
     */
    public StreamEncoder streamProcessor;
    /**
     * Null until initialize creates it; getPreferences throws while it is null.
     */
    public PreferencesHelper preferences;
    /**
     * Cleared by the first selectCamera call and never set again here.
     */
    public boolean firstCameraSelect = true;
    /**
     * Makes loadHelperList post the neighbour list only once per model.
     */
    public boolean listLoaded;
    public boolean videoRecordEntered;
    /**
     * Makes eglError post its empty list only once.
     */
    public boolean errorShown;
    /**
     * When null, onImage closes each incoming Image itself, so the image's buffer goes back to its
     * source.
     */
    public VideoProcessingThread frameListener;
    /**
     * Process-wide singleton that the encoder connection and stream encoder read. Changes reach it
     * through processNewSettings or direct setters; they are not persisted until saveSettings
     * runs.
     */
    public final EncoderSettings settings = EncoderSettings.Companion.getSingletonObject();
    /**
     * The persisted copy: initialize replaces it with the parsed JSON, and saveSettings serialises
     * it. processNewSettings copies it onto settings.
     */
    public EncoderSettings activeSettings = new EncoderSettings();
    /**
     * One-shot latch for firstFrameLive. selectCamera sets it true on a plain camera switch, so no
     * first-frame event follows that switch.
     */
    public boolean frameReceived;
    /**
     * True while reconnect runs. receivedAudioFrame and onEncodedFrame drop their input during
     * that time.
     */
    public boolean restarting;
    /**
     * Posted true once, on the first frame that reaches onFrameBuffer.
     */
    public final MutableLiveData<Boolean> firstFrameLive = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> lastLive = new MutableLiveData<>(false);
    /**
     * Socket connection flag: connected posts true, updateDisconnectionUI posts false, and
     * reconnect posts the socket's current state.
     */
    public final MutableLiveData<Boolean> connectedState = new MutableLiveData<>(false);
    /**
     * Gates audio: receivedAudioFrame queues audio only while this holds TRUE. Null counts as
     * false.
     */
    public final MutableLiveData<Boolean> viewerConnectedLive = new MutableLiveData<>(false);
    public boolean connectedFlag;
    public boolean hasMohoc;
    /**
     * Posted true by scheduleRestart and by reconnect unless reconnect is told stopCamera.
     */
    public final MutableLiveData<Boolean> reconnectingLive = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> startSessionLive = new MutableLiveData<>(false);
    /**
     * selectCamera posts "Invalid-URL" here when the helper camera's address cannot be parsed.
     */
    public final MutableLiveData<String> errorMessage = new MutableLiveData<>("");
    public boolean initialized;
    /**
     * Assigned in the constructor. It mirrors the saved rec flag, but only while recordings are
     * enabled.
     */
    public final MutableLiveData<Boolean> recordingActiveLive;
    /**
     * Last selected camera other than ScreenShare.
     */
    public CameraId activeCamera = CameraId.BackCamera;
    /**
     * Helper camera host followed by ":7878", set by connectRtspCamera.
     */
    public String serverEndpoint;
    /**
     * Cancelled and cleared by prepareForSettings and cleanUp.
     */
    public @Nullable Timer statusTimer;
    public long connectStartTime;
    /** PeriodicTask(3): no reconnect countdown while set; delay in ms before reconnecting; countdown not shown while set. */
    public boolean disconnecting;
    public long connectDelay = 5000L;
    public boolean countdownHidden;
    public final JSONConverterHelper jsonConverter = new JSONConverterHelper();

    /**
     * Profiles for the UI. The profiles list below is cleared and refilled in place rather than
     * replaced, so holders of the list keep seeing current entries.
     */
    public final MutableLiveData<ArrayList<CodingProfile>> profilesLive = new MutableLiveData<>();
    public final ArrayList<CodingProfile> profiles = new ArrayList<>();

    public final MutableLiveData<Integer> orientationLive = new MutableLiveData<>(0);
    public final MutableLiveData<Integer> profileIndexLive = new MutableLiveData<>(0);
    /**
     * Index into activeSettings' servers of the default server.
     */
    public final MutableLiveData<Integer> defaultServerLive = new MutableLiveData<>();

    /**
     * reconnect copies hostnameLive, portLive and encoderIdLive into settings when they hold a
     * non-null value, overriding what processNewSettings applied.
     */
    public final MutableLiveData<String> hostnameLive = new MutableLiveData<>("");
    public final MutableLiveData<String> portLive;

    public final MutableLiveData<Boolean> frameFallbackLive = new MutableLiveData<>(false);
    /**
     * Starts as Disconnected with 0.
     */
    public final MutableLiveData<ConnectionStatus> connectionStatusLive = new MutableLiveData<>(new ConnectionStatus(EnumConnectionStatus.Disconnected, 0));
    public final MutableLiveData<String> recdirLive;
    public final MutableLiveData<String> pendingLive;
    public final MutableLiveData<String> encoderIdLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> connectionTypeLive = new MutableLiveData<>();
    public final MutableLiveData<ArrayList<VIDServer>> serversLive;
    /**
     * Kept in step with activeSettings' servers by the clear and addAll calls in initialize.
     */
    public final ArrayList<VIDServer> serverList = new ArrayList<>();
    public final MutableLiveData<Object> cameraStatusLive = new MutableLiveData<>();
    public final MutableLiveData<ArrayList<RTSPServer>> rtspSourcesLive;
    public final MutableLiveData<Boolean> lockLive;
    public final MutableLiveData<Integer> zoomLive = new MutableLiveData<>(0);
    public final MutableLiveData<CameraId> cameraLive;
    public final MutableLiveData<FocusMode> focusModeLive = new MutableLiveData<>(FocusMode.ModeAutoFocus);
    public final MutableLiveData<TorchMode> torchModeLive = new MutableLiveData<>(TorchMode.OFF);
    public final int timeoutMillis = 5000;
    /**
     * Constructed with this model as its LocationCallback, so fixes come back through sendGPS.
     */
    public final GPSHelper gpsHelper = new GPSHelper(this);
    /**
     * Helper camera link phases: connectRtspCamera sets CONNECTING, and the socket callbacks post
     * the later states.
     */
    public final MutableLiveData<ConnectionState> connectionStateLive = new MutableLiveData<>();
    /**
     * Receives the scanned neighbours from loadHelperList, or an empty list from eglError.
     */
    public final MutableLiveData<Object> helperListLive = new MutableLiveData<>();
    /** Posted true by MainActivityEncoder's result callback (ContentHolder.onResult) on success. */
    public final MutableLiveData<Boolean> resultEvent = new MutableLiveData<>(false);
    /**
     * Cache that sanitizedEncoderId rewrites on each call.
     */
    public String sanitizedEncoderId = "";
    public boolean onConnectingOk;
    /**
     * Set by scanNetwork; loadHelperList throws while it is null.
     */
    public @Nullable NeighbourScan networkScanner;
    public @Nullable UsbCameraManager cameraManager;
    // The record screen's start-up and observers (EncoderActionRunnable, EncoderRecordObserver).
    public final MutableLiveData<Boolean> onImage = new MutableLiveData<>(false);
    public final MutableLiveData<Integer> initialize = new MutableLiveData<>();
    public final MutableLiveData<Boolean> noDataState = new MutableLiveData<>(false);
    public final MutableLiveData<List<Object>> devices = new MutableLiveData<>();
    /**
     * encoder, clearUsbDevice and gpsTracker are extra names for the same objects as settings and
     * gpsHelper, not separate instances.
     */
    public final EncoderSettings encoder = settings;
    public final EncoderSettings clearUsbDevice = settings;
    /** Set when the settings screen is left: the record screen then reconnects at start-up. */
    public boolean needsRestart;
    public boolean pendingCameraSwitch;
    public boolean canAppend = true;
    public final GPSHelper gpsTracker = gpsHelper;

    /** The helper camera's address as its dialog shows it: connectRtspCamera stores it as serverEndpoint. */
    public String getMohocText() {
        return serverEndpoint;
    }
    /**
     * These fields are aliases. onStartSession and startRequest are the same object as
     * startSessionLive, onUsbDetached is viewerConnectedLive and requestStop is lastLive. A post
     * on any name reaches observers of all of them.
     */
    public final MutableLiveData<Boolean> onStartSession = startSessionLive;
    public final MutableLiveData<Boolean> startRequest = startSessionLive;
    public final MutableLiveData<Boolean> onUsbDetached = viewerConnectedLive;
    public final MutableLiveData<Boolean> requestStop = lastLive;
    public final MutableLiveData<Boolean> screenCaptureRequest;
    /**
     * Posted true by onEncodedFrame when a decoded snapshot cannot be saved.
     */
    public final MutableLiveData<Boolean> screenshotFailed = frameFallbackLive;
    public final MutableLiveData<ConnectionStatus> connectionStatus = connectionStatusLive;
    public final MutableLiveData<Integer> profileIndex = profileIndexLive;
    // The server picked on the shared server-settings screen.
    public final MutableLiveData<Integer> selectedIndex = new MutableLiveData<>();

    /**
     * Java runs the field initialisers after super(application), so aliases such as onStartSession
     * already point at their targets when this body starts.
     */
    public EncoderViewModel(@NonNull Application application) {
        super(application);
        Reflection.getOrCreateKotlinClass(EncoderViewModel.class).getSimpleName();
        appContext = getApplication().getApplicationContext();
        recordingActiveLive = new MutableLiveData<>(false);
        serversLive = new MutableLiveData<>();
        rtspSourcesLive = new MutableLiveData<>();
        portLive = new MutableLiveData<>();
        recdirLive = new MutableLiveData<>();
        lockLive = new MutableLiveData<>(false);
        // Must come after lockLive is assigned; earlier it would alias null.
        screenCaptureRequest = lockLive;
        cameraLive = new MutableLiveData<>();
        pendingLive = new MutableLiveData<>();
    }

    /**
     * Reads a whole asset as UTF-8 text. It returns null when the asset cannot be opened or read,
     * and initialize rejects that null with requireNonNull.
     */
    public static String readAsset(Context context, String fileName) {
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            InputStreamReader reader = new InputStreamReader(inputStream, Charsets.UTF_8);
            BufferedReader reader2 = new BufferedReader(reader, 8192);
            String text;
            try {
                text = kotlin.io.TextStreamsKt.readText(reader2);
            } catch (Throwable __catchAll) {
                kotlin.io.CloseableKt.closeFinally(reader2, __catchAll);
                throw __catchAll;
            }
            // On success the reader is closed here. An IOException from close is caught below, so
            // the method then returns null.
            reader2.close();
            return text;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns user input into a folder path under Movies. For example, "My Clips/day 1" has every
     * character other than letters, digits and '/' replaced, giving "My_Clips/day_1", and is split
     * into [My_Clips, day_1]. The first part is not "Movies", so the result is
     * "Movies/My_Clips/day_1". "Movies/x" stays "Movies/x", and an empty prefix ends as "Movies/".
     */
    public final void applyFolderPrefix(@NonNull String prefix) {
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9/]");
        String noSpecialChar = pattern.matcher(prefix).replaceAll("_");
        String trimmedPrefix = StringsKt.trim(noSpecialChar).toString();
        List<String> folderList = StringsKt.split(trimmedPrefix, new String[]{"/"}, false, 0);
        StringBuilder folderString = new StringBuilder();
        if (!Objects.equals(folderList.get(0), "Movies")) {
            folderString.append("Movies/");
        }
        Iterator iterator = folderList.iterator();
        while (iterator.hasNext()) {
            folderString.append((String) iterator.next()).append("/");
        }
        // Each part was followed by '/', so removing the last character drops the trailing slash.
        folderString.deleteCharAt(StringsKt.getLastIndex(folderString));
        activeSettings.setFolderPrefix(folderString.toString());
        String recdir = getRecordingRoot();
        this.activeSettings.setRecdir(recdir + "/" + activeSettings.getFolderPrefix());
        // Below API 29 the noMedia flag is cleared so createNoMediaFile writes a fresh .nomedia
        // into the newly chosen folder.
        if (Build.VERSION.SDK_INT < 29) {
            PreferencesHelper prefs = getPreferences();
            prefs.setNoMedia(false);
            createNoMediaFile();
        }
        // Persists first, so the new prefix and recdir are stored before they are applied to the
        // shared settings.
        saveSettings(false);

        settings.processNewSettings(activeSettings, getPreferences().getTargetProfile(), getPreferences().getTargetCamera(), appContext, CameraType.FORGROUND_CAMERA);
        EncoderConnection encoderManager = getEncoderManager();
        StreamArchiver streamArchiver = encoderManager.archiver;
        // An existing archiver is restarted with the new settings. Without an archiver, only
        // settings and preferences change.
        if (streamArchiver != null) {
            String filesPath = encoderManager.context.getFilesDir().getAbsolutePath();
            streamArchiver.startWithSettings(encoderManager.settings, filesPath);
        }
        recdirLive.postValue(this.activeSettings.getRecdir());
    }

    /**
     * Posts the scanner's neighbours on the first call only. It throws if scanNetwork has not run.
     */
    public final void loadHelperList() {
        if (this.listLoaded) {
            return;
        }
        this.listLoaded = true;
        NeighbourScan scanner = networkScanner;
        if (scanner == null)
            throw new RuntimeException("helper");
        this.helperListLive.postValue(scanner.neighbours);
    }

    public final void setTorchMode(@NonNull TorchMode new_torch_mode) {
        settings.setTorchMode(new_torch_mode);
        torchModeLive.postValue(new_torch_mode);
    }

    public final void closeConnection() {
        try {
            // Build flavor check, false in this build
            if ("encoder".equals("encodermohoc")) {
                if (tcpConnection != null) {
                    if (((OutputSocket) tcpConnection.session).isConnected()) {
                        tcpConnection.disconnect();
                    }
                    tcpConnection = null;
                }
            }
        } catch (Exception e) {
            tcpConnection = null;
        }
    }


    /**
     * Persists settings without the delayed restart. When a viewer is connected, it runs
     * ConnectionRetryTask(this, 1) on a new non-daemon thread.
     */
    public void scheduleRestart() {
        reconnectingLive.postValue(true);
        saveSettings(false);
        if (getEncoderManager().viewerConnected) {
            kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, new ConnectionRetryTask(this, 1));
        }
    }

    /**
     * A malformed address makes new URI throw URISyntaxException. selectCamera catches that and
     * posts "Invalid-URL".
     */
    public final void connectRtspCamera() throws URISyntaxException {
        // The RTSP source is picked by the current camera's ordinal minus 3, so RTSPCamera1 reads
        // entry 0 and RTSPCamera3 reads entry 2. This must only run while an RTSP camera is
        // selected. The socket gets only the host, while serverEndpoint appends port 7878.
        URI uri = new URI(settings.getRtspSources().get(settings.getCurrentCamera().ordinal() - 3).getAddress());
        String hostname = uri.getHost();
        serverEndpoint = Helpers.concat(hostname, ":7878");
        tcpConnection = new SocketConnection(this, hostname);
        // setValue, so this must be called on the main thread, as selectCamera's path does.
        connectionStateLive.setValue(ConnectionState.CONNECTING);
        tcpConnection.connect();
    }


    @Override
    public void processSettings(@NonNull String configString) {
    }

    @Override
    public void receivedAudio(short[] array_of_shorts) {
    }

    /**
     * Audio is queued only when no reconnect is running and a viewer is connected.
     */
    @Override
    public void receivedAudioFrame(@NonNull byte[] frame, long timeStamp) {
        if (!restarting && Objects.equals(viewerConnectedLive.getValue(), Boolean.TRUE))
            getEncoderManager().queueAudioPacket(frame, timeStamp);
    }

    @Override
    public void receivedMessage(short s, byte[] message_data, int message_length) {
    }

    /**
     * Raw frames are converted and queued by the stream encoder. Frames that arrive before
     * initialize has created it are dropped.
     */
    @Override
    public void onFrame(int width, int height, int rate, long time, @NonNull ColorFormat imageType, byte[] data) {
        if (streamProcessor != null)
            streamProcessor.convertAndQueue(width,height,rate,time,imageType,data);
    }

    @Override
    public void socketError() {
    }

    @Override
    public void updateDisconnectionUI() {
        connectedState.postValue(false);
        connectionStatusLive.postValue(new ConnectionStatus(EnumConnectionStatus.Disconnected, 0));
        viewerConnectedLive.postValue(false);
    }

    /**
     * Same as restartConnection, but passes restart = true. reconnect then tells the encoder
     * manager it is a restart and does not re-post connectionStatusLive. A profile index that is
     * still null counts as 0.
     */
    @Override
    public void restartConnectionFromTimer() {
        Integer largePref = profileIndexLive.getValue();
        if (largePref == null) largePref = 0;
        reconnect(largePref, settings.getCurrentCamera().ordinal(), true, false);
    }

    @Override
    public void restartConnection() {
        Integer largePref = profileIndexLive.getValue();
        if (largePref == null) largePref = 0;
        reconnect(largePref, settings.getCurrentCamera().ordinal(), false, false);
    }

    /**
     * The location is sent only while the encoder socket is connected, on a new thread running
     * SendLocationTask.
     */
    @Override
    public void sendGPS(@NonNull Location gps) {
        if (getEncoderManager().socket.isSocketConnected())
            kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, new SendLocationTask(this, gps, 1));
    }

    @Override
    public void setCurrentCameraId(int cameraId) {
        if ("encoder".equals("encodermohoc")) {
            return;
        }
        CameraId found = CameraIdFinder.fromOrdinal(cameraId);
        // An ordinal that CameraIdFinder cannot map falls back to BackCamera.
        selectCamera(found == null ? CameraId.BackCamera : found);
    }

    /**
     * Recording is stopped before the reconnect. If it had been on, ControllerTask(this, 2) is
     * posted to the main thread 1000 ms later. The last reconnect argument compares two different
     * literals, so it is false and reconnectingLive is posted.
     */
    @Override
    public void setCurrentProfileIndex(int profileIndex) {
        boolean wasRecording = getPreferences().isRec();
        if (wasRecording)
            setRecordingState(false);
        getPreferences().saveTargetProfile(profileIndex);
        profileIndexLive.postValue(profileIndex);
        reconnect(profileIndex, settings.getCurrentCamera().ordinal(), false, "encoder".equals("encodermohoc"));
        if (wasRecording)
            new Handler(Looper.getMainLooper()).postDelayed(new ControllerTask(this, 2), 1000L);
    }

    @Override
    public void showTextMessage(@NonNull String msg) {
    }

    @Override
    public void capabilitiesRequested(@NonNull String fepuID) {
        // A blank stream id is replaced by "Stream 1" before the capabilities are sent.
        if (StringsKt.isBlank(activeSettings.getUniqueID()))
            activeSettings.setUniqueID("Stream 1");
        getEncoderManager().sendCapabilities(activeSettings, fepuID);
    }

    @Override
    public void connected() {
        connectionStatusLive.postValue(new ConnectionStatus(EnumConnectionStatus.Connected, 0));
        connectedState.postValue(true);
    }

    @Override
    public void connectionAcknowledged(@NonNull String fepuID, boolean viewerConnectedFlag) {
    }

    @Override
    public void connectionFailed(@NonNull String uniqueID) {
    }

    /**
     * The helper camera link's events map one to one onto ConnectionState values posted for the
     * UI. onError also closes the link first.
     */
    @Override
    public void onMessage() {
        connectionStateLive.postValue(ConnectionState.CONNECTING_OK);
    }

    @Override
    public void onError() {
        closeConnection();
        connectionStateLive.postValue(ConnectionState.CONNECTING_FAILED);
    }

    @Override
    public void onReady() {
        connectionStateLive.postValue(ConnectionState.MOHOCREADY);
    }

    @Override
    public void onDisconnected() {
        connectionStateLive.postValue(ConnectionState.DISCONNECTED);
    }

    /**
     * Frames from this path are always passed on as NV21, whatever they carry.
     */
    @Override
    public void onFrameReceived(long l, int width, int height, byte[] buffer) {
        if (frameListener != null)
            frameListener.onFrameData(width, height, ColorFormat.NV21, buffer);
    }

    @Override
    public void onFrameBuffer(int width, int height, ColorFormat imageType, @NonNull byte[] data) {
        if (frameListener != null)
            frameListener.onFrameData(width, height, imageType, data);
        // Only the first buffer after the flag was cleared posts firstFrameLive.
        if (!frameReceived) {
            frameReceived = true;
            firstFrameLive.postValue(true);
        }
    }

    /**
     * Stores the plugged device, then restarts the encoder connection so it runs with the stored
     * device. onDevicePlugged only stores it.
     */
    @Override
    public void onDeviceConnected(@NonNull HashMap<String, Integer> dict, UsbDevice device) {
        settings.setUsbdevice(device);
        EncoderConnection.restart(getEncoderManager());
    }

    @Override
    public void onDevicePlugged(UsbDevice device) {
        settings.setUsbdevice(device);
    }

    @Override
    public void onConnected() {
        connectionStateLive.postValue(ConnectionState.STARTSESSION);
    }

    @Override
    public void onDeviceDisconnected(String deviceName, @NonNull HashMap<String, Integer> nameToId) {
        // The current camera must be reset before restartConnection, which reads its ordinal. For
        // a USB camera, reconnect then runs on BackCamera; for any other camera, only the encoder
        // connection restarts.
        settings.setUsbdevice(null);
        if (settings.getCurrentCamera() == CameraId.USBCamera) {
            settings.setCurrentCamera(CameraId.BackCamera);
            restartConnection();
        }
        else
            EncoderConnection.restart(getEncoderManager());
    }

    /**
     * Posts an empty helper list at most once, however often EGL errors are reported.
     */
    public void eglError() {
        if (!errorShown) {
            errorShown = true;
            helperListLive.postValue(CollectionsKt.emptyList());
        }
    }

    @Override
    public void onStop() {
        settings.setUsbdevice(null);
    }

    @Override
    public void isViewerConnected(boolean viewerConnectedFlag) {
        viewerConnectedLive.postValue(viewerConnectedFlag);
    }

    @Override
    public void onEncodedFrame(int width, int height, int rate, long time, @NonNull ColorFormat imageType, boolean isCodecBuffer, byte[] data) {
        // Nothing happens before initialize finishes or while reconnect runs.
        if (initialized && !restarting) {
            // cameraRunning works as a one-shot snapshot request. It is cleared before decoding,
            // so only one frame per request is saved, even if the save fails.
            if (getEncoderManager().cameraRunning) {
                getEncoderManager().cameraRunning = false;

                Bitmap bitmap = BitmapDecoder.toBitmap(width, height, imageType, data);
                if (bitmap != null) {
                    // The file is named from the sanitised encoder id. A failed save posts
                    // frameFallbackLive, while a frame that cannot be decoded is skipped silently.
                    if (!FileHelpers.saveBitmap(getEncoderManager().context, bitmap, sanitizedEncoderId()))
                        frameFallbackLive.postValue(true);
                }
            }
            // Preview and queueing only run while live video is enabled in settings.
            if (streamProcessor != null && settings.getLiveVideo())
                streamProcessor.previewAndQueue(width, height, rate, time, imageType, isCodecBuffer, data);
        }
    }

    @Override
    public void onImage(android.media.Image image, int rate, @NonNull ScaleMode scaleMode) {
        // An Image holds a buffer from a fixed-size queue. Closing it when no listener exists
        // returns that buffer instead of holding it.
        if (frameListener == null )
            image.close();
        else
            frameListener.onFrame(image,rate,scaleMode);
    }

    @Override
    public void onCleared() {
        // Requires initialize to have run, since getEncoderManager throws while the manager is
        // null.
        // The 5 s reconnect task stops too: settings are shared, so a cleared model's task would
        // reconnect the same encoder id and replace the live link.
        cleanUp();
        super.onCleared();
    }

    @Override
    public void onPong(short s) {
    }

    /**
     * Builds a fresh NeighbourScan with (IP, MAC) pairs from the ARP table and stores it for
     * loadHelperList. Errors in the flush command and in the read loops are swallowed, so a
     * failure simply leaves a shorter list.
     */
    public final void scanNetwork() {
        NeighbourScan scanner = new NeighbourScan();
        networkScanner = scanner;
        ArrayList<Pair> networkList = scanner.neighbours;
        networkList.clear();
        String mac;
        String ip;
        try {
            Process arpReq = Runtime.getRuntime().exec(scanner.flushCommand);
            arpReq.waitFor();
            arpReq.exitValue();
        } catch (Exception ignored) {
        }
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                // From API 29 the table is read from the list command's output. The code waits for
                // the process to exit before reading its output.
                Process ipCMD = Runtime.getRuntime().exec(scanner.listCommand);
                scanner.process = ipCMD;
                ipCMD.waitFor();
                ipCMD.exitValue();
                InputStream input = scanner.process.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(input));
                scanner.reader = bufferedReader;
                boolean condition = true;
                do {
                    bufferedReader = scanner.reader;
                    if (bufferedReader == null)
                        throw new RuntimeException("bufReader");
                    String ipLine = bufferedReader.readLine();
                    if ((ipLine != null) && (!StringsKt.isBlank(ipLine))) {
                        // Split on single spaces: entry 0 is the address, 4 the MAC and 5 the
                        // state. Entries that are link-local, loopback, match macPattern or are in
                        // state FAILED are skipped.
                        List<String> parts = StringsKt.split(ipLine, new String[]{" "}, false, 0);
                        if (parts.size() > 5) {
                            String ipAddress = parts.get(0);
                            mac = parts.get(4);
                            boolean isFailed = Objects.equals(parts.get(5), "FAILED");
                            InetAddress address = InetAddress.getByName(ipAddress);
                            if ((!address.isLinkLocalAddress()) && (!address.isLoopbackAddress()) && (!scanner.macPattern.matcher(ipAddress).matches()) && (!isFailed))
                                networkList.add(new Pair(ipAddress, mac));
                        }
                    } else {
                        condition = false;
                    }
                } while (condition);
                scanner.process.destroy();
            } else {
                // Below API 29 the kernel's ARP file is read directly.
                BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"));
                BufferedReader bufferedReader2 = scanner.reader = bufferedReader;
                boolean hasNext = true;
                do {
                    bufferedReader2 = scanner.reader;
                    if (bufferedReader2 == null) {
                        throw new RuntimeException("bufReader");
                    }
                    String line = bufferedReader2.readLine();
                    if ((line != null) && (!StringsKt.isBlank(line))) {
                        // Its columns are padded with runs of spaces, and splitting on one space
                        // keeps the empty pieces. The MAC is therefore taken from entry 22, not
                        // from its visible column number.
                        List<String> cols = StringsKt.split(line, new String[]{" "}, false, 0);
                        if (cols.size() > 22) {
                            ip = cols.get(0);
                            mac = cols.get(22);
                            // Skips the header line, matched case-sensitively on "IP".
                            if (!StringsKt.contains(ip, "IP", false)) {
                                try {
                                    if (!scanner.macPattern.matcher(ip).matches()) {
                                        networkList.add(new Pair(ip, mac));
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    } else {
                        hasNext = false;
                    }
                } while (hasNext);
            }
        } catch (Exception ignored) {
        }
        // Throws if neither branch got as far as assigning a reader, for example when the list
        // command failed to start.
        BufferedReader bufferedReader3 = scanner.reader;
        if (bufferedReader3 == null) {
            throw new RuntimeException("bufReader");
        }
        try {
            bufferedReader3.close();
        } catch (IOException e) {
            // Rethrows the close failure without declaring IOException.
            throw sneakyThrow(e);
        }
    }

    /**
     * Stops the helper link and streaming, with both stop flags true, and resets the connection
     * LiveData to disconnected.
     */
    public final void stopConnection() {
        closeConnection();
        getEncoderManager().stopStreaming(true, true);
        updateDisconnectionUI();
    }

    public final EncoderConnection getEncoderManager() {
        EncoderConnection it = encoderManager;
        if (it == null)
            throw new RuntimeException("encoderManager");
        return it;
    }

    public final void setRecordingState(boolean state) {
        // getExternalFilesDirs returns the primary storage first, then any removable ones. Fewer
        // than two entries means no SD card, so storage falls back to Internal under the public
        // directory, and activeSettings is updated to match.
        if (Objects.equals(settings.getStorageLocation(), "ExternalSDCard")) {
            Context context = appContext;
            File[] dirArray = context.getExternalFilesDirs(null);
            if ((dirArray == null) || (dirArray.length < 2)) {
                settings.setStorageLocation("Internal");
                String publicPath = Environment.getExternalStoragePublicDirectory("").toString();
                settings.setRecdir(publicPath + "/" + settings.getFolderPrefix());
                activeSettings.setRecdir(settings.getRecdir());
                activeSettings.setFolderPrefix(settings.getFolderPrefix());
                activeSettings.setStorageLocation(settings.getStorageLocation());
            }
        }
        // With recordings disabled, the requested state is ignored: nothing is saved, posted or
        // sent to the manager.
        if (settings.getEnableRecordings()) {
            PreferencesHelper prefs = getPreferences();
            prefs.setRec(state);
            recordingActiveLive.postValue(state);
            getEncoderManager().setRecording(state);
        }
    }

    public final void createNoMediaFile() {
        // Runs only while the preference flag is unset. It creates an empty .nomedia in the app's
        // files directory, moves it into the recording folder, then sets the flag so it is not
        // repeated.
        if (!getPreferences().noMediaSet()) {
            String outputDir = getRecordingRoot() + "/" + activeSettings.getFolderPrefix();
            String filesPath = appContext.getFilesDir().getAbsolutePath();
            File fObject = new File(filesPath, ".nomedia");
            try {
                fObject.createNewFile();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
            String filepath = fObject.getAbsolutePath();
            FileHelpers.moveIntoDir(filepath, ".nomedia", outputDir);
            getPreferences().setNoMedia(true);
        }
    }

    /**
     * External SD storage uses the compat helper's directory; any other storage value uses the
     * public external storage root.
     */
    public final String getRecordingRoot() {
        return Objects.equals(activeSettings.getStorageLocation(), "ExternalSDCard")
                ? CompatHelper.getExternalStorageDir(appContext) //SDCard
                : Environment.getExternalStoragePublicDirectory("").toString(); //internal
    }

    public final PreferencesHelper getPreferences() {
        PreferencesHelper prefs = preferences;
        if (prefs == null) {
            throw new RuntimeException("ph");
        }
        return prefs;
    }

    public final void initialize(@NonNull Context context, @NonNull String oldId) {
        hasGps = context.getPackageManager().hasSystemFeature("android.hardware.location.gps");
        // Created before anything else here, since every later step reads through getPreferences.
        preferences = new PreferencesHelper(context);
        EncoderSettings.Companion.setCURRENT_RECORDING_RESOULTION(getPreferences().getRecordingResolution());
        EncoderSettings.Companion.setCURRENT_AUDIO_MODE(getPreferences().getAudioMode());
        videoRecordEntered = getPreferences().getEncoderVideoRecordFragmentEntered();
        if ("encoder".equals("encodermohoc"))
            scanNetwork();
        LinkedHashMap new_i = CompatHelper.buildCameraOptions(context);
        settings.setEncoder_full_inputs(new_i);
        String encoderString = getPreferences().getEncoderSettings();
        // No saved JSON means a first login, which takes the asset branch below.
        if ((encoderString == null) || (encoderString.length() == 0) || (StringsKt.isBlank(encoderString)))
            activeSettings.setFirstLogin(true);
        else
            activeSettings = jsonConverter.convertJSONtoESettings(encoderString);
        if (StringsKt.isBlank(activeSettings.getUniqueID()))
            activeSettings.setUniqueID("Stream 1");
        if (!activeSettings.isFirstLogin()) {
            serversLive.postValue(activeSettings.getServers());
            if (!serverList.isEmpty())
                serverList.clear();
            serverList.addAll(activeSettings.getServers());
            rtspSourcesLive.postValue(activeSettings.getRtspSources());
            if (!profiles.isEmpty())
                profiles.clear();
            profiles.addAll(activeSettings.getProfiles());
            profilesLive.postValue(activeSettings.getProfiles());
            defaultServerLive.postValue(activeSettings.getDefaultServer());
            String orientationString = getPreferences().getStringValue("encoder_layout_orientation");
            // Defaults to orientation 0. parseInt throws on a stored value that is not a number.
            if (orientationString == null) orientationString = "0";

            orientationLive.postValue(Integer.parseInt(orientationString));
            profileIndexLive.postValue(getPreferences().getTargetProfile());
            settings.processNewSettings(activeSettings, getPreferences().getTargetProfile(), getPreferences().getTargetCamera(), context, CameraType.FORGROUND_CAMERA);
            // Recording shows as active only if it was saved as on and recordings are enabled.
            boolean switchCamera = getPreferences().isRec() && settings.getEnableRecordings();
            recordingActiveLive.postValue(switchCamera);
        } else {
            Context context2 = appContext;
            String configFileName = "encoder_config.json";
            // A fixed list of manufacturer and model pairs reads the bodycam variant of the
            // bundled config instead.
            if (((Objects.equals(Build.MANUFACTURER, "Hisense") && Objects.equals(Build.MODEL, "Z1"))) || (Objects.equals(Build.MANUFACTURER, "Hisense") && Objects.equals(Build.MODEL, "WZ128") || ((Objects.equals(Build.MANUFACTURER, "DSJ-HECH1A1") && Objects.equals(Build.MODEL, "DSJ-HECH1A1")))) || Objects.equals(Build.MODEL, "DSJ-UNIR5A1")) {
                configFileName = "encoder_bodycam_config.json";
            }
            String configString = readAsset(context2, configFileName);
            Objects.requireNonNull(configString);
            activeSettings = jsonConverter.convertJSONtoESettings(configString);
            // Posts the index of the profile whose title equals the default profile. If several
            // titles match, the last post wins, so the last match is used; with none,
            // profileIndexLive keeps 0.
            int profileIndex = activeSettings.getProfiles().size();
            for (int i = 0; i < profileIndex; i++) {
                if (Objects.equals(activeSettings.getDefaultProfile(), activeSettings.getProfiles().get(i).getTitle()))
                    profileIndexLive.postValue(i);
            }
            if (activeSettings.isFirstLogin()) {
                // A missing, blank or "0" port becomes "7978".
                if ((activeSettings.getPort() == null) || (StringsKt.isBlank(activeSettings.getPort())) || Objects.equals(activeSettings.getPort(), "0"))
                    activeSettings.setPort("7978");
                activeSettings.getDefaultServer();
            }
            defaultServerLive.postValue(activeSettings.getDefaultServer());
            rtspSourcesLive.postValue(activeSettings.getRtspSources());
            serversLive.postValue(activeSettings.getServers());
            if (!serverList.isEmpty())
                serverList.clear();
            serverList.addAll(activeSettings.getServers());
            profilesLive.postValue(activeSettings.getProfiles());
            if (!profiles.isEmpty())
                profiles.clear();
            profiles.addAll(activeSettings.getProfiles());
            activeSettings.setFirstLogin(false);
            // RTSPCamera1 to RTSPCamera3 index sources 0 to 2 in selectCamera and
            // connectRtspCamera, so fewer than three sources are replaced by exactly three empty
            // entries.
            if (activeSettings.getRtspSources().size() < 3) {
                activeSettings.getRtspSources().clear();
                RTSPServer server1 = new RTSPServer();
                RTSPServer server2 = new RTSPServer();
                RTSPServer server3 = new RTSPServer();
                if ("encoder".equals("encodermohoc")) {
                    server1.setAddress("");
                    server1.setTransport(0);
                    server2.setAddress("");
                    server2.setTransport(0);
                    server3.setAddress("");
                    server3.setTransport(0);
                }
                activeSettings.getRtspSources().add(server1);
                activeSettings.getRtspSources().add(server2);
                activeSettings.getRtspSources().add(server3);
            }
            settings.processNewSettings(activeSettings, getPreferences().getTargetProfile(), getPreferences().getTargetCamera(), context, CameraType.FORGROUND_CAMERA);
            String eid;
            // The default server's encoder id comes from oldId when it is not blank, otherwise
            // from the device's ANDROID_ID. If the lookup fails, the id is left as it was.
            if (StringsKt.isBlank(oldId)) {
                eid = null;
                try {
                    eid = Settings.Secure.getString(context.getContentResolver(), "android_id");
                } catch (Exception ignored) {
                }
                if (eid != null)
                    activeSettings.getServers().get(activeSettings.getDefaultServer()).setEncoderId(eid);
            } else {
                activeSettings.getServers().get(activeSettings.getDefaultServer()).setEncoderId(oldId);
            }
        }

        cameraManager = new UsbCameraEncoderHelper(0).getUsbCamera(context, this);

        profilesLive.postValue(activeSettings.getProfiles());
        settings.setRecdir(getRecordingRoot() + "/" + settings.getFolderPrefix());
        // The manager must exist before StreamEncoder, which takes it. initialized is set only
        // after both exist, which is what onEncodedFrame waits for.
        encoderManager = new EncoderConnection(this, settings, context);
        streamProcessor = new StreamEncoder(settings, getEncoderManager());
        streamProcessor.startCompressionThread();
        initialized = true;
        recdirLive.postValue(settings.getRecdir());
        // Persists the result, and saveSettings clears firstLogin, so the next start takes the
        // saved-JSON branch.
        saveSettings(false);
        // ScreenShare is never stored as activeCamera.
        if (settings.getCurrentCamera() != CameraId.ScreenShare)
            activeCamera = settings.getCurrentCamera();
    }

    /** The snapshot name, taken from the encoder id when a snapshot is saved: the login sets the id after initialize. */
    private String sanitizedEncoderId() {
        // Example: " cam 1-a " is trimmed to "cam 1-a", then each character other than a letter or
        // digit becomes '_', giving "cam_1_a".
        Pattern nativePattern = Pattern.compile("[^a-zA-Z0-9]");
        String sanitizedString = nativePattern.matcher(StringsKt.trim(settings.getEncoderID()).toString()).replaceAll("_");
        sanitizedEncoderId = sanitizedString;
        return sanitizedEncoderId;
    }

    public final boolean isRtspCamera() {
        return ((settings.getCurrentCamera() == CameraId.RTSPCamera1) || (settings.getCurrentCamera() == CameraId.RTSPCamera2) || (settings.getCurrentCamera() == CameraId.RTSPCamera3));
    }

    /**
     * Restarts streaming with a profile and camera. restarting is set for the whole run and then
     * restored to its earlier value rather than to false, so an enclosing reconnect keeps dropping
     * media.
     */
    public final void reconnect(int profileIndex, int cameraIndex, boolean restart, boolean stopCamera) {
        boolean wasRestarting = restarting;
        boolean wasConnected = getEncoderManager().viewerConnected;
        restarting = true;
        // The first argument is true when recordings are disabled.
        getEncoderManager().stopStreaming(!activeSettings.getEnableRecordings(), restart);
        profileIndexLive.postValue(profileIndex);
        settings.processNewSettings(activeSettings, profileIndex, cameraIndex, appContext, CameraType.FORGROUND_CAMERA);
        // getValue returns only values already delivered. A value still pending from postValue is
        // not copied here.
        if (encoderIdLive.getValue() != null)
            settings.setEncoderID(encoderIdLive.getValue());
        if (hostnameLive.getValue() != null)
            settings.setHostname(hostnameLive.getValue());
        if (portLive.getValue() != null)
            settings.setPort(portLive.getValue());
        recordingActiveLive.postValue(getPreferences().isRec() && settings.getEnableRecordings());
        streamProcessor.restartEncoder();
        // Recording restarts only when recordings are enabled and the saved rec flag is on.
        getEncoderManager().startStreaming(settings.getEnableRecordings() && getPreferences().isRec(), restart, false);
        (stopCamera ? startSessionLive : reconnectingLive).postValue(true);
        focusModeLive.postValue(FocusMode.ModeAutoFocus);
        torchModeLive.postValue(TorchMode.OFF);
        // The retry task starts only if a viewer was connected before streaming stopped.
        if (wasConnected)
            kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, new ConnectionRetryTask(this, 0));
        connectedState.postValue(getEncoderManager().socket.isSocketConnected());
        restarting = wasRestarting;
        // On a plain restart, the current status is posted again so observers receive it once
        // more.
        if (!restart) {
            MutableLiveData<ConnectionStatus> statusLive = connectionStatusLive;
            statusLive.postValue(statusLive.getValue());
        }
    }

    /**
     * Saves the recording resolution, audio mode, current camera and activeSettings' JSON. A blank
     * recdir is first filled from settings. With restart, ControllerTask(this, 0) runs on the main
     * thread 500 ms later.
     */
    public final void saveSettings(boolean restart) {
        PreferencesHelper prefs = getPreferences();
        prefs.saveRecordingResolution(EncoderSettings.Companion.getCURRENT_RECORDING_RESOULTION());
        getPreferences().saveAudioMode(EncoderSettings.Companion.getCURRENT_AUDIO_MODE());
        getPreferences().saveTargetCamera(settings.getCurrentCamera().ordinal());
        this.activeSettings.setFirstLogin(false);
        if (StringsKt.isBlank(this.activeSettings.getRecdir())) {
            this.activeSettings.setRecdir(settings.getRecdir());
            this.activeSettings.setFolderPrefix(settings.getFolderPrefix());
        }
        String jsonString = this.jsonConverter.convertESettingstoJSON(this.activeSettings);
        getPreferences().saveEncoderSettings(jsonString);
        if (restart)
            new Handler(Looper.getMainLooper()).postDelayed(new ControllerTask(this, 0), 500L);
    }

    public final void selectCamera(@NonNull CameraId cameraType) {
        firstCameraSelect = false;
        boolean wasRecording = getPreferences().isRec();
        if (wasRecording)
            setRecordingState(false);
        if (cameraType != CameraId.ScreenShare)
            activeCamera = cameraType;
        // A helper camera link is opened only when none exists and the chosen RTSP slot is marked
        // as a helper. In that case camera and activeSettings change, but nothing is saved here.
        if (tcpConnection == null && (cameraType == CameraId.RTSPCamera1 && settings.getRtspSources().get(0).getIsmohoc()
                || cameraType == CameraId.RTSPCamera2 && settings.getRtspSources().get(1).getIsmohoc()
                || cameraType == CameraId.RTSPCamera3 && settings.getRtspSources().get(2).getIsmohoc())) {
            settings.setCurrentCamera(cameraType);
            activeSettings.setCurrentCamera(cameraType);
            try {
                connectRtspCamera();
            } catch (Exception e) {
                String errMsg = e.toString();
                errorMessage.postValue("Invalid-URL");
                return;
            }
        } else {
            // A plain switch marks the frame as received, so no first-frame event is posted.
            // saveSettings(true) then schedules ControllerTask(this, 0) after 500 ms.
            frameReceived = true;
            closeConnection();
            settings.setCurrentCamera(cameraType);
            activeSettings.setCurrentCamera(cameraType);
            getPreferences().saveTargetCamera(cameraType.ordinal());
            saveSettings(true);
        }
        if (StreamArchiver.instance != null)
            StreamArchiver.instance.cameraNumber = settings.getCurrentCamera().ordinal() + 1;
        if (wasRecording)
            new Handler(Looper.getMainLooper()).postDelayed(new ControllerTask(this, 1), 1500);
    }

    /** The record screen's start-up connection: reconnect with the given profile and camera. */
    public final void startConnection(int profileIndex, int cameraIndex, boolean restart, boolean stopCamera) {
        reconnect(profileIndex, cameraIndex, restart, stopCamera);
    }

    /** The record screen opens the settings: its reconnect timer stops and its preview is let go. */
    public final void prepareForSettings() {
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
        setPreviewActive(false);
    }

    /** Without an active preview the stream encoder draws into no camera view. */
    public final void setPreviewActive(boolean active) {
        if (!active && streamProcessor != null)
            streamProcessor.previewController = null;
    }

    /** The record screen is left: connection, frame processing, timers and GPS stop. */
    public final void cleanUp() {
        stopConnection();
        if (frameListener != null) {
            frameListener.isRunning = false;
            frameListener.frameWorker.running = false;
            frameListener = null;
        }
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
        gpsHelper.clearGPSTimer();
    }

    public final void setRunning(boolean running) {
        // Only false has an effect; true does nothing.
        if (!running)
            cleanUp();
    }

    public final void reloadCameras() {
        restartConnection();
    }

    /** The camera gets the torch mode again after a reload. */
    public final void refreshPreview() {
        torchModeLive.postValue(settings.getTorchMode());
    }

    public final void setCameraSource(@NonNull CameraId cameraType) {
        selectCamera(cameraType);
    }

    public final void stopStreamRtp() {
        closeConnection();
    }

    public final void setMohocMode(boolean on) {
        hasMohoc = on;
    }

    public final void refreshCamera(boolean restart) {
        saveSettings(restart);
    }

    /** The helper-camera dialog's OK, shown once the helper is ready: the stream moves to its camera. */
    public final void onPositiveChoice() {
        scheduleRestart();
    }

    public final void onNegativeChoice() {
        closeConnection();
    }

    // The shared server-settings screen's names (ViewerSettingsServerFragment and its listeners).
    public final MutableLiveData<String> getHost() {
        return hostnameLive;
    }

    public final MutableLiveData<String> getPort() {
        return portLive;
    }

    public final MutableLiveData<Integer> getEncryption() {
        return connectionTypeLive;
    }

    public final MutableLiveData<String> getEncoderId() {
        return encoderIdLive;
    }

    public final ArrayList<VIDServer> getServers() {
        return activeSettings.getServers();
    }

    /** Leaving the server list (false) keeps the picked server as the default one. */
    public final void setEditable(boolean editable) {
        // Settings are saved in every case, including when editable is true or no server has been
        // picked. setValue requires the main thread.
        Integer selected = selectedIndex.getValue();
        if (!editable && selected != null) {
            activeSettings.setDefaultServer(selected);
            defaultServerLive.setValue(selected);
        }
        saveSettings(false);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call sites T is inferred as RuntimeException, so no throws clause is needed. The
        // method never returns, and callers write "throw sneakyThrow(e)" only to satisfy the
        // compiler.
        throw (T) thrown;
    }
}
