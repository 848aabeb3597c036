/*
 * Frames and exchanges binary messages with a remote unit. Each send method turns a request model
 * into JSON with Gson, puts a two-byte big-endian type from MessagesConstants in front, wraps the
 * result in a CCSMessage and passes the bytes to enqueueOutput, which queues them only while
 * isConnected is true. connect creates a second ViewerClient as a worker that shares the output
 * queue, and runs it on a background thread through BackgroundWorker. Socket callbacks then arrive
 * through CommunicationInterface: connected sends the login and a ping, and receivedMessage routes
 * incoming frames by type to the ViewerEvents listener or the FrameDispatcher. The fields are
 * typed Object and each constructor fills them with different kinds of values, so every cast
 * depends on which constructor built the instance.
 */
package app.playback;

import android.content.res.AssetManager;
import android.os.Build;

import com.google.gson.Gson;
import com.videosoft.android.combined.model.CCSMessage;
import com.videosoft.android.combined.model.CommunicationInterface;
import com.videosoft.android.combined.model.ConnectionType;
import com.videosoft.android.combined.model.FepuCapabilitiesMessage;
import com.videosoft.android.combined.model.FepuStreamInfoMessage;
import com.videosoft.android.combined.model.MessagesConstants;
import com.videosoft.android.combined.model.VideoStreamModify;
import com.videosoft.android.encoder.model.OutputMessage;
import com.videosoft.android.viewer.model.FepuGroup;
import com.videosoft.android.viewer.model.PermissionsMessage;
import com.videosoft.android.viewer.model.SocketEvents;
import com.videosoft.android.viewer.model.ViewerEvents;
import com.videosoft.android.viewer.model.fepuRequests.FEPUFastCommand;
import com.videosoft.android.viewer.model.fepuRequests.FEPUStreamModifyMessage;
import com.videosoft.android.viewer.model.fepuRequests.FEPUSubscribeToStreamMessage;
import com.videosoft.android.viewer.model.fepuRequests.LoginAuthMessage;
import com.videosoft.android.viewer.model.fepuRequests.PTZCommandMessage;
import com.videosoft.android.viewer.model.fepuResponse.FEPUDownloadAckResponse;
import com.videosoft.android.viewer.model.fepuResponse.FEPUPresetResponse;
import com.videosoft.android.viewer.model.fepuResponse.StreamSubscribeResponse;
import com.videosoft.android.viewer.model.fepuResponse.StreamUnsubMessage;

import org.jetbrains.annotations.NotNull;

import app.capture.BackgroundWorker;
import app.socket.SocketConnection;
import kotlin.collections.ArraysKt;
import app.util.CompatHelper;
import viewer.events.FrameDispatcher;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

public final class ViewerClient implements CommunicationInterface {
    /**
     * Holds the unit id string in the ViewerEvents constructor, the owning client in the worker
     * constructor and null in the asset constructor; connected casts it to String.
     */
    public Object fepuId;
    /**
     * Holds a ViewerEvents, an Executor or a ConnectionType depending on the constructor;
     * connected, connectionFailed and disconnect cast it to ViewerEvents.
     */
    public final Object listener;
    /**
     * connect creates a fresh LinkedBlockingQueue here and hands the same queue to the worker; it
     * stays null until then.
     */
    public Object outputQueue;
    /**
     * Holds the plain password set by connect, the port in a worker, or the diagnostics callback
     * that openAsset reads.
     */
    public Object password;
    /**
     * Holds the FrameDispatcher that receivedMessage routes frames through; on a worker,
     * disconnect reads it as a ViewerSocket.
     */
    public Object socket;
    /**
     * Gate for enqueueOutput: while this is false every send is dropped without error.
     */
    public boolean isConnected;
    public String username;
    /**
     * After connect this holds the worker ViewerClient that disconnect closes; the other
     * constructors store a File or a Boolean here.
     */
    public Object workerThreads;

