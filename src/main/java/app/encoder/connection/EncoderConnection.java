/*
 * Connects the encoder app to a remote server over a ViewerSocket, logs in, and sends it video
 * parameter sets, GPS fixes, recordings lists, recorded files and SOS events. connected() sends
 * the login and starts two timers. receivedMessage() handles each incoming message type and
 * updates shared flags such as fepuId, keyframeRequested, viewerConnected and gpsEnabled, which
 * the sending methods read. startStreaming(), restart() and stopStreaming() set up or tear down
 * audio capture, the socket and the StreamArchiver, and each clears the audio and pending packet
 * queues so queued data from before is dropped. JSON messages carry a 2-byte type and a 4-byte
 * length, both written most significant byte first, and are assembled by CCSMessage. Binary stream
 * packets carry 2-byte fepu id, stream id and number fields ahead of the payload.
 */
package app.encoder.connection;

import app.capture.BackgroundWorker;
import app.core.Helpers;
import app.dispatch.DateTimeSetupBinding;
import app.camera.CameraId;
import app.media.MediaStoreHelper;
import app.playback.ViewerSocket;
import com.theeasiestway.opus.Constants.Channels;
import app.recorder.MuxerHolder;
import app.recorder.StreamArchiver;
import app.recording.AudioReadLoop;
import app.recording.AudioRecorder;
import app.recording.EncoderState;
import app.util.CompatHelper;

import android.content.Context;
import android.location.Location;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;

import com.google.gson.Gson;
import com.theeasiestway.opus.Opus;
import com.videosoft.android.combined.model.CCSMessage;
import com.videosoft.android.combined.model.CommunicationInterface;
import com.videosoft.android.combined.model.Devices;
import com.videosoft.android.combined.model.EncoderCameraModeEnum;
import com.videosoft.android.combined.model.EncoderCameraTypeEnum;
import com.videosoft.android.combined.model.FEPURecordingsList;
import com.videosoft.android.combined.model.FEPUStreamParamsetMessage;
import com.videosoft.android.combined.model.FepuCapabilitiesMessage;
import com.videosoft.android.combined.model.FepuStreamInfoMessage;
import com.videosoft.android.combined.model.MessagesConstants;
import com.videosoft.android.combined.model.MobileRecord;
import com.videosoft.android.combined.model.PreferencesHelper;
import com.videosoft.android.combined.model.UICommunicationInterface;
import com.videosoft.android.combined.model.VideoStreamModify;
import com.videosoft.android.encoder.model.AudioStream;
import com.videosoft.android.encoder.model.AudioTimePacket;
import com.videosoft.android.encoder.model.CodingProfile;
import com.videosoft.android.encoder.model.EncoderSettings;
import com.videosoft.android.encoder.model.FEPUDownloadACKResponse;
import com.videosoft.android.encoder.model.FEPURecordingsQuery;
import com.videosoft.android.encoder.model.FepuLoginMessage;
import com.videosoft.android.encoder.model.FepuLoginResponse;
import com.videosoft.android.encoder.model.GpsStream;
import com.videosoft.android.encoder.model.VideoStream;
import com.videosoft.android.encoder.videoprocessing.FileWriter;
import com.videosoft.android.viewer.model.fepuRequests.FEPUDownloadFileMobileRequest;
import com.videosoft.android.viewer.model.fepuRequests.FEPUStreamModifyMessage;

import kotlin.text.StringsKt;
import kotlin.text.Charsets;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.BuildersKt;

import params.AudioModeParams;

import com.theeasiestway.opus.Constants.SampleRate;
import com.theeasiestway.opus.Constants.Bitrate;
import com.theeasiestway.opus.Constants.Complexity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.joda.time.DateTime;

/**
 * Implements CommunicationInterface, and connectSocket() passes this object to
 * ViewerSocket.connect, so the socket can report back through connected(), connectionFailed(),
 * socketError(), keepAlive() and receivedMessage().
 */
public final class EncoderConnection implements CommunicationInterface {

    public boolean cameraRunning;
    public final UICommunicationInterface callback;
    public final EncoderSettings settings;
    public final Context context;
    /**
     * Shared StreamArchiver from getInstance. startStreaming and setRecording may replace it, and
     * each time its callback field is pointed back at this connection.
     */
    public StreamArchiver archiver;
    public short pongCount;
    /**
     * Set true by sendDownloadFile when a file transfer begins.
     */
    public boolean downloading;

    /**
     * Builds the connection around an unconnected ViewerSocket, and no network activity starts
     * until connectSocket() runs. fepuId starts as "0" so that Integer.parseInt(fepuId) succeeds
     * before the server assigns an id.
     */
    public EncoderConnection(UICommunicationInterface callBack,
                             EncoderSettings settings, Context context) {
        this.audioPackets = new ConcurrentLinkedQueue();
        this.streamId = 1;
        // Bounded to 20 entries; an ArrayBlockingQueue refuses offers or blocks on put once it is
        // full.
        this.pendingPackets = new ArrayBlockingQueue(20);
        this.enabled = true;
        callback = callBack;
        this.context = context;
        socket = new ViewerSocket();
        this.keyframeRequested = true;
        this.pendingSerial = "";
        this.preferences = new PreferencesHelper(this.context);
        this.settings = settings;
        this.fepuId = "0";
        // The archiver reports back to this connection through its callback field, which is set
        // right after.
        this.archiver = StreamArchiver.archiver.getInstance(this.settings, context);
        this.archiver.callback = this;
        this.archiverHelper = new MuxerHolder(context);
        this.queueLock = new Object();
    }

    public boolean timerReset;
    public Timer statusTimer, keepAliveTimer;

    public final PreferencesHelper preferences;
    public long lastKeepAliveTime;
    /**
     * Fixed at 1 here; location, stream-info, parameter-set and records-list packets all carry it
     * as their stream id.
     */
    public final int streamId;
    public final boolean enabled;
    /**
     * Epoch second of the last GPS fix that was sent. A value of 0 means no fix has been sent yet,
     * and that forces the next fix to go as a full packet.
     */
    public int lastGpsSecond;
    /**
     * Set by a stream start or a "keyframe" profile request. Cleared by a stream stop, a socket
     * error and stopStreaming.
     */
    public boolean keyframeRequested;
    /**
     * Toggled by the GPS_SEND and GPS_SEND_STOP messages; sendLocation sends nothing while it is
     * false.
     */
    public boolean gpsEnabled;
    public boolean viewerConnected;
    public String pendingSerial;
    /**
     * startStream needs this and ppsData to be non-null before it sends parameter sets.
     * writeStartCode expects each to be NAL units, each preceded by a 4-byte length.
     */
    public byte[] spsData;
    public byte[] ppsData;
    /**
     * The last sent position in units of 1e-5 degree; it is the reference point for the next GPS
     * delta.
     */
    public int lastLatitudeUnits;
    public int lastLongitudeUnits;
    /**
     * Guards stopStreaming, so a second stop does nothing until startStreaming or restart sets
     * this again.
     */
    public boolean started;
    public boolean sendingAllowed;
    public final MuxerHolder archiverHelper;
    /**
     * Time of the last accepted profile switch; STREAM_MODIFY ignores any switch that comes within
     * 1000 ms of it.
     */
    public long lastProfileChangeTime;
    public final ArrayBlockingQueue pendingPackets;
    /**
     * Trimmed by queueAudioPacket, which empties it once it holds more than 1000 entries.
     */
    public final ConcurrentLinkedQueue audioPackets;
    public AudioRecorder audioCapture;
    /**
     * Lock held around queueAudioPacket's size check, clear and add, so that those three steps run
     * as one.
     */
    public final Object queueLock;
    /**
     * Server-assigned id, kept as text and parsed with Integer.parseInt wherever a packet needs
     * it, so it must stay numeric.
     */
    public String fepuId;
    public ViewerSocket socket;
    /**
     * Counts PONG messages for the UI; as a short it wraps to negative after 32767.
     */
    public short pongCounter;
    public final boolean isUsbCamera() {return settings.getCurrentCamera() == CameraId.USBCamera;}