    /**
     * Both ids go through Integer.parseInt, so a non-numeric id throws NumberFormatException
     * before anything is queued.
     */
    public final void sendStreamModify(String fepuid, String streamid, String token, Integer subtype) {
        Intrinsics.checkNotNullParameter(fepuid, "fepuid");
        Intrinsics.checkNotNullParameter(streamid, "streamid");
        int streamid2 = Integer.parseInt(streamid);
        VideoStreamModify channel = new VideoStreamModify(streamid2, subtype, token);
        ArrayList<VideoStreamModify> videos = new ArrayList<>();
        videos.add(channel);
        FEPUStreamModifyMessage streamModifyMessage = new FEPUStreamModifyMessage(Integer.parseInt(fepuid), videos);
        String json = new Gson().toJson(streamModifyMessage);
        // len is the character count of the JSON, which is not the same as the byte count of the
        // encoded payload when the text has multi-byte characters.
        int len = json.length();
        short header = MessagesConstants.Companion.getSTREAM_MODIFY();
        // Splits the short type into high and low bytes, e.g. 0x0102 gives {0x01, 0x02}. Masking
        // with 0xffff first keeps a negative short such as (short) 0x8001 from sign-extending, so
        // the high byte is 0x80.
        byte[] typeBytes = {(byte) ((0xffff & header) >>> 8 & 0xff), (byte) (header & 0xff)};
        // The length goes to CCSMessage as the separate Integer argument, so this array is left
        // empty; sendQuery is the one that passes four zero bytes and no length value.
        byte[] lengthBytes = new byte[0];
        byte[] bytes = json.getBytes(Charset.defaultCharset());
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        CCSMessage ccsMessage = new CCSMessage(typeBytes, lengthBytes, bytes, Integer.valueOf(len));
        enqueueOutput(ccsMessage.toByteArray());
    }

    /**
     * Uses the same framing as sendStreamModify, but the ids go into the message as strings and
     * are not parsed.
     */
    public final void sendSubscribe(String fepuid, String fepuStreamID) {
        Intrinsics.checkNotNullParameter(fepuid, "fepuid");
        Intrinsics.checkNotNullParameter(fepuStreamID, "fepuStreamID");
        FEPUSubscribeToStreamMessage streamSubscribe = new FEPUSubscribeToStreamMessage(fepuid, fepuStreamID);
        String json = new Gson().toJson(streamSubscribe);
        int len = json.length();
        short header = MessagesConstants.Companion.getSTREAM_SUBSCRIBE();
        byte[] typeBytes = {(byte) ((0xffff & header) >>> 8 & 0xff), (byte) (header & 0xff)};
        byte[] lengthBytes = new byte[0];
        byte[] bytes = json.getBytes(Charset.defaultCharset());
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        CCSMessage ccsMessage = new CCSMessage(typeBytes, lengthBytes, bytes, Integer.valueOf(len));
        enqueueOutput(ccsMessage.toByteArray());
    }

    /**
     * A query has no body, so CCSMessage gets null data and null length, and an explicit four-byte
     * zero length.
     */
    public final void sendQuery() {
        short header = MessagesConstants.Companion.getCLIENT_CCS_FEPU_QUERY();
        byte[] typeBytes = {(byte) ((0xffff & header) >>> 8 & 0xff), (byte) (header & 0xff)};
        byte[] lengthBytes = new byte[]{0x00, 0x00, 0x00, 0x00};
        CCSMessage ccsMessage = new CCSMessage(typeBytes, lengthBytes, null, null);
        enqueueOutput(ccsMessage.toByteArray());
    }

    /**
     * Sends the five values as JSON under the PTZ_START type, with the same type and length
     * framing as the other sends.
     */
    public final void sendPtzCommand(final int Speed, final int Direction, final int HPos, final int VPos, final int zoomPos) {
        PTZCommandMessage ptzCommandMessage = new PTZCommandMessage(Speed, Direction, HPos, VPos, zoomPos);
        String json = new Gson().toJson(ptzCommandMessage);
        short header = MessagesConstants.Companion.getPTZ_START();
        byte[] typeBytes = {(byte) ((0xffff & header) >>> 8 & 0xff), (byte) (header & 0xff)};
        int len = json.length();
        byte[] lengthBytes = new byte[0];
        byte[] bytes = json.getBytes(Charset.defaultCharset());
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        CCSMessage ccsMessage = new CCSMessage(typeBytes, lengthBytes, bytes, Integer.valueOf(len));
        enqueueOutput(ccsMessage.toByteArray());
    }

    /**
     * The four values are sent as JSON under the STREAM_REWIND type.
     */
    public final void sendFastCommand(int startEnd, int channel, int radius, int zoom) {
        FEPUFastCommand fastCommand = new FEPUFastCommand(startEnd, channel, radius, zoom);
        String json = new Gson().toJson(fastCommand);
        short header = MessagesConstants.Companion.getSTREAM_REWIND();
        byte[] typeBytes = {(byte) ((0xffff & header) >>> 8 & 0xff), (byte) (header & 0xff)};
        int len = json.length();
        byte[] lengthBytes = new byte[0];
        byte[] bytes = json.getBytes(Charset.defaultCharset());
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        CCSMessage ccsMessage = new CCSMessage(typeBytes, lengthBytes, bytes, Integer.valueOf(len));
        enqueueOutput(ccsMessage.toByteArray());
    }

    /**
     * Builds the six-byte frame by hand without CCSMessage: two type bytes, then the ping value
     * widened to four big-endian bytes.
     */
    public void sendPing(short pingValue) {
        short header = MessagesConstants.Companion.getPING_MSG();
        byte[] headerBytes = {(byte) ((0xffff & header) >>> 8 & 0xff), (byte) (header & 0xff)};
        // Masking makes the short unsigned before widening, e.g. -1 becomes 65535 and is sent as
        // {0x00, 0x00, 0xFF, 0xFF}.
        long sequence = pingValue & 0xffffL;
        byte[] sequenceBytes = {(byte) (sequence >>> 24 & 0xff), (byte) (sequence >>> 16 & 0xff),
                (byte) (sequence >>> 8 & 0xff), (byte) (sequence & 0xff)};
        byte[] pingBytes = new byte[6];
        System.arraycopy(headerBytes, 0, pingBytes, 0, 2);
        System.arraycopy(sequenceBytes, 0, pingBytes, 2, 4);
        enqueueOutput(pingBytes);
    }