    /**
     * Same opening as startStreaming with a socket restart, but with no camera or audio start. It
     * clears state, closes a live socket, opens a new one and re-points the archiver's callback.
     */
    public static void restart(EncoderConnection connection) {
        connection.started = true;
        connection.sendingAllowed = false;
        connection.clearQueues();
        if (connection.socket.isSocketConnected()) {
            connection.disconnect();
        }
        if (!connection.settings.getLiveAudio()) {
            connection.isUsbCamera();
        }
        // connectSocket builds a fresh ViewerSocket, which is why the old one is closed above
        // first.
        connection.connectSocket();
        StreamArchiver archiver = connection.archiver;
        if (archiver != null) {
            archiver.callback = connection;
        }
    }

    // Replaces each 4-byte NAL length prefix with an Annex-B start code (00 00 00 01).
    public static void writeStartCode(byte[] data) {
        // Precondition: the array holds NAL units back to back, each preceded by its 4-byte
        // big-endian length, and the units fill the array exactly. If a trailing header has fewer
        // than 4 bytes, reading it throws ArrayIndexOutOfBoundsException.
        int nalLength;
        // Example: 00 00 00 02 AA BB 00 00 00 01 CC becomes 00 00 00 01 AA BB 00 00 00 01 CC. p
        // steps from 0 to 6, then to 11, which equals the length and ends the loop.
        for (int p = 0; p < data.length; p += nalLength + 4) {
            nalLength = ((data[p] & 255) << 24) | ((data[p + 1] & 255) << 16) | ((data[p + 2] & 255) << 8) | (data[p + 3] & 255);

            // The length is read before it is overwritten, so the stride to the next unit is still
            // known after the start code replaces it.
            data[p] = 0;
            data[p + 1] = 0;
            data[p + 2] = 0;
            data[p + 3] = 1;
        }
    }

    ///////////// FEPU CONNECTION /////////////
    @Override
    public final void connected() {
        // Runs when the socket reports a connection. It notifies the UI, restarts both timers and
        // sends the login message.
        callback.connected();

        // Cancelling first keeps a reconnect from leaving an earlier Timer running alongside the
        // new one.
        cancelKeepAliveTimer();
        lastKeepAliveTime = System.currentTimeMillis();

        keepAliveTimer = new Timer();
        // First run immediately, then every 2000 ms; the status timer below repeats every 1000 ms.
        keepAliveTimer.schedule(new KeepAliveTask(1, this), 0, 2000);
        cancelStatusTimer();
        statusTimer = new Timer();
        statusTimer.schedule(new KeepAliveTask(0, this), 0, 1000);
        ViewerSocket soc = socket;
        String encoderID = settings.getEncoderID();

        FepuLoginMessage loginMessage = new FepuLoginMessage("Android", encoderID, "1.8.1", "1");
        Gson gson1 = new Gson();

        String json1 = gson1.toJson(loginMessage);
        // The length field is json1.length(), the string's char count, and the same value goes to
        // CCSMessage.
        int length = json1.length();
        int lengthIndex = 0;
        short messageType = MessagesConstants.Companion.getFEPU_CSS_CONNECT();

        byte[] typeBytes = new byte[2];
        int typeSize = typeBytes.length;
        int typeIndex = 0;
        while (typeIndex < typeSize) {
            // Writes the 16-bit type most significant byte first: a type of 0x0102 gives typeBytes
            // {0x01, 0x02}.
            typeBytes[typeIndex] = (byte) ((0xFFFF & messageType) >>> ((typeBytes.length - 1 - typeIndex) * 8) & 0xFF);
            ++typeIndex;
        }
        byte[] body = Helpers.encodeBytes
                ("defaultCharset()", json1, "this as java.lang.String).getBytes(charset)");
        byte[] lengthBytes = new byte[4];
        int lengthSize = lengthBytes.length;
        while (lengthIndex < lengthSize) {
            // Big-endian 4-byte length: 300 (0x12C) gives {0x00, 0x00, 0x01, 0x2C}.
            lengthBytes[lengthIndex] = (byte) ((length >>> ((lengthBytes.length - 1 - lengthIndex) * 8)) & 0xFF);
            ++lengthIndex;
        }
        byte[] message = new CCSMessage(typeBytes, lengthBytes, body, length).toByteArray();
        // writeToSocket swallows any send exception, so a failed login shows up only through the
        // socket's own callbacks.
        writeToSocket(soc, message);
        return;
    }

    @Override
    public final void connectionFailed() {
        // Passes an empty reason text to the UI.
        callback.connectionFailed("");
    }

    @Override
    public final void socketError() {
        // Clears viewer state and stops both timers, but does not close the socket or change
        // started. A later stopStreaming or startStreaming still runs its full path.
        keyframeRequested = false;
        setViewerConnected(false);
        cancelKeepAliveTimer();
        cancelStatusTimer();
        callback.socketError();
    }