    /**
     * Returns null instead of throwing when the asset is not found; any other IOException still
     * reaches the caller.
     */
    public final FileInputStream openAsset(AssetManager assets, String filename) throws IOException {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = assets.openFd(filename).createInputStream();
        } catch (FileNotFoundException exception) {
            String message = exception.getMessage();
            if (message != null && message.contains("compressed")) {
                // only a null check on the callback remains here
                androidx.profileinstaller.ProfileInstaller.DiagnosticsCallback callback = (androidx.profileinstaller.ProfileInstaller.DiagnosticsCallback) password;
                callback.getClass();
            }
        }
        return fileInputStream;
    }

    /**
     * Sends made before connect, or after disconnect, are dropped here without error.
     */
    public void enqueueOutput(byte[] byteBuffer) {
        if (!isConnected) return;

        OutputMessage outputMessage = new OutputMessage();

        // The timestamp records when the message was queued, not when it is written.
        outputMessage.setTimestamp(System.currentTimeMillis());
        outputMessage.setData(byteBuffer);

        BlockingQueue outputQueue = (BlockingQueue) this.outputQueue;
        if (outputQueue == null) {
            Intrinsics.throwUninitializedPropertyAccessException("outputQueue");
            throw null;
        }
        // The queue is unbounded, so add does not block or reject for lack of space.
        outputQueue.add(outputMessage);
    }

    @Override
    public void connected() throws NoSuchAlgorithmException {
        // This flag must be set before the login and ping are built, or enqueueOutput would drop
        // both.
        isConnected = true;
        SocketEvents state = SocketEvents.connected;
        ViewerEvents viewerEvents = (ViewerEvents) listener;
        viewerEvents.socketEventHandler(state);

        viewerEvents.isConnectedEvent(isConnected);

        String username = this.username;
        // The casts need the values that connect stored as Strings, so this path assumes an
        // instance built with the ViewerEvents constructor and then connected.
        String password = (String) this.password;
        String fepuId = (String) this.fepuId;

        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] bytes = password.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        byte[] digest = md.digest(bytes);
        // Each digest byte becomes two hex characters, so a 32-byte SHA-256 digest gives a
        // 64-character uppercase string.
        StringBuilder result = new StringBuilder(digest.length * 2);

        char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        for (byte b : digest) {
            // The mask undoes sign extension: byte 0xAB is -85, -85 >> 4 is -6, and -6 & 0xf is
            // 0xA, so the output is "AB".
            result.append(HEX_CHARS[b >> 4 & 0xf]);
            result.append(HEX_CHARS[b & 0xf]);
        }
        String passwordHash = result.toString();
        Intrinsics.checkNotNullExpressionValue(passwordHash, "result.toString()");
        Integer clientType = 4;
        String version = "1.8.1";
        // Only the hash of the password goes into the login message, never the plain text.
        LoginAuthMessage authMessageModel = new LoginAuthMessage(fepuId, username, passwordHash, clientType, version);
        String json = new Gson().toJson(authMessageModel);
        int len = json.length();

        short header = MessagesConstants.Companion.getCLIENT_CCS_LOGIN();
        byte[] typeBytes = {(byte) ((0xffff & header) >>> 8 & 0xff), (byte) (header & 0xff)};
        byte[] lengthBytes = new byte[0];
        byte[] dataBytes = json.getBytes(Charset.defaultCharset());
        Intrinsics.checkNotNullExpressionValue(dataBytes, "this as java.lang.String).getBytes(charset)");
        CCSMessage ccsMessage = new CCSMessage(typeBytes, lengthBytes, dataBytes, Integer.valueOf(len));
        enqueueOutput(ccsMessage.toByteArray());

        // Send ping
        short zeroShort = 0;
        // The ping with sequence 0 follows the login in the same queue, so it is sent after it.
        sendPing(zeroShort);
    }

    @Override
    public void receivedMessage(short msgType, @NotNull byte[] message_data, int message_length) {
        Intrinsics.checkNotNullParameter(message_data, "message_data");
        FrameDispatcher frameDispatcher = (FrameDispatcher) this.socket;
        // Throws NullPointerException right away when socket is unset; the outer try has not
        // started yet, so that exception reaches the caller.
        frameDispatcher.getClass();

        MessagesConstants.Companion companion;
        Short pingType;
        try {
            companion = MessagesConstants.Companion;

            pingType = Short.valueOf(companion.getPING_MSG());
        } catch (Exception e) {
            e.toString();
            e.toString();
            // If the message constants cannot be read, the frame is dropped.
            return;
        }

        // Events go to the dispatcher's listener, not to this.listener, so both must be set up by
        // the ViewerEvents constructor.
        ViewerEvents listener = (ViewerEvents) frameDispatcher.listener;
        try {
            // Ping messages
            if (msgType == pingType) {
                // The pong is answered with the received length value, not with the frame's bytes.
                listener.sendPongMessage(message_length);
            } else if (msgType == companion.getCLIENT_PERMISSIONS()) /* Permissions message */ {
                String permissions = new String(message_data, Charsets.UTF_8);
                try {
                    PermissionsMessage permissionsMessage = new Gson().fromJson(permissions, PermissionsMessage.class);
                    listener.receivedPermissions(permissionsMessage.getPermissions());
                } catch (Exception e) {
                    e.toString();
                }
            } else if (msgType == companion.getCLIENT_CCS_LOGIN_ACK()) /* Login Ack */ {
                frameDispatcher.handleLogin(message_data);
            } else if (msgType == companion.getCLIENT_CCS_FEPU_REPORT()) {
                String fepuReportJSON = new String(message_data, Charsets.UTF_8);
                try {
                    FepuGroup[] fepuReport = new Gson().fromJson(fepuReportJSON, FepuGroup[].class);
                    Intrinsics.checkNotNullExpressionValue(fepuReport, "fepuReport");
                    listener.receivedFepuList(ArraysKt.toList(fepuReport));
                } catch (Exception e) {
                    e.toString();
                }
            } else if (msgType == companion.getFEPU_CAPS_REPORT()) {
                String fepuReportJSON = new String(message_data, Charsets.UTF_8);

                try {
                    FepuCapabilitiesMessage fepureport = new Gson().fromJson(fepuReportJSON, FepuCapabilitiesMessage.class);
                    Intrinsics.checkNotNullExpressionValue(fepureport, "fepureport");
                    listener.receivedFepuCapabilities(fepureport);
                } catch (Exception e) {
                    e.toString();
                }
            } else if (msgType == companion.getPONG_MSG()) {
                listener.receivedPong(message_length);
            } else if (msgType == companion.getSTREAM_SUBSCRIBE_ACK()) {
                String jsonResponse = new String(message_data, Charsets.UTF_8);
                try {
                    StreamSubscribeResponse streamSubResponse = new Gson().fromJson(jsonResponse, StreamSubscribeResponse.class);
                    listener.receivedStreamSubscribedACK(streamSubResponse.getStreamid());
                } catch (Exception e) {
                    e.toString();
                }
            } else if (msgType == companion.getSTREAM_UNSUBSCRIBE_ACK()) {
                String jsonResponse = new String(message_data, Charsets.UTF_8);
                try {
                    StreamSubscribeResponse streamSubResponse = new Gson().fromJson(jsonResponse, StreamSubscribeResponse.class);
                    listener.receivedStreamUnSubscribedACK(streamSubResponse.getStreamid());
                } catch (Exception e) {
                    e.toString();
                }
            } else if (msgType == companion.getSTREAM_INFO()) {
                String jsonFepuStreamsInfo = new String(message_data, Charsets.UTF_8);
                try {
                    FepuStreamInfoMessage response = new Gson().fromJson(jsonFepuStreamsInfo, FepuStreamInfoMessage.class);
                    Intrinsics.checkNotNullExpressionValue(response, "response");
                    listener.receivedStreamInfo(response);
                } catch (Exception e) {
                    e.toString();
                }
            } else if (msgType == companion.getSTREAM_PARAM_SET()) {
                frameDispatcher.started = false;
                // Frames shorter than the four-byte header, or claiming more bytes than the array
                // holds, are dropped; started is reset to false before this check.
                if (message_length < 4 || message_length > message_data.length) {
                    return;
                }
                // stream id is in bytes 2 and 3
                int stream_higher = message_data[2];
                // Java bytes are signed, so adding 256 turns them unsigned: 0xFF is read as -1 and
                // becomes 255.
                int stream_lower = message_data[3];
                if (stream_lower < 0) stream_lower += 256;
                if (stream_higher < 0) stream_higher += 256;

                // Bytes 0 and 1 are skipped. For example, bytes 2 and 3 of 0x01 and 0x02 give
                // stream id 258.
                int streamid = (int) ((stream_higher << 8) | stream_lower);

                // now send parameter set data
                byte[] vDataBuffer = new byte[message_length - 4];
                System.arraycopy(message_data, 4, vDataBuffer, 0, vDataBuffer.length);

                listener.receivedVideoParamSet(vDataBuffer, String.valueOf((streamid & 0xFFFF)));
            } else if (msgType == companion.getSTREAM_DATA()) {
                frameDispatcher.handlePacket(message_data, message_length);
            } else if (msgType == companion.getSTREAM_MODIFY_ACK()) {
                // Only the first four bytes are read; a shorter frame is dropped.
                if (message_data.length < 4) {
                    return;
                }
                // Masking with 0xFFFFFFFFL treats the int as unsigned, so -1 is reported as
                // "4294967295".
                long streamID = CompatHelper.bytesToInt(message_data[0], message_data[1], message_data[2], message_data[3]) & 0xFFFFFFFFL;
                listener.receivedStreamModifiedACK(Long.toString(streamID, 10));
            } else if (msgType == companion.getPTZ_PRESETS_RESPONSE()) {
                String jsonPresetList = new String(message_data, Charsets.UTF_8);
                try {
                    FEPUPresetResponse presetList = new Gson().fromJson(jsonPresetList, FEPUPresetResponse.class);
                    Intrinsics.checkNotNullExpressionValue(presetList, "presetList");
                    listener.receivedFepuPresetList(presetList);
                } catch (Exception e) {
                    e.toString();
                }
            } else if (msgType == companion.getSTREAM_DOWNLOAD_ACK()) {
                String jsonDownloadResponse = new String(message_data, Charsets.UTF_8);
                try {
                    FEPUDownloadAckResponse downloadResponse = new Gson().fromJson(jsonDownloadResponse, FEPUDownloadAckResponse.class);
                    Intrinsics.checkNotNullExpressionValue(downloadResponse, "downloadResponse");
                    listener.receivedDownloadAckResponse(downloadResponse);
                } catch (Exception e) {
                    e.toString();
                }
            } else if (msgType == companion.getSTREAM_DOWNLOAD_PACKET()) {
                // Download packets have a 42-byte header that is removed here: a message_length of
                // 100 passes 58 bytes to the listener, and anything under 42 is dropped.
                if (message_length < 42 || message_length > message_data.length) {
                    return;
                }
                int len = message_length - 42;
                byte[] packet = new byte[len];
                System.arraycopy(message_data, 42, packet, 0, len);

                listener.receivedDownloadPacket(packet);
            } else if (msgType == companion.getSTREAM_DOWNLOAD_CANCEL_ACK()) {
                listener.receivedDownloadCancel();
            } else if (msgType == companion.getRECORDS_LIST()) {
                frameDispatcher.handleRecordingList(message_data, message_length);
            } else if (msgType == companion.getEVENT_LIST_RESPONSE()) {
                // EVENT_LIST_RESPONSE
                frameDispatcher.handleEventList(message_data, message_length);
            } else if (msgType == companion.getEVENT_DELETE_RESPONSE()) {
                // EVENT DELETE RESPONSE
                String response = new String(message_data, Charset.forName("UTF-8"));
                // The body is passed to the listener as raw text, without JSON parsing.
                listener.receivedDeleteEvent(response);
            } else if (msgType == companion.getSTREAM_UNSUBSCRIBE()) {
                String jsonResponse = new String(message_data, Charsets.UTF_8);
                try {
                    StreamUnsubMessage streamSubResponse = new Gson().fromJson(jsonResponse, StreamUnsubMessage.class);
                    // Only reason 2 triggers a resubscribe to the same unit and stream; any other
                    // reason is ignored.
                    if (streamSubResponse.getReason() == 2)
                        listener.resubscribeTo(streamSubResponse.getFepuid(), streamSubResponse.getStreamid());
                } catch (Exception e) {
                    e.toString();
                }
            } else {
                // Unknown message types have no effect.
                String.valueOf(msgType & 0xffff);
            }
        } catch (Exception e) {
            e.toString();
            e.toString();
        }
    }

    /**
     * Fills the generic fields for asset access: listener gets the executor, password gets the
     * callback that openAsset reads, username gets the APK name and workerThreads gets the profile
     * file.
     */
    public ViewerClient(AssetManager assets, Executor executor, androidx.profileinstaller.ProfileInstaller.DiagnosticsCallback callback, String apkName, File profileFile) {
        isConnected = false;
        this.listener = executor;
        this.password = callback;
        this.username = apkName;
        this.workerThreads = profileFile;
        // pick the version bytes matching the device's SDK level
        int sdk = Build.VERSION.SDK_INT;
        byte[] version = null;
        if (sdk <= 34) {
            switch (sdk) {
                case 24:
                case 25:
                    break;
                case 26:
                    break;
                case 27:
                    break;
                case 28:
                case 29:
                case 30:
                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                    break;
                default:
                    break;
            }
        }
        // version is null on every path through the switch, so fepuId ends up null.
        this.fepuId = version;
    }

    /**
     * The listener and the FrameDispatcher share the same ViewerEvents. Credentials stay empty
     * until connect, and outputQueue stays null, which does no harm because isConnected is still
     * false.
     */
    public ViewerClient(ViewerEvents viewerEvents) {
        Intrinsics.checkNotNullParameter(viewerEvents, "viewerEvents");
        this.listener = viewerEvents;
        this.username = "";
        this.password = "";
        this.fepuId = "";
        this.socket = new FrameDispatcher(viewerEvents);
    }

    /**
     * Builds the worker: username holds the hostname, password the port, listener the connection
     * type, fepuId the owning client and workerThreads the auto-reconnect flag, and the output
     * queue is shared with the owner.
     */
    public ViewerClient(String hostname, String port, ConnectionType connectionType, LinkedBlockingQueue<OutputMessage> outputQueue, ViewerClient vmClient, Boolean isAutoReconnect) {
        Intrinsics.checkNotNullParameter(hostname, "hostname");
        Intrinsics.checkNotNullParameter(port, "port");
        Intrinsics.checkNotNullParameter(connectionType, "connectionType");
        Intrinsics.checkNotNullParameter(vmClient, "vmClient");
        this.username = hostname;
        this.password = port;
        this.listener = connectionType;
        this.outputQueue = outputQueue;
        this.fepuId = vmClient;
        this.workerThreads = isAutoReconnect;
    }

    public void connect(String hostname, String port, ConnectionType connectionType, String username, String password, Boolean isAutoReconnect) {
        Intrinsics.checkNotNullParameter(hostname, "hostname");
        Intrinsics.checkNotNullParameter(port, "port");
        Intrinsics.checkNotNullParameter(connectionType, "connectionType");
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(password, "password");

        // The credentials are stored even when already connected, so new values are used at the
        // next login but do not affect the current session.
        this.username = username;
        this.password = password;
        if (this.isConnected) {
            return;
        }
        // Each connect replaces the queue, so messages still in an older queue stay with the older
        // worker.
        LinkedBlockingQueue outputQueue = new LinkedBlockingQueue();
        this.outputQueue = outputQueue;
        ViewerClient vmClient = this;

        ViewerClient worker = new ViewerClient(hostname, port, connectionType, (LinkedBlockingQueue<OutputMessage>) outputQueue, vmClient, isAutoReconnect);

        this.workerThreads = worker;
        // Starts a non-daemon thread at default priority, with BackgroundWorker running the worker
        // as its body.
        kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, (kotlin.jvm.functions.Function0) new BackgroundWorker(2, worker));
    }

    public void disconnect() {
        // Calling this before connect does nothing.
        if (this.workerThreads == null) {
            return;
        }
        ViewerClient vmClient = (ViewerClient) this.workerThreads;
        if (vmClient == null) {
            Intrinsics.throwUninitializedPropertyAccessException("workerThreads");
            throw null;
        }
        vmClient.isConnected = true;
        try {
            SocketConnection viewerSocket = (ViewerSocket) vmClient.socket;
            if (viewerSocket == null) {
                Intrinsics.throwUninitializedPropertyAccessException("socket");
                throw null;
            }
            // Close failures are ignored, so the client is still marked disconnected and the
            // listener is still notified.
            viewerSocket.close();
        } catch (Exception e) {
            e.toString();
        }
        // Clearing the flag makes enqueueOutput drop any later send until the next connect.
        this.isConnected = false;
        ((ViewerEvents) this.listener).isConnectedEvent(false);
    }

    public final void postTask(int id, Serializable parameters) {
        Executor executor = (Executor) this.listener;
    }

    @Override
    public void socketError() {
    }

    @Override
    public void connectionFailed() {
        // isConnected is left unchanged; only the listener is told that the connection failed.
        SocketEvents state = SocketEvents.connection_failed;
        ViewerEvents viewerEvents = (ViewerEvents) this.listener;
        viewerEvents.socketEventHandler(state);
    }

    @Override
    public void keepAlive() {
    }
}