    @Override
    public final void keepAlive() {
        // Records when the socket last signalled liveness; connected() also resets it when a
        // connection opens.
        lastKeepAliveTime = System.currentTimeMillis();
        return;
    }
    /**
     * camera starts the archiver unless it is already recording, and startsocket replaces the
     * socket connection. restartCamera, only when exactly Boolean.TRUE, hands the camera start to
     * a ConnectionTask thread instead of starting the archiver here.
     */
    public final void startStreaming(boolean camera, boolean startsocket, Boolean restartCamera) {
        started = true;

        // Sending stays off and queued data is dropped until a viewer is set up again through
        // startStream.
        sendingAllowed = false;
        clearQueues();
        // The open socket is closed only when a new one will be opened below.
        if (this.socket.isSocketConnected() && startsocket) {
            disconnect();
        }

        // Audio starts for live audio, a USB camera or audio recording. startAudio returns at once
        // if capture already exists, and startAudioRecording returns unless recording audio is
        // enabled and not already saving.
        if (settings.getLiveAudio() || isUsbCamera() || settings.getRecordAudio()) {
            startAudio();
            startAudioRecording();
        }
        if (startsocket) {
            connectSocket();
        }
        if (camera) {
            StreamArchiver pStreamArchiver = this.archiver;
            // An archiver that is already recording is left untouched.
            if (!(pStreamArchiver != null && pStreamArchiver.recording)) {
                // Boolean.TRUE.equals treats a null restartCamera as false.
                if (Boolean.TRUE.equals(restartCamera)) {
                    kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, new ConnectionTask(0, this));
                } else {
                    // Cameras are numbered from 1, using the enum ordinal plus one.
                    archiver =
                            StreamArchiver.archiver.getInstance(settings, this.context);
                    archiver.startArchiving
                            (settings.getCurrentCamera().ordinal() + 1, this);
                }
            }
        }
        StreamArchiver pStreamArchiver = this.archiver;
        if (pStreamArchiver != null) {
            pStreamArchiver.callback = this;
        }
    }

    /** Reset to defaults: the stream and the socket are stopped. */
    public final void reset() {
        stopStreaming(true, true);
    }

    /**
     * Viewer state is cleared even when nothing was started, so the UI always hears
     * isViewerConnected(false). The teardown below runs only once per start.
     */
    public final void stopStreaming(boolean camera, boolean disconnectSocket) {
        keyframeRequested = false;
        setViewerConnected(false);
        if (!started) {
            return;
        }
        started = false;
        if (camera) {
            // Stops both archiving and recording on the archiver when the camera is included.
            StreamArchiver archiver = this.archiver;
            if (archiver != null) {
                archiver.stopArchiving();
            }
            StreamArchiver archiver1 = this.archiver;
            if (archiver1 != null) {
                archiver1.stopRecording();
            }
        }
        // By operator precedence this reads (liveAudio && camera) || usbCamera || recordAudio. A
        // USB camera or audio recording therefore releases capture even when camera is false.
        if (settings.getLiveAudio() && camera || isUsbCamera() || settings.getRecordAudio()) {
            AudioRecorder audioRecorder = this.audioCapture;
            if (audioRecorder != null) {
                // Nulling audioCapture after release lets the next startAudio build a fresh
                // recorder instead of returning early.
                audioRecorder.release();
                this.audioCapture = null;
            }
        }
        clearQueues();
        sendingAllowed = false;
        // The socket is closed only when asked and only if it is still connected.
        if (disconnectSocket && this.socket.isSocketConnected()) {
            disconnect();
        }
    }

    /** Audio recording for the archive, as the record screen's start-up names it. */
    public final void startRecording() {
        startAudioRecording();
    }

    /**
     * Sets up an AAC encoder for archive audio on the existing recorder's EncoderState and starts
     * a worker thread. It needs startAudio to have created audioCapture first, and it returns
     * early when saving is already on or audio recording is off.
     */
    public final void startAudioRecording() {
        try {
            AudioRecorder pAudioRecorder = this.audioCapture;
            if (pAudioRecorder == null || pAudioRecorder.saving || !settings.getRecordAudio()) {
                return;
            }
            if (pAudioRecorder != null) {
                EncoderState pEncoderState = pAudioRecorder.encoderState;
                EncoderSettings.Companion companion = EncoderSettings.Companion;
                // The audio mode text is split on spaces and its third token is taken as the
                // sample rate. For example, "64kbps mono 48000 Hz" gives "48000".
                String audioMode = companion.getAudioModeList().get(companion.getCURRENT_AUDIO_MODE());
                String sampleRateText = StringsKt.split(audioMode, new String[]{" "}, false, 0).get(2);
                // A non-numeric third token makes parseInt throw, and the catch below rethrows it
                // unchecked.
                int SAMPLE_RATE = Integer.parseInt(sampleRateText);
                android.media.MediaFormat mediaFormat = MediaFormat.createAudioFormat
                        ("audio/mp4a-latm", SAMPLE_RATE, 1);
                int BITRATE_AAC;
                // Bitrate follows the sample rate: 8000 Hz gives 16000 bit/s, 24000 Hz gives
                // 64000, and any other rate gives 128000.
                switch (SAMPLE_RATE) {
                    case 8000:
                        BITRATE_AAC = 16000;
                        break;
                    case 24000:
                        BITRATE_AAC = 64000;
                        break;
                    default:
                        BITRATE_AAC = 128000;
                }
                mediaFormat.setInteger("bitrate", BITRATE_AAC);
                // Max input size is the AudioRecord minimum buffer for mono 16-bit PCM at this
                // rate.
                mediaFormat.setInteger("max-input-size", AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
                android.media.MediaCodec codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
                // The codec is kept on the EncoderState that is handed to the worker thread below.
                pEncoderState.codec = codec;
                // The codec is configured as an encoder. Its AAC goes into the recordings'
                // own muxer (ArchiveWriter, through archiverHelper).
                codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                MediaCodec codec4 = pEncoderState.codec;
                codec4.start();
                // The flags are set before the thread starts, so it sees saving on and paused off
                // from its first pass.
                pEncoderState.started = false;
                pAudioRecorder.saving = true;
                pEncoderState.paused = false;
                // Kotlin's thread() with start true, isDaemon false and priority -1 starts a
                // non-daemon thread at once with the default priority.
                kotlin.concurrent.ThreadsKt.thread
                        (true, false, null, null, -1, (kotlin.jvm.functions.Function0) new BackgroundWorker
                                (1, pEncoderState)
                                );
            }
        } catch (Throwable thrown) {
            // Checked exceptions from codec creation, such as IOException, escape undeclared
            // through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Frame packet layout: 2-byte STREAM_DATA type, 4-byte length, 2-byte fepu id, 2-byte stream
     * id, 2-byte frame number, 1-byte payload type, then the data. That is 13 header bytes in all.
     */
    public static void sendFrame(
            ViewerSocket soc, int fepuID, int streamid, int frameNumber, byte[] data, PayloadType type) {
        byte[] packet = new byte[data.length + 13];
        System.arraycopy(CompatHelper.shortToBytes(MessagesConstants.Companion.getSTREAM_DATA()), 0, packet, 0, 2);
        // The length counts everything after the first six bytes: 2 + 2 + 2 + 1 header bytes plus
        // the data, hence data.length + 7.
        System.arraycopy(CompatHelper.intToBytes4(data.length + 7), 0, packet, 2, 4);
        System.arraycopy(CompatHelper.intToBytes2(fepuID), 0, packet, 6, 2);
        System.arraycopy(CompatHelper.intToBytes2(streamid), 0, packet, 8, 2);
        System.arraycopy(CompatHelper.intToBytes2(frameNumber), 0, packet, 10, 2);
        // The payload type is the enum ordinal, so the order of PayloadType constants fixes the
        // wire value.
        packet[12] = (byte) type.ordinal();
        // Video frames are converted in place, so the caller's array holds start codes afterwards.
        if (type == PayloadType.IFRAME || type == PayloadType.PFRAME) {
            writeStartCode(data);
        }
        System.arraycopy(data, 0, packet, 13, data.length);
        writeToSocket(soc, packet);
    }

    /**
     * Replaces the socket object each time; startStreaming and restart call disconnect() first
     * when the old one is still connected.
     */
    public final void connectSocket() {
        this.socket = new ViewerSocket();
        this.socket.connect(settings.getHostname(), settings.getPort(), settings.getConnectionType(), this, Boolean.TRUE);
    }
    public final void cancelStatusTimer() {
        // Cancelling and then nulling makes repeated calls from connected(), socketError() and
        // disconnect() harmless.
        if (statusTimer != null) {
            Timer timer = statusTimer;
            if (timer != null) {
                timer.cancel();
            }
            statusTimer = null;
        }
    }
    public final void cancelKeepAliveTimer() {
        if (keepAliveTimer != null) {
            Timer timer = keepAliveTimer;
            if (timer != null) {
                timer.cancel();
            }
            keepAliveTimer = null;
        }
    }

    /**
     * Download packet layout: 2-byte type, 4-byte length, 2-byte fepu id, 2-byte stream id, a
     * 2-byte field fixed at 100, a 36-byte file name field, then the data from offset 48. The
     * length is data.length + 42, which is 48 minus the 6-byte head.
     */
    public static void sendDownloadPacket(
            EncoderConnection connection, ViewerSocket soc, int fepuId, int streamid, String fileName, byte[] data) {
        byte[] packet = new byte[data.length + 48];
        System.arraycopy(CompatHelper.shortToBytes(MessagesConstants.Companion.getSTREAM_DOWNLOAD_PACKET()), 0, packet, 0, 2);
        System.arraycopy(CompatHelper.intToBytes4(data.length + 42), 0, packet, 2, 4);
        System.arraycopy(CompatHelper.intToBytes2(fepuId), 0, packet, 6, 2);
        System.arraycopy(CompatHelper.intToBytes2(streamid), 0, packet, 8, 2);
        System.arraycopy(CompatHelper.intToBytes2(100), 0, packet, 10, 2);
        byte[] nameBytes = fileName.getBytes(Charset.defaultCharset());
        // Copies at most 36 bytes of the name; a shorter name leaves the rest of the field zero.
        // Anything past 36 bytes is not sent.
        System.arraycopy(nameBytes, 0, packet, 12, Math.min(nameBytes.length, 36));
        System.arraycopy(data, 0, packet, 48, data.length);
        writeToSocket(soc, packet);
    }

    /**
     * Send errors are swallowed, so callers get no sign of a failed write.
     */
    public static void writeToSocket(ViewerSocket soc, byte[] data) {
        try {
            soc.sendMessage(data);
        } catch (Exception ex) {
        }
    }

    /**
     * Sends a JSON acknowledgement framed like the login message. sendDownloadFile sends progress
     * 100 with the file size to announce a transfer, and receivedMessage sends progress 0 with
     * size 0 when the file cannot be opened.
     */
    public static void sendDownloadAck(
            ViewerSocket soc, int fepuId, int streamid, int progress, int fileSize, String clientId) {
        FEPUDownloadACKResponse ackResponse = new FEPUDownloadACKResponse(
                fepuId, streamid, progress, fileSize, clientId);
        String json = new Gson().toJson(ackResponse);
        // Short.SIZE / 8 is 2, one byte per 8 bits of the type.
        byte[] typeBytes = new byte[Short.SIZE / 8];
        short messageType = MessagesConstants.Companion.getSTREAM_DOWNLOAD_ACK();
        int typeSize = typeBytes.length;
        for (int i = 0; i < typeSize; ++i) {
            typeBytes[i] = (byte) ((0xFFFF & messageType) >>> ((typeBytes.length - 1 - i) * 8) & 0xFF);
        }
        byte[] lengthBytes = new byte[4];
        int lengthSize = lengthBytes.length;
        for (int i = 0; i < lengthSize; ++i) {
            lengthBytes[i] = (byte) (((json.length() >>> ((lengthBytes.length - 1 - i) * 8)) & 0xFF));
        }
        byte[] body = Helpers.encodeBytes
                ("defaultCharset()", json, "this as java.lang.String).getBytes(charset)");
        byte[] message = new CCSMessage(typeBytes, lengthBytes, body, json.length()).toByteArray();

        writeToSocket(soc, message);
    }

    /**
     * Announces the file, waits 50 ms, then streams it from a coroutine on the IO dispatcher, so
     * this returns before the transfer finishes.
     */
    public final void sendDownloadFile(
            ViewerSocket soc, FEPUDownloadFileMobileRequest downloadFileMobileRequest, InputStream inputStream, long fileSize) throws InterruptedException {
        this.downloading = true;

        // The size is narrowed to int for the acknowledgement; a size above Integer.MAX_VALUE
        // wraps.
        sendDownloadAck
                (soc, downloadFileMobileRequest.getFepuid(),
                        downloadFileMobileRequest.getStreamid(),
                        100,
                        (int) fileSize,
                        downloadFileMobileRequest.getClientid());
        // The 50 ms pause separates the acknowledgement from the first data packets; the method
        // declares InterruptedException because of it.
        Thread.sleep(50);
        downloading = true;
        // A fresh scope on Dispatchers.IO with default start runs DownloadFileCoroutine with the
        // stream, the size, this connection, the socket and the request.
        BuildersKt.launch(
                kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                new DownloadFileCoroutine
                        (inputStream, fileSize, this, soc, downloadFileMobileRequest, null));
    }

    /**
     * Builds a capabilities report from the settings and sends it as a FEPU_CAPS_REPORT JSON
     * frame, then shows a confirmation text in the UI.
     */
    public final void sendCapabilities(EncoderSettings emSettings, String fepuID) {
        List<AudioStream> audioStreamList = new ArrayList<>();
        List<VideoStream> videoStreamList = new ArrayList<>();
        List<GpsStream> gpsStreamList = new ArrayList();
        List<Devices> encoderDevices = new ArrayList<>();
        List<CodingProfile> profileList = new ArrayList();

        // Always one video stream with id 1, the camera numbered ordinal plus one, and the current
        // profile's title.
        videoStreamList.add(new VideoStream(1, emSettings.getUniqueID(),
                settings.getCurrentCamera().ordinal() + 1, "analog", "h264",
                "video", settings.getProfile().getTitle(),
                null, null, null));

        // An Opus audio stream is listed only while live audio is on.
        if (settings.getLiveAudio()) {
            EncoderSettings.Companion companion = EncoderSettings.Companion;
            String audioMode = companion.getAudioModeList().get(companion.getCURRENT_AUDIO_MODE());

            Matcher modeMatch = null;

            // Parses modes shaped like "64kbps mono 48000 Hz" into bitrate, channel word and rate.
            // A mode that does not match falls back to 64, mono and 48000.
            Pattern modePattern = Pattern.compile("(\\d+)kbps\\s+(\\w+)\\s+(\\d+)\\s*Hz");
            Matcher patternMatcher = modePattern.matcher(audioMode);
            // find(0) resets the matcher and searches from the start, so the pattern may sit
            // anywhere in the text.
            if (patternMatcher.find(0)) {
                modeMatch = patternMatcher;
            }
            AudioModeParams opusSettings;
            if (modeMatch != null) {
                opusSettings = new AudioModeParams(modeMatch.group(1),
                        modeMatch.group(2),
                        modeMatch.group(3));
            } else {
                opusSettings = new AudioModeParams("64", "mono", "48000");
            }
            String bitrate = opusSettings.bitrate;
            String channels = opusSettings.channels;
            String sampleRate = opusSettings.sampleRate;
            AudioStream audioStream = new AudioStream(1, emSettings.getUniqueID(),
                    "Opus", bitrate, sampleRate, channels);
            audioStreamList.add(audioStream);
        }

        Map<Integer, String> encoderInputs = settings.getEncoder_inputs();
        // Each encoder input becomes a device numbered by its map key plus one.
        for (Map.Entry<Integer, String> entry : encoderInputs.entrySet()) {
            encoderDevices.add(new Devices(entry.getKey() + 1, entry.getValue(),
                    EncoderCameraTypeEnum.analog_camera.getCamera(),
                    EncoderCameraModeEnum.mobile.getCameramode(), null, 16, null));
        }
        Iterator<CodingProfile> iterator = emSettings.getProfiles().iterator();
        while (iterator.hasNext()) {
            profileList.add(iterator.next());
        }

        // A GPS stream is announced only when sending location is enabled in the settings.
        if (settings.getSendLocation()) {
            gpsStreamList.add(new GpsStream(1, emSettings.getGpsStreamName()));
        }
        // fepuID must be numeric text, or parseInt throws NumberFormatException before anything is
        // sent.
        int unique_ID = Integer.parseInt(fepuID);
        FepuCapabilitiesMessage fepuCapabilitiesMessage = new FepuCapabilitiesMessage(
                unique_ID, true, true, "1.8.1",
                videoStreamList, audioStreamList, gpsStreamList,
                encoderDevices, profileList, null, 512, null);
        ViewerSocket soc1 = this.socket;
        String json = new Gson().toJson(fepuCapabilitiesMessage);
        int length = json.length();
        short fepu_Caps_Report = MessagesConstants.Companion.getFEPU_CAPS_REPORT();
        byte[] typeBytes = new byte[Short.SIZE / 8];
        for (int j = 0; j < 2; ++j) {
            typeBytes[j] = (byte) (
                    (0xFFFF & fepu_Caps_Report)
                            >>> ((typeBytes.length - 1 - j) * 8) & 0xFF);
        }
        byte[] lengthBytes = new byte[4];
        for (int i = 0; i < 4; ++i) {
            lengthBytes[i] = (byte) (length >>> ((lengthBytes.length - 1 - i) * 8) & 0xFF);
        }
        byte[] body = Helpers.encodeBytes
                ("defaultCharset()", json, "this as java.lang.String).getBytes(charset)");
        byte[] message = new CCSMessage(typeBytes, lengthBytes, body, length).toByteArray();
        writeToSocket(soc1, message);
        callback.showTextMessage("Capabilities report sent");
    }

    /**
     * Sends a fix only when the server has enabled GPS and the socket is connected. It sends
     * either a 25-byte full packet or a delta packet of 14 to 16 bytes.
     */
    public final void sendLocation(Location location) {
        if (!gpsEnabled) {
            return;
        }
        if (this.socket.isSocketConnected()) {
            ViewerSocket soc = this.socket;
            int fepuID = Integer.parseInt(fepuId);
            int streamid = this.streamId;
            DateTime time = new DateTime();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            int payloadIndex = 0;
            PayloadType type = PayloadType.GPSBINARY;
            // The timestamp is whole epoch seconds, truncated from the millisecond clock.
            int timeStampS = ((int) (time.getMillis() / 1000));
            int elapsedSeconds = timeStampS - this.lastGpsSecond;
            // Coordinates are scaled to 1e-5 degree units and truncated toward zero: 47.123456
            // gives 4712345.
            int latitudeUnits = (int) (latitude * 100000);
            int deltaLatitude = latitudeUnits - this.lastLatitudeUnits;
            int longitudeUnits = (int) (longitude * 100000);
            int deltaLongitude = longitudeUnits - this.lastLongitudeUnits;
            // A full binary fix is sent unless a previous fix exists and the changes fit in the compact delta packet
            if (lastGpsSecond == 0 || elapsedSeconds < 0 || elapsedSeconds >= 64 || -128 > deltaLatitude || deltaLatitude >= 128 || -128 > deltaLongitude || deltaLongitude >= 128) {
                byte[] packet = new byte[25];
                System.arraycopy(CompatHelper.shortToBytes(MessagesConstants.Companion.getSTREAM_DATA()), 0, packet, 0, 2);
                // Length 19 counts the bytes after the 6-byte head: ids and number (6), type (1),
                // time (4), latitude (4) and longitude (4).
                System.arraycopy(CompatHelper.intToBytes4(19), 0, packet, 2, 4);
                System.arraycopy(CompatHelper.intToBytes2(fepuID), 0, packet, 6, 2);
                System.arraycopy(CompatHelper.intToBytes2(streamid), 0, packet, 8, 2);
                // The frame number field is 0 for GPS packets.
                System.arraycopy(CompatHelper.intToBytes2(0), 0, packet, 10, 2);
                packet[12] = (byte) type.ordinal();
                byte[] timeBytes = ByteBuffer.allocate(Integer.SIZE / 8).putInt(timeStampS).array();
                System.arraycopy(timeBytes, 0, packet, 13, timeBytes.length);
                // Copies the first 4 bytes of CompatHelper.doubleToBytes for each coordinate.
                System.arraycopy(CompatHelper.doubleToBytes(latitude), 0, packet, 17, 4);
                System.arraycopy(CompatHelper.doubleToBytes(longitude), 0, packet, 21, 4);
                writeToSocket(soc, packet);
            } else {
                // Payload size is one flags byte plus one byte for each delta that is nonzero.
                int byteCount;
                if (deltaLatitude != 0) {
                    byteCount = 2;
                } else {
                    byteCount = 1;
                }
                if (deltaLongitude != 0) {
                    byteCount++;
                }
                byte[] deltaPacket = new byte[byteCount + 13];
                System.arraycopy(CompatHelper.shortToBytes(MessagesConstants.Companion.getSTREAM_DATA()), 0, deltaPacket, 0, 2);
                System.arraycopy(CompatHelper.intToBytes4(byteCount + 7), 0, deltaPacket, 2, 4);
                System.arraycopy(CompatHelper.intToBytes2(fepuID), 0, deltaPacket, 6, 2);
                System.arraycopy(CompatHelper.intToBytes2(streamid), 0, deltaPacket, 8, 2);
                System.arraycopy(CompatHelper.intToBytes2(0), 0, deltaPacket, 10, 2);
                int byteIndex = 12;
                deltaPacket[byteIndex] = (byte) PayloadType.GPSDELTA.ordinal();

                byte[] payload = new byte[byteCount];
                int latitudeFlag = deltaLatitude != 0 ? 1 : 0;
                // Flags byte: bit 7 means latitude changed, bit 6 means longitude changed, and
                // bits 0 to 5 hold the elapsed seconds (0 to 63). Both changed after 10 s gives
                // 0xCA.
                payload[payloadIndex] = (byte) (latitudeFlag << 7 | ((deltaLongitude != 0 ? 1 : 0) << 6) | (elapsedSeconds & 63));

                if (deltaLatitude != 0) {
                    payloadIndex++;
                    // Each delta fits a signed byte because the branch test kept it within -128 to
                    // 127.
                    payload[payloadIndex] = (byte) deltaLatitude;
                }
                if (deltaLongitude != 0) {
                    payloadIndex++;
                    payload[payloadIndex] = (byte) deltaLongitude;
                }
                System.arraycopy(payload, 0, deltaPacket, 13, payload.length);
                writeToSocket(soc, deltaPacket);
            }
            // The reference is updated after either packet, so the next delta is measured from
            // this fix.
            lastGpsSecond = timeStampS;
            lastLatitudeUnits = latitudeUnits;
            lastLongitudeUnits = longitudeUnits;
        }
    }
    public final void clearQueues() {
        // Drops all queued audio and pending packets without sending them.
        audioPackets.clear();
        pendingPackets.clear();
        return;
    }

    @Override
    public final void receivedMessage(short mType, byte [] body, int i) throws IOException {
        Charset charset = Charsets.UTF_8;
        String s = new String(body, charset);
        MessagesConstants.Companion messagesConstants = MessagesConstants.Companion;
        if (mType == messagesConstants.getFEPU_CSS_CONNECT_ACK()) {
            FepuLoginResponse loginResponse = new Gson().fromJson(new String(body, charset), FepuLoginResponse.class);
            // Stores the server-assigned id that every later packet parses from fepuId.
            fepuId = loginResponse.getFepuid();
            callback.connectionAcknowledged(loginResponse.getFepuid(), loginResponse.getStatus());
            return;
        }
        if (mType == messagesConstants.getFEPU_CAPS_QUERY()) {
            callback.capabilitiesRequested(fepuId);
            return;
        }
        if (mType == messagesConstants.getSTREAM_START()) {
            // startStream sends stream info and parameter sets if they are ready, and always marks
            // the viewer connected.
            startStream();
            return;
        }
        if (mType == messagesConstants.getSTREAM_STOP()) {
            // A stop only clears viewer state; the camera, audio and socket keep running.
            keyframeRequested = false;
            setViewerConnected(false);
            return;
        }
        if (mType == messagesConstants.getSTREAM_MODIFY()) {
            if (s.length() != 0) {
                String messageString = new String(body, Charsets.UTF_8);
                String jsonString = messageString;
                FEPUStreamModifyMessage messageModify = new Gson().fromJson
                        (jsonString, FEPUStreamModifyMessage.class);
                // Only the first video stream entry is used; an empty list throws
                // IndexOutOfBoundsException out of this method.
                VideoStreamModify videoStreamModify = (VideoStreamModify) messageModify.getVideostream().get(0);
                String profileTitle = videoStreamModify.getProfile();
                Integer cameraId = videoStreamModify.getCameraid();
                int profileNumber = 0;
                // A missing camera id counts as 0, which leaves the camera unchanged. Otherwise
                // the 1-based id becomes a 0-based index for the UI.
                if (cameraId == null) {
                    cameraId = profileNumber;
                }
                if (cameraId.intValue() > 0) {
                    callback.setCurrentCameraId(cameraId.intValue() - 1);
                }
                if (profileTitle == null) {
                    return;
                }
                // The profile text "keyframe" only requests a keyframe and changes no profile.
                if (profileTitle.equals("keyframe")) {
                    keyframeRequested = true;
                    return;
                }
                String profileTitle1 = profileTitle;
                // Accepts "Profile 3" or "3", and both give number 3; any other text makes
                // parseInt throw.
                if (profileTitle.startsWith("Profile ")) {
                    profileTitle1 = profileTitle.substring(8);
                }
                int profileNumber1 = Integer.parseInt(profileTitle1);
                Iterable profilesList = settings.getProfiles();
                Collection filteredProfileList = new ArrayList();
                Iterator iterator = profilesList.iterator();
                while (iterator.hasNext()) {
                    Object ext = iterator.next();
                    CodingProfile codingProfile = (CodingProfile) ext;
                    if (codingProfile.getNumber() == profileNumber1) {
                        filteredProfileList.add(ext);
                    }
                }
                // A matching profile is applied only if more than 1000 ms have passed since the
                // last switch. The index of the first match in the settings list goes to the UI.
                if (System.currentTimeMillis() - lastProfileChangeTime > 1000 && !filteredProfileList.isEmpty()) {
                    callback.setCurrentProfileIndex(settings.getProfiles().indexOf(
                            ((List<Object>) filteredProfileList).get(0)));
                    lastProfileChangeTime = System.currentTimeMillis();

                    return;
                }
            }
            return;
        }

        if (mType == messagesConstants.getPONG_MSG()) {
            // The running count goes to the UI with each pong.
            ++pongCounter;
            callback.onPong(pongCounter);
            return;
        }
        if (mType == messagesConstants.getPING_MSG()) {
            // Ping messages are accepted and ignored.
            return;
        }
        if (mType == messagesConstants.getQUERY_RECORDS()) {
            byte[] recordsBody;
            FEPURecordingsQuery recordsQuery = new Gson()
                    .fromJson(new String(body, charset), FEPURecordingsQuery.class);
            StreamArchiver currentArchiver = archiver;
            if (currentArchiver != null) {
                String startdatetime = recordsQuery.getStartdatetime();
                String enddatetime = recordsQuery.getEnddatetime();
                int cameranumber = recordsQuery.getCameranumber();
                Date startDate = CompatHelper.parseDate(startdatetime);
                Date endDate = CompatHelper.parseDate(enddatetime);
                FEPURecordingsList recordingsList = new FEPURecordingsList();
                ArrayList<MobileRecord> records = new ArrayList<>();
                recordingsList.setList(records);
                try {
                    // API 29 and above list recordings through MediaStore; older versions scan the
                    // archiver's recording folder.
                    if (Build.VERSION.SDK_INT >= 29) {
                        recordingsList = MediaStoreHelper.listRecordings(context, startDate, endDate, cameranumber);
                    } else {
                        // The native library is loaded only when the FileWriter singleton is first
                        // created.
                        if (FileWriter.instance == null) {
                            FileWriter.instance = new FileWriter();
                            System.loadLibrary("videosoftfilewriter");
                        }
                        Objects.requireNonNull(FileWriter.instance);
                        String recordDir = currentArchiver.recordingFolder;
                        ArrayList<File> files = new ArrayList<>();
                        FileWriter.collectFiles(recordDir, files);
                        // A date filter applies only when both bounds are given and start is not
                        // after end. In that case files modified in [start, end) are kept, sorted
                        // by path.
                        if (!startdatetime.equals("") && !enddatetime.equals("")
                                && startDate.getTime() <= endDate.getTime()) {
                            Calendar.getInstance(TimeZone.getTimeZone("GMT")).setTimeInMillis(startDate.getTime());
                            Calendar.getInstance(TimeZone.getTimeZone("GMT")).setTimeInMillis(endDate.getTime());
                            ArrayList<File> filteredFiles = new ArrayList<>();
                            for (File file : files) {
                                if (file.lastModified() >= startDate.getTime()
                                        && file.lastModified() < endDate.getTime()) {
                                    filteredFiles.add(file);
                                }
                            }
                            if (filteredFiles.size() > 1) {
                                Collections.sort(filteredFiles);
                            }
                            files = filteredFiles;
                        } else {
                            // Without a usable range every file in the folder is kept, sorted by
                            // path.
                            Collections.sort(files);
                        }
                        for (File file : files) {
                            MobileRecord record = new MobileRecord();
                            Date modified = new Date();
                            modified.setTime(file.lastModified());
                            record.setDatetime(CompatHelper.formatDate(modified));
                            record.setFilename(file.getName());
                            record.setFilesize(file.length());
                            record.setCameranumber(CompatHelper.cameraNumberFromFilename(record.getFilename()));
                            // A file is listed only if isRecordingFile accepts its name and its
                            // camera number matches the query; camera 0 in the query means any
                            // camera.
                            if (CompatHelper.isRecordingFile(record.getFilename())
                                    && (cameranumber == 0 || record.getCameranumber() == cameranumber)) {
                                records.add(record);
                            }
                        }
                    }
                } catch (Throwable ex) {
                    // A failure while listing still leads to a reply with the list as built so
                    // far, which may be empty.
                    ex.toString();
                }
                String message = new Gson().toJson(recordingsList);
                if (message == null || message.length() == 0) {
                    recordsBody = new byte[]{};
                } else {
                    ByteArrayOutputStream compressed = new ByteArrayOutputStream();
                    // The JSON list is gzip-compressed as UTF-8; closing the stream writes the
                    // gzip trailer before the bytes are taken.
                    OutputStream gzip = new GZIPOutputStream(compressed);
                    Charset utf8 = Charset.forName("UTF-8");
                    byte[] jsonBytes = message.getBytes(utf8);
                    gzip.write(jsonBytes);
                    gzip.flush();
                    gzip.close();
                    recordsBody = compressed.toByteArray();
                }
            } else {
                // Without an archiver no reply is sent at all.
                recordsBody = null;
            }
            if (recordsBody != null) {
                int fepuID = Integer.parseInt(fepuId);
                int requestId = recordsQuery.getRequestid();
                ViewerSocket soc = socket;
                // Records-list packet: type, length of body plus 6, fepu id, stream id, the
                // query's request id, then the gzip body from offset 12.
                byte[] packet = new byte[recordsBody.length + 12];
                System.arraycopy(CompatHelper.shortToBytes(MessagesConstants.Companion.getRECORDS_LIST()), 0, packet, 0, 2);
                System.arraycopy(CompatHelper.intToBytes4(recordsBody.length + 6), 0, packet, 2, 4);
                System.arraycopy(CompatHelper.intToBytes2(fepuID), 0, packet, 6, 2);
                System.arraycopy(CompatHelper.intToBytes2(streamId), 0, packet, 8, 2);
                System.arraycopy(CompatHelper.intToBytes2(requestId), 0, packet, 10, 2);
                System.arraycopy(recordsBody, 0, packet, 12, recordsBody.length);
                writeToSocket(soc, packet);
            }
            return;
        }
        if (mType == messagesConstants.getSTREAM_DOWNLOAD()) {
            try {
                FEPUDownloadFileMobileRequest downloadRequest = new Gson()
                        .fromJson(new String(body, charset), FEPUDownloadFileMobileRequest.class);
                if (downloadRequest != null) {
                    if (Build.VERSION.SDK_INT >= 29) {
                        // On API 29 and above the file is opened through MediaStore by name, and
                        // its size comes from available().
                        InputStream recordingStream = MediaStoreHelper.openRecordingStream(this.context, downloadRequest.getFilename());
                        if (recordingStream != null) {
                            sendDownloadFile(this.socket, downloadRequest, recordingStream, recordingStream.available());
                        } else {
                            sendDownloadAck
                                    (this.socket, downloadRequest.getFepuid(),
                                            downloadRequest.getStreamid(),
                                            0,
                                            0,
                                            downloadRequest.getClientid());
                        }
                    } else {
                        String recordBase = settings.getRecdir() + File.separator;
                        // The requested name is joined to the record folder and checked by
                        // resolveInside. A name that climbs out of the folder yields null and is
                        // answered like a missing file.
                        String fileData = settings.getRecdir() + File.separator + downloadRequest.getFilename();
                        File recordingFile = resolveInside(recordBase, fileData);
                        if (recordingFile != null && recordingFile.exists()) {
                            FileInputStream fileStream = new FileInputStream(recordingFile);
                            sendDownloadFile
                                    (this.socket, downloadRequest, fileStream, recordingFile.length());
                        } else {
                            sendDownloadAck
                                    (this.socket, downloadRequest.getFepuid(),
                                            downloadRequest.getStreamid(),
                                            0,
                                            0,
                                            downloadRequest.getClientid());
                        }
                    }
                }
            } catch (Exception e) {
                // Parse and file errors are printed, and no acknowledgement is sent.
                e.printStackTrace();
            }
            return;
        }
        // A download cancel ends here with no action. Other types toggle GPS or end in an
        // "unhandled" notice.
        if (mType != messagesConstants.getSTREAM_DOWNLOAD_CANCEL()) {
            if (mType == messagesConstants.getGPS_SEND()) {
                gpsEnabled = true;
                return;
            }
            if (mType == messagesConstants.getGPS_SEND_STOP()) {
                gpsEnabled = false;
                return;
            }
            // mType & 0xffff shows a negative short as its unsigned value, so -1 appears as 65535.
            this.callback.showTextMessage("Unhandled Message Received: " + String.valueOf(mType & 0xffff));
        }
    }

    /**
     * Once more than 1000 packets are waiting, the whole queue is dropped before the new packet is
     * added, so a stalled consumer loses old audio instead of growing the queue.
     */
    public final void queueAudioPacket(byte[] data, long time) {
        AudioTimePacket packet = new AudioTimePacket(data, time);
        synchronized (queueLock) {
            try {
                ConcurrentLinkedQueue queue = this.audioPackets;
                ConcurrentLinkedQueue rQueue = null;

                if ((queue.size()) > 1000) {
                    rQueue = queue;
                }
                if (rQueue != null) {
                    queue.clear();
                }
                this.audioPackets.add(packet);
            } catch (Exception e) {
                this.audioPackets.clear();
                this.audioPackets.add(packet);
            }
        }
    }

    /**
     * Builds the SOS event JSON by hand with fepuID inserted unquoted, so it must be numeric text.
     * The data field holds a pipe-separated record containing the current epoch second and the
     * camera number.
     */
    public final void sendSosEvent(String fepuID) {
        long time = System.currentTimeMillis() / 1000;
        ViewerSocket soc = this.socket;
        String json = "{\"fepuid\":" + fepuID + ",\"eventid\":0,\"data\":\"0|1|" + time + "|SOS|2|0|10|2|1|" + (settings.getCurrentCamera().ordinal() + 1) + "|State:true||0|(null)|0\\r\\n\"\n}";
        // The length field is the char count of the JSON, framed like the other JSON messages.
        int length = json.length();

        short eventType = MessagesConstants.Companion.getEVENT_SOS();
        byte[] typeBytes = new byte[(Short.SIZE / 8)];
        int typeSize = typeBytes.length;
        for (int i = 0; i < typeSize; i++) {
            typeBytes[i] = (byte) (((0xFFFF & eventType) >>> ((typeBytes.length - 1 - i) * 8)) & 0xFF);
        }
        byte[] lengthBytes = new byte[4];
        int lengthSize = lengthBytes.length;
        int j = 0;
        while (j < lengthSize) {
            lengthBytes[j] = (byte) ((length >>> (((lengthBytes.length - 1) - j) * 8)) & 255);
            j++;
        }
        byte[] body = Helpers.encodeBytes
                ("defaultCharset()", json, "this as java.lang.String).getBytes(charset)");

        writeToSocket(soc, new CCSMessage(typeBytes, lengthBytes, body, length).toByteArray());
    }

    /**
     * Going offline also stops sending and drops queued data; going online only sets the flag and
     * tells the UI.
     */
    public final void setViewerConnected(boolean connected) {
        callback.isViewerConnected(connected);
        viewerConnected = connected;
        if (!connected) {
            sendingAllowed = false;
            clearQueues();
        }
    }

    /**
     * Creates the microphone recorder and Opus encoder from the current audio mode, starts
     * recording and launches the read loop. It does nothing while capture already exists.
     */
    public final void startAudio() {
        if (audioCapture != null) {
            return;
        }
        AudioRecorder audioRecorder = new AudioRecorder(callback, this
                );
        // audioCapture is assigned before setup so that a failed startRecording below can release
        // it and null it.
        audioCapture = audioRecorder;
        EncoderSettings.Companion companion = EncoderSettings.Companion;
        List list = StringsKt.split(
                (String) companion.getAudioModeList().get(companion.getCURRENT_AUDIO_MODE())
                , new String[]{" "}, false, 0);
        // Mode tokens: the first is the bitrate with "kbps" removed, the second is the channel
        // word and the third is the sample rate.
        String bitrateOpus = StringsKt.replace((String) list.get(0), "kbps", "", false);
        String channelOpus = (String) list.get(1);
        String sampleOpus = (String) list.get(2);

        // Rates other than 8000, 24000 and 48000 fall back to 8000.
        SampleRate sampleRateInt = new SampleRate(8000);

        // The switch matches on the text's hash and confirms with equals, so only the exact
        // strings select a rate.
        switch (sampleOpus.hashCode()) {
            case 1715960:
                if (sampleOpus.equals("8000")) {
                    sampleRateInt = new SampleRate(8000);
                    break;
                }
                break;
            case 47772846:
                if (sampleOpus.equals("24000")) {
                    sampleRateInt = new SampleRate(24000);
                    break;
                }
                break;
            case 49739052:
                if (sampleOpus.equals("48000")) {
                    sampleRateInt = new SampleRate(48000);
                    break;
                }
                break;
        }
        // Any channel word other than "mono" selects stereo for the Opus encoder.
        Channels audioMode = Objects.equals(channelOpus, "mono") ? Channels.mono() : Channels.stereo();

        Opus mOpus = new Opus();
        audioRecorder.opusEncoder = mOpus;
        mOpus.encoderInit(sampleRateInt, audioMode, audioRecorder.opusApplication);
        Opus opusEncoder1 = audioRecorder.opusEncoder;
        // The bitrate in bit/s is clamped to 500 through 512000: "64" gives 64000, and "600" is
        // clamped to 512000.
        int bitrateInt = Integer.parseInt(bitrateOpus) * 1000;
        opusEncoder1.encoderSetBitrate(bitrateInt < 500 ? new Bitrate(500) : bitrateInt > 512000 ? new Bitrate(512000) : new Bitrate(bitrateInt));
        Opus opusEncoder2 = audioRecorder.opusEncoder;
        opusEncoder2.encoderSetComplexity(new Complexity(5));
        // frameCount is the AudioRecord minimum buffer size in bytes for mono 16-bit PCM, and it
        // is also the buffer size given to AudioRecord.
        audioRecorder.frameCount = AudioRecord.getMinBufferSize(sampleRateInt.value, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecorder.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInt.value, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, audioRecorder.frameCount);
        // Noise suppression and automatic gain control are attached only when the device offers
        // them, and a failure to create either is ignored.
        if (NoiseSuppressor.isAvailable()) {
            try {
                AudioRecord audioRecord = audioRecorder.audioRecord;
                NoiseSuppressor.create(audioRecord.getAudioSessionId());
            } catch (Exception ex) {
            }
        }
        if (AutomaticGainControl.isAvailable()) {
            try {
                AudioRecord audioRecord2 = audioRecorder.audioRecord;
                AutomaticGainControl.create(audioRecord2.getAudioSessionId());
            } catch (Exception ex) {
                ex.toString();
            }
        }
        // If recording cannot start, the recorder is released and audioCapture cleared, so no read
        // loop is launched.
        try {
            AudioRecord audioRecord3 = audioRecorder.audioRecord;
            audioRecord3.startRecording();
        } catch (Exception ex) {
            ex.toString();
            audioRecorder.release();
            audioCapture = null;
            return;
        }
        if (settings.getLiveAudio() || isUsbCamera() || settings.getRecordAudio()) {
            AudioRecorder audioRecorder3 = audioCapture;
            Objects.requireNonNull(audioRecorder3);
            // The read loop runs on Dispatchers.Default in its own scope.
            BuildersKt.launch(
                    kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                    new AudioReadLoop(audioRecorder3, null));
        }
    }

    /**
     * Handles a stream start. When both parameter sets and a server id are known, it sends a
     * STREAM_INFO JSON message and then the parameter-set packet. In every case it requests a
     * keyframe and marks the viewer connected.
     */
    public final void startStream() {
        byte[] spsPpsPackets = null;

        if (this.spsData != null && this.ppsData != null && fepuId.length() != 0) {
            String profileName = settings.getProfile().getTitle();
            // A non-empty profile title is replaced by "Profile N"; an empty title is sent as it
            // is.
            if (settings.getProfile().getTitle().length() > 0) {
                profileName = "Profile " + settings.getProfile().getNumber();
            }
            int fepuID = Integer.parseInt(fepuId);
            int cameraNumber = settings.getCurrentCamera().ordinal() + 1;
            String cameraName = settings.getCurrentCamera().name();
            String mode = settings.getMode();
            int width = settings.getWidth();
            int height = settings.getHeight();
            int kbps = settings.getKbps();
            String encoderModel = Build.MODEL;
            FepuStreamInfoMessage fepuStreamInfoMessage = new FepuStreamInfoMessage(
                    fepuID, streamId, cameraNumber, cameraName, mode, width, height, kbps, "video", profileName, "h264", encoderModel);
            ViewerSocket soc1 = this.socket;
            String json = new Gson().toJson(fepuStreamInfoMessage);
            int jsonLength = json.length();
            short messageType = MessagesConstants.Companion.getSTREAM_INFO();
            byte[] typeBytes = new byte[2];
            int typeSize = typeBytes.length;
            for (int i = 0; i < typeSize; i++) {
                typeBytes[i] = (byte) (((0xFFFF & messageType) >>> ((typeBytes.length - 1 - i) * 8)) & 0xFF);
            }
            byte[] lengthBytes = new byte[4];
            int lengthSize = lengthBytes.length;
            for (int i = 0; i < lengthSize; i++) {
                lengthBytes[i] = (byte) (((jsonLength >>> ((lengthBytes.length - 1 - i) * 8)) & 0xFF));
            }
            byte[] body = Helpers.encodeBytes
            ("defaultCharset()", json, "this as java.lang.String).getBytes(charset)");
            byte[] message = new CCSMessage(typeBytes, lengthBytes, body, jsonLength).toByteArray();

            writeToSocket(soc1, message);

            Integer ppsSize = null;
            Integer spsSize = null;

            if (this.spsData != null) {
                spsSize = spsData.length;
            }
            Objects.requireNonNull(spsSize);
            Integer spsLength = null;

            if (this.ppsData != null) {
                ppsSize = ppsData.length;
            }
            Objects.requireNonNull(ppsSize);

            // The parameter-set array is SPS followed by PPS, sized to hold both.
            spsPpsPackets = new byte[ppsSize + spsSize];

            byte[] sps = this.spsData;
            if (sps != null) {
                System.arraycopy(sps, 0, spsPpsPackets, 0, sps.length);
            }
            byte[] pps = this.ppsData;
            if (pps != null) {
                byte[] currentSps = this.spsData;
                if (currentSps != null) {
                    spsLength = currentSps.length;
                }
                Objects.requireNonNull(spsLength);
                Integer ppsLength = null;
                byte[] currentPps = this.ppsData;
                if (currentPps != null) {
                    ppsLength = currentPps.length;
                }
                Objects.requireNonNull(ppsLength);
                System.arraycopy(pps, 0, spsPpsPackets, spsLength, ppsLength);
            }

            FEPUStreamParamsetMessage fepuStreamParamsetMessage = new FEPUStreamParamsetMessage(Integer.parseInt(fepuId), streamId, spsPpsPackets);
            ViewerSocket soc = this.socket;
            spsPpsPackets = fepuStreamParamsetMessage.getSppspps();

            // Converted in place to start codes, so both arrays must be length-prefixed NAL units.
            writeStartCode(spsPpsPackets);
            // Parameter-set packet: type, length plus 4, fepu id, stream id, then the bytes from
            // offset 10. It has no frame number or payload type field.
            byte[] packet = new byte[spsPpsPackets.length + 10];
            System.arraycopy(CompatHelper.shortToBytes(MessagesConstants.Companion.getSTREAM_PARAM_SET()), 0, packet, 0, 2);
            System.arraycopy(CompatHelper.intToBytes4(spsPpsPackets.length + 4), 0, packet, 2, 4);
            System.arraycopy(CompatHelper.intToBytes2(fepuStreamParamsetMessage.getFepuid()), 0, packet, 6, 2);
            System.arraycopy(CompatHelper.intToBytes2(fepuStreamParamsetMessage.getStreamid()), 0, packet, 8, 2);
            System.arraycopy(spsPpsPackets, 0, packet, 10, spsPpsPackets.length);
            writeToSocket(soc, packet);
        }

        // Set even when nothing was sent above, for example before the encoder has produced its
        // parameter sets.
        this.keyframeRequested = true;
        setViewerConnected(true);
        return;
    }

    public final void requestKeyframeIfViewing() {
        // Only while a viewer is attached does it start a ConnectionTask thread.
        if (this.viewerConnected) {
            kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, new ConnectionTask(1, this));
        }
    }

    /**
     * Always stops archiving and recording first. When enable is true and the archiver is missing
     * or not recording, it fetches the archiver, restarts it with the current settings if its
     * frame rate differs from the configured one, and starts archiving for the current camera.
     */
    public final void setRecording(boolean enable) {
        StreamArchiver archiver = this.archiver;
        if (archiver != null) {
            archiver.stopArchiving();
        }

        StreamArchiver archiver1 = this.archiver;
        if (archiver1 != null) {
            archiver1.stopRecording();
        }
        StreamArchiver archiver2 = this.archiver;
        if ((archiver2 == null || enable != archiver2.recording) && enable) {
            this.archiver = StreamArchiver.archiver.getInstance(settings, this.context);
            if (this.archiver.frameRate != settings.getArchiver_fps()) {
                StreamArchiver archiver22 = this.archiver;
                if (archiver22 != null) {
                    String absolutePath = this.context.getFilesDir().getAbsolutePath();
                    archiver22.startWithSettings(settings, absolutePath);
                }
            }
            StreamArchiver archiver3 = this.archiver;
            if (archiver3 != null) {
                archiver3.startArchiving(settings.getCurrentCamera().ordinal() + 1, this);
            }
        }
        return;
    }

    /**
     * Closes the socket and stops both timers; the socket object stays until connectSocket
     * replaces it.
     */
    public final void disconnect() {
        socket.close();
        cancelKeepAliveTimer();
        cancelStatusTimer();
    }

    // Returns the file for the given path if it lies within the base folder, otherwise null.
    private static File resolveInside(String baseDir, String path) throws IOException {
        String basePath = new File(baseDir).getCanonicalPath();
        // The trailing separator keeps a sibling such as /rec2 from passing as inside /rec.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // Canonical form resolves ".." and symbolic links, so base/../x ends up outside the base
        // folder and returns null.
        File file = new File(path).getCanonicalFile();
        return file.getPath().startsWith(basePath) ? file : null;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original exception reaches the caller unchanged.
        throw (T) thrown;
    }

    /** Set by the audio recording worker (BackgroundWorker 1) when a finished audio file waits for RecordingCoroutine. */
    public boolean audioPending;
}
