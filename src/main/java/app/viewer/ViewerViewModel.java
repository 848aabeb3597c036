/*
 * Holds the viewer's connection and stream state and turns server callbacks into LiveData for the
 * screens. ViewerClient is built with this object and calls back through the ViewerEvents methods.
 * Outgoing requests are built here as Gson JSON inside a CCSMessage whose two-byte header is the
 * big-endian message type, then passed to protocol.enqueueOutput. fepuId, streamId and groupId
 * pick the current stream and are looked up in groups, which receivedFepuList fills. context,
 * preferences and jsonHelper are public fields the owner must assign, and most stream requests
 * unbox fepuId and streamId and read currentCapabilities, so those must be set first.
 */
package app.viewer;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.theeasiestway.opus.Opus;
import com.videosoft.android.combined.model.CCSMessage;
import com.videosoft.android.combined.model.ConnectionType;
import com.videosoft.android.combined.model.Devices;
import com.videosoft.android.combined.model.FEPURecordingsList;
import com.videosoft.android.combined.model.FepuCapabilitiesMessage;
import com.videosoft.android.combined.model.FepuStreamInfoMessage;
import com.videosoft.android.combined.model.JSONConverterHelper;
import com.videosoft.android.combined.model.MessagesConstants;
import com.videosoft.android.combined.model.PreferencesHelper;
import com.videosoft.android.encoder.model.AudioStream;
import com.videosoft.android.encoder.model.CodingProfile;
import com.videosoft.android.encoder.model.VideoStream;
import com.videosoft.android.viewer.model.FepuGroup;
import com.videosoft.android.viewer.model.FepuItem;
import com.videosoft.android.viewer.model.SocketEvents;
import com.videosoft.android.viewer.model.VIDServer;
import com.videosoft.android.viewer.model.ViewerEvents;
import com.videosoft.android.viewer.model.ViewerProfile;
import com.videosoft.android.viewer.model.fepuRequests.FEPUDownloadCancelRequest;
import com.videosoft.android.viewer.model.fepuRequests.FEPUDownloadEventRequest;
import com.videosoft.android.viewer.model.fepuRequests.FEPUDownloadFileMobileRequest;
import com.videosoft.android.viewer.model.fepuRequests.FEPUEventListRequest;
import com.videosoft.android.viewer.model.fepuRequests.FEPURecordingsQueryRequest;
import com.videosoft.android.viewer.model.fepuRequests.FEPUSubscribeToStreamMessage;
import com.videosoft.android.viewer.model.fepuRequests.PTZPresetModifyMessage;
import com.videosoft.android.viewer.model.fepuResponse.FEPUDownloadAckResponse;
import com.videosoft.android.viewer.model.fepuResponse.FEPUPresetResponse;

import com.theeasiestway.opus.Constants.SampleRate;
import kotlinx.coroutines.CoroutineDispatcher;
import app.capture.BackgroundWorker;
import app.capture.PeriodicTask;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.BuildersKt;
import app.dispatch.DateTimeSetupBinding;
import kotlin.Pair;
import kotlinx.coroutines.CoroutineScopeKt;
import app.playback.DecodeLoopCoroutine;
import app.playback.PlaybackState;
import app.playback.PlaybackWriteCoroutine;
import app.playback.VideoDecoder;
import app.playback.ViewerClient;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import app.util.CompatHelper;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.BaseDateTime;

public final class ViewerViewModel extends ViewModel implements ViewerEvents {
    /**
     * Bytes received for the current download. receivedDownloadPacket adds to it, and
     * deleteDownloadFile and the end-of-transfer ack reset it to 0.
     */
    public long downloadedBytes;
    /**
     * Total size from the last ack with a positive size. When the end ack comes, a mismatch with
     * downloadedBytes marks the download failed.
     */
    public long savedBytes;
    /**
     * Set by the subscribe ack and cleared only by stopViewing. While it is true, a new decoder
     * gets the parameter set straight away.
     */
    public boolean streamSubscribed;
    public Integer streamId;
    /**
     * Opus playback state. receivedAudioPacket creates it on demand. stopViewing, a sample-rate
     * change, or stream info that lists Opus audio releases it.
     */
    public PlaybackState audioHelper;
    /**
     * Unboxed to int by the request builders, so a null value throws NullPointerException there.
     */
    public Integer fepuId;
    public Integer groupId;
    public String profileName;
    public Integer profileIndex;
    public Integer cameraNumber;
    public Integer deviceIndex;
    public String videoCodec;
    public long frameSize;
    public long eventRangeEnd;
    /**
     * Set by receivedStreamInfo; defaults to 25. receivedAudioPacket uses it to size the audio
     * queue limits.
     */
    public int frameRate;
    /**
     * Start of the current one-second window that receivedVideoPacket uses for bitrate and packet
     * rate.
     */
    public long lastRateTime;
    public int packetCount;
    public float bitCount;
    /**
     * Last parameter set applied. A byte-equal repeat is skipped, and stopViewing clears it so the
     * next one builds a decoder again.
     */
    public byte[] paramSet;
    public Context context;
    /**
     * Repeats every 5 s once the socket reports connected.
     */
    public Timer pingTimer;
    /**
     * Reset to 0 on each connectToServer call.
     */
    public short pingCounter;
    public PreferencesHelper preferences;
    public int lastPongCounter;
    public JSONConverterHelper jsonHelper;
    public boolean liveViewActive;
    /**
     * Set by markUnsupported and cleared by startViewing. While it is true, receivedVideoParamSet
     * ignores parameter sets.
     */
    public boolean videoPaused;
    public Timer ptzTimer;
    /**
     * One-shot flag. receivedFepuList clears it after the first list, whether or not viewing
     * started.
     */
    public boolean autoStart;
    /**
     * While true, download packets are dropped. deleteDownloadFile sets it and every later ack
     * with a positive id clears it.
     */
    public boolean downloadCancelled;
    /**
     * Taken from the last ack and sent back by cancelDownload.
     */
    public int downloadId;
    public VideoDecoder videoHelper;
    public String uniqueId;
    /**
     * Returned by getCapabilities. receivedStreamInfo, selectDevice, selectProfile and
     * getProfileTitles dereference it without a null check.
     */
    public FepuCapabilitiesMessage currentCapabilities;
    /**
     * Refreshed on each video or download packet.
     */
    public long lastActivityTime;
    /**
     * True while fileOut is open for the current filePath.
     */
    public boolean fileOpened;
    public int status;
    public FileOutputStream fileOut;
    public ByteArrayOutputStream buffer;
    public File filesDir;
    public final MutableLiveData presetsData;
    public final MutableLiveData groupsData;
    public ViewerProfile profile;
    /**
     * Built with this object, so the server's events come back to the ViewerEvents methods below.
     */
    public final ViewerClient protocol;
    public final MutableLiveData errorData;
    public final MutableLiveData connectedData;
    /**
     * Replaced as a whole by receivedFepuList; startViewing, receivedStreamInfo and
     * getSelectedFepuName search it by groupId and fepuId.
     */
    public final ArrayList<FepuGroup> groups;
    public final MutableLiveData<ArrayList<VIDServer>> serversLive;
    /**
     * Working copy of the server list that saveServerSettings writes into the profile; serversLive
     * carries the same entries to observers.
     */
    public final ArrayList<VIDServer> servers;
    public final ArrayList selectedGroups;
    public final ArrayList selectedStreams;
    public final MutableLiveData permissionsData;
    public final MutableLiveData<String> username;
    public final MutableLiveData<String> password;
    public final MutableLiveData<String> host;
    public final MutableLiveData<String> port;
    public final MutableLiveData<Integer> encryption;
    /**
     * Index of the chosen server. It is stored as the viewer_default_server preference and becomes
     * the profile's default server on reload.
     */
    public final MutableLiveData<Integer> selectedIndex;
    public final MutableLiveData connectionStatusData;
    /**
     * Starts true, so the screen shows waiting until the first parameter set clears it.
     */
    public final MutableLiveData waitingData;
    public final MutableLiveData subscribedData;
    public final MutableLiveData loginData;
    public final MutableLiveData modeData;
    public int frameWidth;
    public int frameHeight;
    public MutableLiveData bitrateData;
    public MutableLiveData fpsData;
    public final MutableLiveData connectingData;
    public final MutableLiveData paramSetData;
    public final MutableLiveData socketEventData;
    /**
     * -1 means no preset is chosen; receivedStreamInfo sets it back to -1.
     */
    public int selectedPresetIndex;
    public final MutableLiveData ptzEnabledData;
    public final MutableLiveData downloadingData;
    /**
     * Path relative to filesDir. When it is blank, the first download packet generates a name;
     * downloadRecording sets it before a request.
     */
    public String filePath;
    public final MutableLiveData downloadStateData;
    public MutableLiveData downloadSizeData;
    public final MutableLiveData downloadedBytesData;
    public final MutableLiveData busyData;
    public final MutableLiveData playingData;
    public final MutableLiveData folderData;
    /**
     * At most one entry per camera number, kept by receivedGPS.
     */
    public final ArrayList<Pair<Integer, LatLng>> gpsList;
    public final MutableLiveData<List<Pair<Integer, LatLng>>> gpsData;
    public final MutableLiveData recordingsData;
    public final MutableLiveData androidData;
    public final MutableLiveData titleData;
    public final MutableLiveData eventListData;
    public final MutableLiveData selectedEventData;
    public final MutableLiveData noticeData;
    public final ArrayList entryCache;
    public final MutableLiveData deleteData;
    public int lastEventIndex;
    public final MutableLiveData opusAudioData;
    public final MutableLiveData fepuSelectionData;
    public DateTime lastWriteTime;
    public final MutableLiveData cameraChangeData;
    public final MutableLiveData profileChangeData;
    public final MutableLiveData playbackChangeData;
    public final MutableLiveData codecData;
    /**
     * Sample-rate text that the current audioHelper was built for; a different rate forces a
     * rebuild.
     */
    public String lastAudioRate;
    /**
     * Bound to the main looper, so connectRunnable runs on the UI thread.
     */
    public final Handler handler;
    /**
     * Posted 3 s after startViewing. Any pending copy is removed first, so only one stays queued.
     */
    public final ScheduledViewerTask connectRunnable;
    public final Regex nameSanitizer;
    public int scrollPosition;
    public final MutableLiveData selectedText = new MutableLiveData<>();
    public final MutableLiveData selectionVisible = new MutableLiveData<>();
    /**
     * Wall-clock time of the last pong, set next to lastPongCounter.
     */
    public long lastPongTime;
    public boolean reconnecting;
    public final MutableLiveData reconnectingState = new MutableLiveData<>();
    public final MutableLiveData playingState = new MutableLiveData<>();
    public boolean watchdogEnabled;
    public boolean closed;
    // Stream details: recordings kept locally, download and playback flags, event range, event to play.
    public final ArrayList localRecordings = new ArrayList<>();
    public final MutableLiveData recordingActiveData = new MutableLiveData<>();
    public final MutableLiveData playbackData = new MutableLiveData<>();
    public final MutableLiveData downloadRunning = new MutableLiveData<>();
    public final MutableLiveData requestStateData = new MutableLiveData<>();
    public long eventRangeStart;
    public int chosenEventId;

    /**
     * Initial values: both list LiveData start with the same empty list, the frame size defaults
     * to 640x480, no preset or event is selected (-1), and waiting, camera, profile and playback
     * change flags start true.
     */
    public ViewerViewModel() {
        List emptyPresets = CollectionsKt.emptyList();
        presetsData = new MutableLiveData<>(emptyPresets);
        groupsData = new MutableLiveData<>(emptyPresets);
        profile = new ViewerProfile();
        protocol = new ViewerClient(this);
        errorData = new MutableLiveData<>();
        connectedData = new MutableLiveData<>();
        groups = new ArrayList<>();
        serversLive = new MutableLiveData<>();
        servers = new ArrayList<>();
        selectedGroups = new ArrayList<>();
        selectedStreams = new ArrayList<>();
        permissionsData = new MutableLiveData<>();
        username = new MutableLiveData<>();
        password = new MutableLiveData<>();
        host = new MutableLiveData<>();
        port = new MutableLiveData<>();
        encryption = new MutableLiveData<>();
        selectedIndex = new MutableLiveData<>();
        connectionStatusData = new MutableLiveData<>();
        Boolean trueValue = Boolean.TRUE;
        waitingData = new MutableLiveData<>(trueValue);
        Boolean falseValue = Boolean.FALSE;
        subscribedData = new MutableLiveData<>(falseValue);
        loginData = new MutableLiveData<>(falseValue);
        modeData = new MutableLiveData<>();
        frameWidth = 640;
        frameHeight = 480;
        bitrateData = new MutableLiveData<>();
        fpsData = new MutableLiveData<>();
        connectingData = new MutableLiveData<>();
        paramSetData = new MutableLiveData<>(falseValue);
        socketEventData = new MutableLiveData<>();
        selectedPresetIndex = -1;
        ptzEnabledData = new MutableLiveData<>();
        downloadingData = new MutableLiveData<>(falseValue);
        filePath = "";
        downloadStateData = new MutableLiveData<>();
        downloadSizeData = new MutableLiveData<>();
        downloadedBytesData = new MutableLiveData<>();
        busyData = new MutableLiveData<>(falseValue);
        playingData = new MutableLiveData<>(falseValue);
        folderData = new MutableLiveData<>();
        gpsList = new ArrayList<>();
        gpsData = new MutableLiveData<>();
        recordingsData = new MutableLiveData<>();
        androidData = new MutableLiveData<>();
        titleData = new MutableLiveData<>();
        eventListData = new MutableLiveData<>();
        selectedEventData = new MutableLiveData<>();
        noticeData = new MutableLiveData<>();
        entryCache = new ArrayList<>();
        deleteData = new MutableLiveData<>(falseValue);
        lastEventIndex = -1;
        opusAudioData = new MutableLiveData<>(falseValue);
        fepuSelectionData = new MutableLiveData<>();
        lastWriteTime = new DateTime();
        cameraChangeData = new MutableLiveData<>(trueValue);
        profileChangeData = new MutableLiveData<>(trueValue);
        playbackChangeData = new MutableLiveData<>(trueValue);
        codecData = new MutableLiveData<>();
        lastAudioRate = "";
        handler = new Handler(Looper.getMainLooper());
        connectRunnable = new ScheduledViewerTask(0, this);
        nameSanitizer = new Regex("");
    }

    /**
     * Null until the first parameter set arrives.
     */
    public final VideoDecoder getVideoHelper() {
        return videoHelper;
    }

    /**
     * True once stream info or a capabilities update has stored the current capabilities.
     */
    public final boolean getHasCapabilities() {
        return currentCapabilities != null;
    }

    /**
     * Zoom is only a mode, not an amount. For example, zoomMode 1 sends zoom 50 and 2 sends -50.
     * Any mode other than 0, 1 or 2 returns without sending.
     */
    public final void sendPtzMove(int pan, int tilt, int zoomMode) {
        int zoom;

        switch (zoomMode) {
            case 0:
                zoom = 0;
                break;
            case 1:
                zoom = 50;
                break;
            case 2:
                zoom = -50;
                break;
            default:
                return;
        }
        protocol.sendPtzCommand(fepuId, streamId, pan, tilt, zoom);
    }

    public final void disconnect() {
        protocol.disconnect();
        // The screen goes back to waiting even when no socket was open.
        waitingData.postValue(Boolean.TRUE);

        try {
            pingTimer.cancel();
        } catch (Exception exception) {
            // Timer might not be initialized
        }
    }

    /**
     * The flag is set first, so receivedDownloadPacket drops any packets that still arrive for
     * this download.
     */
    public final void deleteDownloadFile() {
        this.downloadCancelled = true;
        // The open stream is closed, so the next download opens its own file.
        if (this.fileOpened) {
            try {
                this.fileOut.close();
            } catch (IOException e) {
                e.toString();
            }
            this.fileOpened = false;
        }
        File file = new File(this.filesDir + "/" + this.filePath);
        if(file.exists()) {
            file.delete();
        }

        // A blank name makes the next download packet generate a fresh file name.
        this.filePath = "";
        this.downloadedBytes = 0L;
    }

    /**
     * Widens the range to whole days in each date's own zone: the start gets 00:00:00 and the end
     * 23:59:59. Milliseconds are not touched, but the division by 1000 drops them. For example, a
     * start at 14:37:12.500 is sent as the second of 00:00:00 that day.
     */
    public final void requestEventList(DateTime startDate, DateTime endDate) {
        int fepuid = this.fepuId;
        DateTime startHourZeroed = startDate.withMillis(startDate.getChronology().hourOfDay().set(startDate.getMillis(), 0));
        DateTime startMinuteZeroed = startHourZeroed.withMillis(startHourZeroed.getChronology().minuteOfHour().set(startHourZeroed.getMillis(), 0));
        BaseDateTime dayStart = startMinuteZeroed.withMillis(startMinuteZeroed.getChronology().secondOfMinute().set(startMinuteZeroed.getMillis(), 0));
        DateTime endHourSet = endDate.withMillis(endDate.getChronology().hourOfDay().set(endDate.getMillis(), 23));
        DateTime endMinuteSet = endHourSet.withMillis(endHourSet.getChronology().minuteOfHour().set(endHourSet.getMillis(), 59));
        BaseDateTime dayEnd = endMinuteSet.withMillis(endMinuteSet.getChronology().secondOfMinute().set(endMinuteSet.getMillis(), 59));
        FEPUEventListRequest request = new FEPUEventListRequest(
            fepuid,
            1,
            dayStart.getMillis() / 1000L,
            dayEnd.getMillis() / 1000L
        );
        
        Gson gson = new Gson();
        String jsonString = gson.toJson(request);
        
        short messageType = MessagesConstants.Companion.getEVENT_LIST();
        // Message type split high byte first; for example, a type of 0x0123 becomes the bytes 0x01
        // and 0x23.
        byte[] header = new byte[]{
            (byte)((messageType & 0xFFFF) >>> 8 & 0xFF),
            (byte)(messageType & 0xFF)
        };
        
        int jsonLength = jsonString.length();
        byte[] emptyBytes = new byte[0];
        byte[] jsonBytes = jsonString.getBytes(Charset.defaultCharset());
        
        // The second part is empty. The length passed is the JSON string's character count, which
        // equals jsonBytes.length only when every character encodes to one byte in the default
        // charset.
        CCSMessage ccsMessage = new CCSMessage(
            header, emptyBytes, jsonBytes, jsonString.length()
        );
        
        byte[] messageBytes = ccsMessage.toByteArray();
        this.protocol.enqueueOutput(messageBytes);
    }

    /**
     * The profile's servers become a copy of servers: right after clear() the list is empty, so
     * the addAll always runs.
     */
    public final void saveServerSettings() {
        this.profile.getServers().clear();
        if(this.profile.getServers().isEmpty()) {
            this.profile.getServers().addAll((Collection)this.servers);
        }

        // With no preferences nothing is stored, but the profile's list has still been replaced.
        if(this.preferences != null) {
            this.profile.saveSettings(this.getPreferences());
            PreferencesHelper helper = this.getPreferences();
            Integer defaultServer = (Integer)this.selectedIndex.getValue();
            // The index is stored as text, and a null selection is stored as "0".
            helper.saveString("viewer_default_server", defaultServer != null?String.valueOf(defaultServer):"0");
        }

    }

    /**
     * RecordingsDialogListener passes a device number here, or 0 for its All entry. Both dates are
     * shifted to UTC before formatting, so the text names the same instants in UTC.
     */
    public final void requestRecordings(int eventType, DateTime startDate, DateTime endDate) {
        int fepuid = this.fepuId;
        int streamid = this.streamId;

        String startTimeString = startDate.withZone(DateTimeZone.UTC).toString("") + "";
        String endTimeString = endDate.withZone(DateTimeZone.UTC).toString("") + "";
        
        FEPURecordingsQueryRequest request = new FEPURecordingsQueryRequest(
            fepuid,
            streamid,
            1,
            1,
            startTimeString,
            endTimeString,
            eventType
        );
        
        Gson gson = new Gson();
        String jsonString = gson.toJson(request);
        
        short messageType = MessagesConstants.Companion.getQUERY_RECORDS();
        byte[] header = new byte[]{
            (byte)((messageType & 0xFFFF) >>> 8 & 0xFF),
            (byte)(messageType & 0xFF)
        };
        
        int jsonLength = jsonString.length();
        byte[] emptyBytes = new byte[0];
        byte[] jsonBytes = jsonString.getBytes(Charset.defaultCharset());
        
        CCSMessage ccsMessage = new CCSMessage(
            header, emptyBytes, jsonBytes, jsonString.length()
        );
        
        byte[] messageBytes = ccsMessage.toByteArray();
        this.protocol.enqueueOutput(messageBytes);
    }

    /**
     * Sends the old and new preset names together for the current stream.
     */
    public final void renamePreset(int presetId, String oldPresetName, String renamePresetName) {
        int fepuid = this.fepuId;
        int streamid = this.streamId;

        PTZPresetModifyMessage request = new PTZPresetModifyMessage(
            fepuid,
            streamid,
            presetId,
            oldPresetName,
            renamePresetName
        );
        
        Gson gson = new Gson();
        String jsonString = gson.toJson(request);
        
        short messageType = MessagesConstants.Companion.getPTZ_PRESETS_Modify();
        byte[] header = new byte[]{
            (byte)((messageType & 0xFFFF) >>> 8 & 0xFF),
            (byte)(messageType & 0xFF)
        };
        
        int jsonLength = jsonString.length();
        byte[] emptyBytes = new byte[0];
        byte[] jsonBytes = jsonString.getBytes(Charset.defaultCharset());
        
        CCSMessage ccsMessage = new CCSMessage(
            header, emptyBytes, jsonBytes, jsonString.length()
        );
        
        byte[] messageBytes = ccsMessage.toByteArray();
        this.protocol.enqueueOutput(messageBytes);
    }

    /**
     * Builds a folder path that always starts with Movies. For example, if the sanitized, trimmed
     * text is "Cam/Day", the prefix becomes "Movies/Cam/Day"; if it is "Movies/Cam", it stays
     * "Movies/Cam".
     */
    public final void setRecordingFolder(String prefix) {
        Pattern pattern = Pattern.compile("");
        String sanitized = pattern.matcher(prefix).replaceAll("_");
        
        List<String> parts = StringsKt.split(
            StringsKt.trim(sanitized).toString(),
            new String[]{"/"}, false, 0
        );
        
        StringBuilder folder = new StringBuilder();
        
        if(!Intrinsics.areEqual(parts.get(0), "Movies")) {
            folder.append("Movies/");
        }

        // Blank segments are dropped, so repeated or padded slashes collapse.
        for (String part : parts) {
            if(!StringsKt.isBlank(part)) {
                folder.append(part);
                folder.append("/");
            }
        }

        // Removes the trailing slash. The builder always ends in "/", because either "Movies/" was
        // added or the first part, "Movies", was kept with its slash.
        folder.deleteCharAt(StringsKt.getLastIndex(folder));
        this.profile.setFolderPrefix(folder.toString());
        // recDir is rebuilt from the storage root, then saved and posted so observers see the new
        // folder.
        this.profile.setRecDir(this.getRecordingRoot() + "/" + this.profile.getFolderPrefix());
        this.saveServerSettings();
        this.folderData.postValue(this.profile.getRecDir());
    }

    /**
     * A null cancelOnly counts as false, so a new timer is scheduled. Any older timer is cancelled
     * first, so at most one refresh is pending.
     */
    public final void schedulePtzTimer(boolean zoom, Boolean cancelOnly) {
        if(this.ptzTimer != null) {
            this.ptzTimer.cancel();
        }

        if(Intrinsics.areEqual(cancelOnly, Boolean.TRUE)) {
            return;
        }

        this.ptzTimer = new Timer();
        // One-shot: the refresh runs once, 20 s after the last call.
        this.ptzTimer.schedule(new ScheduledRefreshTask(this, zoom), 20000L);
    }

    /**
     * Needs both fepuId and streamId; otherwise it does nothing. It subscribes, posts a title
     * built from the group and stream lookups, and queues connectRunnable.
     */
    public final void startViewing() {
        Integer currentFepuId = this.fepuId;
        if(currentFepuId != null && this.streamId != null) {

            // Clearing the pause lets parameter sets through again after markUnsupported.
            this.videoPaused = false;
            
            String fepuidStr = String.valueOf(currentFepuId.intValue());
            String streamidStr = String.valueOf(this.streamId.intValue());
            
            this.protocol.sendSubscribe(fepuidStr, streamidStr);

            // Find the matching group
            FepuGroup group = null;
            Iterator groupIterator = this.groups.iterator();
            while(groupIterator.hasNext()) {
                FepuGroup candidate = (FepuGroup) groupIterator.next();
                if(this.groupId != null && candidate.getGroupid() == this.groupId) {
                    group = candidate;
                    break;
                }
            }

            // Any missing group, list or FEPU leaves the name empty.
            String fepuName;
            if(group != null) {
                Iterable<FepuItem> fepus = group.getFepus();
                
                if(fepus != null) {
                    // Find the matching FEPU
                    FepuItem fepu = null;
                    for(FepuItem candidate : fepus) {
                        if(this.fepuId != null && candidate.getId() == this.fepuId) {
                            fepu = candidate;
                            break;
                        }
                    }
                    
                    if(fepu != null) {
                        String name = fepu.getName();
                        fepuName = name != null ? name : "";
                    } else {
                        fepuName = "";
                    }
                } else {
                    fepuName = "";
                }
            } else {
                fepuName = "";
            }

            // Find the matching group again
            FepuGroup streamGroup = null;
            Iterator streamGroupIterator = this.groups.iterator();
            while(streamGroupIterator.hasNext()) {
                FepuGroup candidate = (FepuGroup) streamGroupIterator.next();
                if(this.groupId != null && candidate.getGroupid() == this.groupId) {
                    streamGroup = candidate;
                    break;
                }
            }

            // Stays empty unless the matching FEPU's capabilities list a video stream with the
            // current stream id.
            String streamName = "";
            
            if(streamGroup != null) {
                Iterable<FepuItem> fepus = streamGroup.getFepus();
                
                if(fepus != null) {
                    // Find the matching FEPU again
                    FepuItem fepu = null;
                    for(FepuItem candidate : fepus) {
                        if(this.fepuId != null && candidate.getId() == this.fepuId) {
                            fepu = candidate;
                            break;
                        }
                    }
                    
                    if(fepu != null) {
                        FepuCapabilitiesMessage capabilities = fepu.getCapabilities();
                        
                        if(capabilities != null) {
                            Iterable videostreams = capabilities.getVideostreams();
                            
                            if(videostreams != null) {
                                // First stream with the matching stream ID
                                VideoStream stream = null;
                                for(Object item : videostreams) {
                                    VideoStream candidate = (VideoStream) item;
                                    if(this.streamId != null && candidate.getStreamid() == this.streamId) {
                                        stream = candidate;
                                        break;
                                    }
                                }

                                if(stream != null) {
                                    String name = stream.getStreamname();
                                    if(name != null) {
                                        streamName = name;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Post title data and update UI
            this.titleData.postValue(fepuName + " - " + streamName);
            // The view model's context must be set here, or reading the string resource throws.
            this.connectingData.postValue(this.getContext().getString(com.videosoft.android.encoder.R.string.connecting_viewer));

            // Start connect runnable after delay
            this.handler.removeCallbacks(this.connectRunnable);
            this.handler.postDelayed(this.connectRunnable, 3000L);
        }
    }

    /**
     * Sends the unsubscribe, then stops local decoding and audio. It needs both ids, like
     * startViewing.
     */
    public final void stopViewing() {
        Integer currentFepuId = this.fepuId;
        if(currentFepuId != null && this.streamId != null) {

            String fepuidStr = String.valueOf(currentFepuId.intValue());
            String streamIdStr = String.valueOf(this.streamId.intValue());
            
            // Send unsubscribe command
            FEPUSubscribeToStreamMessage message = new FEPUSubscribeToStreamMessage(fepuidStr, streamIdStr);
            String jsonString = new Gson().toJson(message);
            int jsonLength = jsonString.length();
            // The message body matches a subscribe; only this message type makes it an
            // unsubscribe.
            short messageType = MessagesConstants.Companion.getSTREAM_UNSUBSCRIBE();
            byte[] header = new byte[]{
                (byte)((messageType & 0xFFFF) >>> 8 & 0xFF),
                (byte)(messageType & 0xFF)
            };
            byte[] emptyBytes = new byte[0];
            byte[] jsonBytes = jsonString.getBytes(Charset.defaultCharset());
            this.protocol.enqueueOutput(new CCSMessage(header, emptyBytes, jsonBytes, jsonLength).toByteArray());
            
            // Reset subscription state
            this.subscribedData.postValue(Boolean.FALSE);
            this.streamSubscribed = false;
            
            // Stop video and audio
            if (this.videoHelper != null) this.getVideoHelper().stop();
            // Cleared so the next parameter set, even an identical one, builds a decoder again.
            this.paramSet = null;
            
            // After the audio is released, every pending post on the handler is removed,
            // connectRunnable included.
            if(this.audioHelper != null) {
                this.audioHelper.release();
                this.audioHelper = null;
            }
            
            // Remove pending callbacks
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only when a timer exists are the timer cancelled and the flags posted; the field still holds
     * the cancelled timer.
     */
    public final void stopPtz(boolean shouldStop) {
        if(this.ptzTimer != null) {
            this.ptzTimer.cancel();
            // PTZ is shown enabled when shouldStop is false.
            this.ptzEnabledData.postValue(!shouldStop);
            this.downloadingData.postValue(Boolean.FALSE);
        }

    }

    /**
     * Runs after the server accepts the login. It rebuilds the profile from the bundled
     * viewer_config.json, merges credentials and stored settings, publishes the server list and
     * folder, then sends a query and reports the login.
     */
    @Override
    public final void authenticated(Integer permissions) {
        // Post permissions data
        if(permissions != null) {
            this.permissionsData.postValue(permissions);
        }

        ViewerClient protocol = this.protocol;
        // Credentials come from the client, which holds what connect was given.
        String username = protocol.username;
        String password = (String) protocol.password;
        Context context = this.getContext();
        
        String configContent;
        try {
            // Read asset file
            InputStream inputStream = context.getAssets().open("viewer_config.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192);
            
            try {
                // Read the entire file content
                configContent = kotlin.io.TextStreamsKt.readText(reader);
            } catch (Throwable readError) {
                kotlin.io.CloseableKt.closeFinally(reader, readError);
                throw readError;
            }
            reader.close();
        } catch (IOException exception) {
            exception.printStackTrace();
            // A read failure leaves the content null, and the checkNotNull below then throws.
            configContent = null;
        }

        // Parse JSON to viewer profile
        JSONConverterHelper jsonHelper = this.jsonHelper;
        Intrinsics.checkNotNull(configContent);
        // Replaces the whole profile, so earlier changes to it that were not saved are lost.
        this.profile = jsonHelper.convertJSONtoVSettings(configContent);
        
        PreferencesHelper preferences = this.preferences;
        // With preferences present and the first-login flag unset, each server takes the values
        // connectToServer last posted. Otherwise the stored settings are loaded.
        if(preferences != null && !this.getPreferences().getBoolValue("viewer_first_login")) {
            // First login - use default settings
            int serverCount = this.profile.getServers().size();

            for(int i = 0; i < serverCount; ++i) {
                ((VIDServer) this.profile.getServers().get(i)).setLogin(username);
                ((VIDServer) this.profile.getServers().get(i)).setPassword(password);
                ((VIDServer) this.profile.getServers().get(i)).setUsername(username);

                // These values are read back from the LiveData fields that connectToServer posts
                // to.
                String host = (String)this.host.getValue();
                if (host == null) {
                    host = "";
                }
                ((VIDServer) this.profile.getServers().get(i)).setHost(host);

                // A port that is not a number throws NumberFormatException; a missing one becomes
                // 0.
                String portValue = (String)this.port.getValue();
                ((VIDServer) this.profile.getServers().get(i)).setPort(portValue != null ? Integer.parseInt(portValue) : 0);

                Integer encryption = (Integer)this.encryption.getValue();
                ((VIDServer) this.profile.getServers().get(i)).setEncryption(encryption == null ? 0 : encryption.intValue());
            }

            this.selectedIndex.postValue(this.profile.getDefaultServer());
            this.serversLive.postValue(this.profile.getServers());

            // Add servers to local list if empty
            ArrayList servers = this.servers;
            // servers is only filled when empty, so entries already present are kept.
            if (servers.isEmpty()) {
                servers.addAll((Collection)this.profile.getServers());
            }

            // Set recording directory
            this.profile.setRecDir(this.getRecordingRoot() + "/" + this.profile.getFolderPrefix());
            this.folderData.postValue(this.profile.getRecDir());
            
            // Save server settings
            this.saveServerSettings();
            // Set after saving, so every later login takes the stored-settings branch.
            this.getPreferences().saveBoolValue("viewer_first_login", true);
        } else {
            // Logged in before or no preferences - load stored settings
            int serverCount = this.profile.getServers().size();
            
            // Set credentials for each server
            for(int i = 0; i < serverCount; ++i) {
                ((VIDServer) this.profile.getServers().get(i)).setLogin(username);
                ((VIDServer) this.profile.getServers().get(i)).setPassword(password);
            }

            // Load settings from preferences
            this.profile.setupWithSettings(this.getPreferences());
            // the server logged in to keeps the name connectToServer gave it on the profile replaced above
            if(this.profile.getDefaultServer() < this.profile.getServers().size()) {
                ((VIDServer) this.profile.getServers().get(this.profile.getDefaultServer())).setUsername(username);
                // Only when the default server index is in range is the username written and
                // saved.
                this.profile.saveSettings(this.getPreferences());
            }
            this.selectedIndex.postValue(this.profile.getDefaultServer());
            this.serversLive.postValue(this.profile.getServers());
            // Unlike the first-login branch, servers is replaced by the profile's list every time.
            this.servers.clear();
            this.servers.addAll(this.profile.getServers());
            this.profile.setRecDir(this.getRecordingRoot() + "/" + this.profile.getFolderPrefix());
            this.folderData.postValue(this.profile.getRecDir());
        }

        // Initialize communication
        protocol.sendQuery();
        // Posted after the query is sent.
        this.loginData.postValue(Boolean.TRUE);
    }

    @Override
    public final void authenticationFailed() {
        // The login result is posted before the error text, so observers see the failed state
        // together with the message.
        this.loginData.postValue(Boolean.FALSE);
        this.errorData.postValue("Authentication failed.  Check your details and try again");
    }

    @Override
    public final void isConnectedEvent(boolean isConnected) {
        this.connectedData.postValue(isConnected);
    }

    /**
     * Asks the server to cancel by the current downloadId, then removes the partial local file.
     */
    public final void cancelDownload() {
        int fepuid = this.fepuId;
        int streamid = this.streamId;
        int downloadId = this.downloadId;

        FEPUDownloadCancelRequest request = new FEPUDownloadCancelRequest(
            fepuid, streamid, downloadId
        );
        
        Gson gson = new Gson();
        String jsonString = gson.toJson(request);
        
        short messageType = MessagesConstants.Companion.getSTREAM_DOWNLOAD_CANCEL();
        byte[] header = new byte[]{
            (byte)((messageType & 0xFFFF) >>> 8 & 0xFF),
            (byte)(messageType & 0xFF)
        };
        
        int jsonLength = jsonString.length();
        byte[] emptyBytes = new byte[0];
        byte[] jsonBytes = jsonString.getBytes(Charset.defaultCharset());
        
        CCSMessage ccsMessage = new CCSMessage(
            header, emptyBytes, jsonBytes, jsonString.length()
        );
        
        byte[] messageBytes = ccsMessage.toByteArray();
        this.protocol.enqueueOutput(messageBytes);

        this.deleteDownloadFile();
    }

    public final void selectDevice(int deviceIndex) {
        // An index at or past the device count sends nothing; for example, with 3 devices, index 3
        // is ignored. Presets are still cleared either way.
        if(this.getCapabilities().getDevices().size() > deviceIndex) {

            this.deviceIndex = deviceIndex;

            ((Devices) this.getCapabilities().getDevices().get(deviceIndex)).getTitle();
            // The device's number, not its list index, is what the stream-modify message carries.
            this.cameraNumber = ((Devices) this.getCapabilities().getDevices().get(deviceIndex)).getNumber();
            
            // Send stream modify message with camera number
            String fepuidStr = String.valueOf(this.fepuId.intValue());
            String streamidStr = String.valueOf(this.streamId.intValue());
            
            // The profile is left null, so only the camera changes.
            this.protocol.sendStreamModify(fepuidStr, streamidStr, (String)null, this.cameraNumber);
        }

        // Old presets belong to the previous camera; the server sends a new list later.
        this.presetsData.postValue(CollectionsKt.emptyList());
    }

    /**
     * An index at or past the profile count sends nothing.
     */
    public final void selectProfile(int profileIndex) {
        if(this.getCapabilities().getProfiles().size() > profileIndex) {

            this.profileIndex = profileIndex;

            CodingProfile profile = this.getCapabilities().getProfiles().get(this.profileIndex);
            String profileName = profile.getName();
            // An unnamed profile takes the name "Profile" plus its number, for example "Profile
            // 2". receivedStreamInfo matches profiles by the same rule.
            if(profileName.length() == 0) {
                profileName = "Profile " + profile.getNumber();
            }

            this.profileName = profileName;
            
            // Send stream modify message with profile name
            String fepuidStr = String.valueOf(this.fepuId.intValue());
            String streamidStr = String.valueOf(this.streamId.intValue());
            
            this.protocol.sendStreamModify(fepuidStr, streamidStr, this.profileName, (Integer)null);
        }
    }

    /**
     * Saves the connection details for later use by authenticated and the settings screen, updates
     * the default server's entry if its index is in range, then connects.
     */
    public final void connectToServer(String hostname, String port, ConnectionType connectionType,
                                      String username, String password, Boolean reconnect) {
        // Post server settings data
        this.host.postValue(hostname);
        // postValue updates these fields asynchronously on the main thread.
        this.port.postValue(port);
        this.username.postValue(username);
        this.password.postValue(password);
        this.encryption.postValue(connectionType.getValue());

        // Update server settings if valid default server exists
        if(this.profile.getDefaultServer() < this.profile.getServers().size()) {
            // Update host
            ((VIDServer) this.profile.getServers().get(this.profile.getDefaultServer())).setHost(hostname);

            // Update port if valid number
            Integer intPort = StringsKt.toIntOrNull(port);
            // A port that is not a number leaves the stored port as it was.
            if(intPort != null) {
                ((VIDServer) this.profile.getServers().get(this.profile.getDefaultServer())).setPort(intPort);
            }

            // Update host again and username/login
            ((VIDServer) this.profile.getServers().get(this.profile.getDefaultServer())).setHost(hostname);
            ((VIDServer) this.profile.getServers().get(this.profile.getDefaultServer())).setUsername(username);
            ((VIDServer) this.profile.getServers().get(this.profile.getDefaultServer())).setLogin(username);

            // Only update password unless the flavor is "encoder"
            if(!"encoder".equals(this.getContext().getString(com.videosoft.android.encoder.R.string.config_flavor_mcdn))) {
                ((VIDServer) this.profile.getServers().get(this.profile.getDefaultServer())).setPassword(password);
            }

            // Update encryption type
            ((VIDServer) this.profile.getServers().get(this.profile.getDefaultServer())).setEncryption(connectionType.getValue());
        }

        // Disconnect first if requested
        if(Intrinsics.areEqual(reconnect, Boolean.TRUE)) {
            // The old connection is closed before the new connect.
            this.protocol.disconnect();
        }

        // Connect to server
        this.protocol.connect(hostname, port, connectionType, username, password, reconnect);
        
        // Reset sequence and clear GPS list
        this.pingCounter = 0;
        // Positions from the previous server are dropped; the ping counter restarts at 0.
        this.gpsList.clear();
    }

    /**
     * Reads the rate from the Opus header of each packet, rebuilds the player when the rate
     * changes, and queues the packet for the decode coroutine. An empty packet is ignored.
     */
    @Override
    public final void receivedAudioPacket(byte[] data) {
        if(data.length == 0) {
            return;
        }

        // Map the Opus configuration number to a sample rate
        int audioConfig = (data[0] & 0xFF) >> 3 & 0x1F;
        // The config number is the top five bits of the first byte, so it is always in 0 to 31.
        // For example, a first byte of 0x78 gives 15, which maps to "48000".
        String bandwidth;
        
        if(audioConfig >= 0 && audioConfig < 4) {
            bandwidth = "8000";
        } else if(4 <= audioConfig && audioConfig < 8) {
            bandwidth = "12000";
        } else if(8 <= audioConfig && audioConfig < 12) {
            bandwidth = "16000";
        } else if(12 <= audioConfig && audioConfig < 14) {
            bandwidth = "24000";
        } else if(14 <= audioConfig && audioConfig < 16) {
            bandwidth = "48000";
        } else if(16 <= audioConfig && audioConfig < 20) {
            bandwidth = "8000";
        } else if(20 <= audioConfig && audioConfig < 24) {
            bandwidth = "16000";
        } else if(24 <= audioConfig && audioConfig < 28) {
            bandwidth = "24000";
        } else if(28 <= audioConfig && audioConfig < 32) {
            bandwidth = "48000";
        } else {
            bandwidth = "";
        }

        boolean isEmpty = bandwidth.equals("");
        ConcurrentLinkedQueue queue = null;

        // Initialize or reinitialize audio helper if bandwidth changed
        if(!isEmpty && (!bandwidth.equals(this.lastAudioRate) || audioHelper == null)) {
            // Read before the old helper goes, so the new queue limits use the frame rate from the
            // last stream info.
            int frameRate = this.frameRate;
            
            // Clean up existing audio helper
            if(audioHelper != null) {
                audioHelper.release();
                audioHelper = null;
            }
            
            // Create new audio helper with frame rate
            PlaybackState newHelper = new PlaybackState();
            audioHelper = newHelper;
            newHelper.frameRate = frameRate;
            newHelper.resetting = true;
            // The limit is 60 divided by the frame rate, but never below 10. For example, 25 fps
            // gives 60 / 25 = 2, so 10 is used; 0 fps is treated as 1 and gives 60. The output
            // limit is twice that.
            newHelper.inputQueueLimit = Math.max(60 / Math.max(frameRate, 1), 10);
            newHelper.outputQueueLimit = newHelper.inputQueueLimit * 2;
            newHelper.inputQueue.clear();
            newHelper.outputQueue.clear();
            newHelper.resetting = false;

            PlaybackState player = audioHelper;
            if(player != null) {
                player.paused = false;
                // The hash check followed by equals is how a switch on strings is evaluated.
                // "12000" and "16000" match no case and get the 8000 rate.
                int hashCode = bandwidth.hashCode();
                SampleRate sampleRate;
                if(hashCode == 49739052 && bandwidth.equals("48000")) {
                    sampleRate = new SampleRate(48000);
                } else if(hashCode == 47772846 && bandwidth.equals("24000")) {
                    sampleRate = new SampleRate(24000);
                } else if(hashCode == 1715960 && bandwidth.equals("8000")) {
                    sampleRate = new SampleRate(8000);
                } else {
                    sampleRate = new SampleRate(8000);
                }
                player.sampleRate = sampleRate;
                (player.decoder = new Opus()).decoderInit(player.sampleRate, player.channels);
                try {
                    // Mono 16-bit PCM at the chosen rate. If the track can't be built, the
                    // exception is swallowed, and prepared is still set below.
                    int minBufferSize = AudioTrack.getMinBufferSize(player.sampleRate.value, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    (player.audioTrack = new AudioTrack(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build(),
                            new AudioFormat.Builder().setSampleRate(player.sampleRate.value).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build(),
                            minBufferSize, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE)).play();
                } catch (Exception exception) {
                    exception.toString();
                }
                player.prepared = true;
            }

            PlaybackState started = audioHelper;
            if(started != null) {
                // Set before both coroutines start. DecodeLoopCoroutine and PlaybackWriteCoroutine
                // share this helper on the IO dispatcher, each in its own new scope.
                started.decoding = true;
                CoroutineDispatcher dispatcher = Dispatchers.getIO();
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(dispatcher), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new DecodeLoopCoroutine(started, null));
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(dispatcher), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new PlaybackWriteCoroutine(started, null));
            }
            // Stored only after a rebuild, so later packets at the same rate skip it.
            this.lastAudioRate = bandwidth;
        }

        PlaybackState helper = audioHelper;
        // Packets are queued only while the helper is decoding, prepared and not resetting;
        // otherwise they are dropped.
        if(helper != null && (helper.decoding && helper.prepared) && !helper.resetting) {
            // Manage buffer queues to prevent memory buildup
            ConcurrentLinkedQueue inputQueue = helper.inputQueue;
            
            // Clear input queue once it grows past its limit
            ConcurrentLinkedQueue bufferToClear = 
                    inputQueue.size() > helper.inputQueueLimit ? inputQueue : null;
            // An overfull queue is emptied, not trimmed. For example, with a limit of 10 and 11
            // packets waiting, all 11 go and the new packet is the only one left.
            if(bufferToClear != null) {
                bufferToClear.clear();
            }
            
            // Clear output queue once it grows past its limit
            ConcurrentLinkedQueue outputQueue = helper.outputQueue;
            // The output queue is only emptied when it is past its limit, and nothing is added to
            // it here.
            if(outputQueue.size() > helper.outputQueueLimit) {
                queue = outputQueue;
            }
            if(queue != null) {
                queue.clear();
            }
            
            // Add new audio data to the queue
            inputQueue.add(data);
        }
    }

    @Override
    public final void receivedDeleteEvent(String msg) {
        // The message text is not used; observers only get the flag.
        this.deleteData.postValue(Boolean.TRUE);
    }

    /**
     * Handles each download ack. A non-positive id reports state 0 and stops. A total size of zero
     * or less marks the end of the transfer: the sizes are checked and a background worker starts.
     * A positive size is stored as the expected total.
     */
    @Override
    public final void receivedDownloadAckResponse(FEPUDownloadAckResponse response) {
        int downloadid = response.getDownloadid();
        if(downloadid <= 0) {
            this.downloadStateData.postValue(0);
            return;
        }

        // The all-ones 32-bit size is ignored entirely: no state, id or size is updated.
        if(response.getTotalsize() == 0xFFFFFFFFL) {
            return;
        }

        // Check if download is complete
        if(response.getTotalsize() <= 0L) {
            // For example, with 1000 bytes expected and 900 received, state 1 is posted and the
            // file is deleted.
            if(this.downloadedBytes != this.savedBytes) {
                this.downloadStateData.postValue(1);
                this.deleteDownloadFile();
            }

            this.fileOpened = false;
            this.downloadedBytes = 0L;
            // The worker starts at the end of every transfer, whether it succeeded or not.
            kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, (kotlin.jvm.functions.Function0) new BackgroundWorker(3, this));
        }

        // This also clears the cancel flag that deleteDownloadFile just set, so packets are
        // accepted again.
        this.downloadCancelled = false;
        this.downloadId = response.getDownloadid();
        if(response.getTotalsize() > 0L) {
            this.savedBytes = response.getTotalsize();
        }
        // Posted for every ack that gets this far, including a size of zero or less.
        this.downloadSizeData.postValue(response.getTotalsize());
    }

    @Override
    public final void receivedDownloadCancel() {
        // State 1 is the same value the size mismatch posts.
        this.downloadStateData.postValue(1);
    }

    /**
     * Appends each packet to the file named by filePath in the app's files directory and posts the
     * running byte count.
     */
    @Override
    public final void receivedDownloadPacket(byte[] frameData) {
        try {
            if(this.downloadCancelled) {
                return;
            }

            // Update downloaded bytes count
            this.downloadedBytes += (long) frameData.length;
            // downloadRecording normally sets filePath; a blank one gets a generated name ending
            // in "-UTC.mp4".
            if(StringsKt.isBlank(this.filePath)) {
                this.filePath = (new DateTime()).toString("") + "-UTC.mp4";
            }

            if(!this.fileOpened) {
                this.filesDir = this.getContext().getFilesDir();
                (new File(String.valueOf(this.filesDir))).mkdir();

                File newFile = new File(this.filesDir + "/" + this.filePath);

                if(!newFile.exists()) {
                    newFile.createNewFile();
                }

                // Opened in append mode, so a file that already has this name keeps its bytes and
                // the new data goes after them.
                this.fileOut = new FileOutputStream(this.filesDir + "/" + this.filePath, true);

                this.buffer = new ByteArrayOutputStream();
                this.fileOpened = true;
            }

            try {
                // The data goes through buffer, which is reset after each write so it never holds
                // more than one packet.
                buffer.write(frameData, 0, frameData.length);
                fileOut.write(buffer.toByteArray());
                buffer.reset();

                this.lastWriteTime = new DateTime();
            } catch (Exception exception) {
                exception.toString();
            }

            // The count was raised before the write, so a write that fails is still counted.
            this.downloadedBytesData.postValue(this.downloadedBytes);
            this.lastActivityTime = (new DateTime()).getMillis();
        } catch (Throwable thrown) {
            // Checked exceptions from creating or opening the file are rethrown unchanged.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Server error messages change no state here.
     */
    @Override
    public final void receivedErrorMessageHandler(int errorCode, String error_string) {

    }

    @Override
    public final void receivedEventList(List list) {
        this.eventListData.postValue(list);
    }

    /**
     * Stores new capabilities on every matching FEPU in every group. currentCapabilities is
     * replaced only when it is already set and has the same fepuid. An exception, such as a group
     * with a null FEPU list, stops the loop, but the query is still sent.
     */
    @Override
    public final void receivedFepuCapabilities(FepuCapabilitiesMessage fepuCapabilities) {
        try {
            Iterator groupIterator = this.groups.iterator();
            
            // Iterate through groups
            while (groupIterator.hasNext()) {
                FepuGroup group = (FepuGroup) groupIterator.next();
                
                // Iterate through FEPUs in the current group
                for (FepuItem fepu : group.getFepus()) {
                    // Check if FEPU ID matches
                    if (fepu.getId() == fepuCapabilities.getFepuid()) {
                        // Set capabilities for the matching FEPU
                        fepu.setCapabilities(fepuCapabilities);
                        
                        // Check if the FEPU ID matches the current capabilities
                        FepuCapabilitiesMessage stored = fepu.getCapabilities();
                        Integer currentFepuId = stored != null ? stored.getFepuid() : null;
                        Intrinsics.checkNotNull(currentFepuId);
                            
                        // The androidData flag is true for the "Android" type and for an empty
                        // type.
                        if (this.currentCapabilities != null && currentFepuId.intValue() == this.getCapabilities().getFepuid()) {
                            // Update current capabilities
                            this.currentCapabilities = fepuCapabilities;
                            
                            // Post Android/phone flag data
                            this.androidData.postValue(Intrinsics.areEqual(fepu.getFeputype(), "Android") || 
                                                    Intrinsics.areEqual(fepu.getFeputype(), ""));
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.toString();
        }
        
        // Send query after processing capabilities
        this.protocol.sendQuery();
    }

    /**
     * Replaces the groups and parses each FEPU's capabilities JSON. The value is skipped when it
     * is null, blank or the literal text "null".
     */
    @Override
    public final void receivedFepuList(List fepugroups) {
        // Clear existing groups and add the new list
        this.groups.clear();
        this.groups.addAll(fepugroups);
        
        // Process each FEPU group
        for (Object groupItem : this.groups) {
            FepuGroup group = (FepuGroup) groupItem;
            Iterator fepuIterator = group.getFepus().listIterator();
            
            // Process each FEPU in the group
            while (fepuIterator.hasNext()) {
                FepuItem fepu = (FepuItem) fepuIterator.next();
                
                // Check if JSON capabilities exist and are not blank
                String jsoncapabilities = fepu.getJsoncapabilities();
                if (jsoncapabilities != null && 
                    !StringsKt.isBlank(jsoncapabilities) && 
                    !Intrinsics.areEqual(fepu.getJsoncapabilities(), "null")) {
                    
                    // Parse JSON capabilities to set FEPU capabilities
                    Gson gson = new Gson();
                    // Gson throws on malformed JSON, and that is not caught here.
                    FepuCapabilitiesMessage capabilities = gson.fromJson(
                        fepu.getJsoncapabilities(), 
                        FepuCapabilitiesMessage.class
                    );
                    fepu.setCapabilities(capabilities);
                }
            }
        }
        
        // Post the updated group list
        this.groupsData.postValue(this.groups);
        
        // Handle pending auto-start once
        if (this.autoStart) {
            // A pending auto-start only starts viewing when live view is active.
            if (this.liveViewActive) {
                this.startViewing();
            }
            this.autoStart = false;
        }
    }

    @Override
    public final void receivedFepuPresetList(FEPUPresetResponse presetList) {

        // Presets are posted as the server sent them.
        this.presetsData.postValue(presetList.getPresets());
    }

    /**
     * Keeps one latest position per camera. An unchanged position posts nothing. A moved camera's
     * old entry is removed and the new one is appended, so the most recently moved camera is last.
     */
    @Override
    public final void receivedGPS(double latitude, double longitude, int cameraNumber) {
        // Locked on gpsData so two callbacks can't change gpsList at once.
        synchronized(this.gpsData) {
            LatLng currentLocation = new LatLng(latitude, longitude);

            // Find existing location for this camera
            Pair prevLocation = null;
            Iterator iterator = this.gpsList.iterator();
            while (iterator.hasNext()) {
                Pair candidate = (Pair) iterator.next();
                if (((Number) candidate.getFirst()).intValue() == cameraNumber) {
                    prevLocation = candidate;
                    break;
                }
            }

            // Extract previous latitude
            Double prevLatitude = null;
            if (prevLocation != null) {
                LatLng prevLatLng = (LatLng) prevLocation.getSecond();
                if (prevLatLng != null) {
                    prevLatitude = prevLatLng.latitude;
                }
            }

            // Skip update if position is the same
            if (prevLatitude != null && prevLatitude.doubleValue() == currentLocation.latitude) {
                Double prevLongitude = null;
                if (prevLocation != null) {
                    LatLng prevLatLng = (LatLng) prevLocation.getSecond();
                    if (prevLatLng != null) {
                        prevLongitude = prevLatLng.longitude;
                    }
                }

                // Both latitude and longitude must match exactly for the update to be skipped.
                if (prevLongitude != null && prevLongitude.doubleValue() == currentLocation.longitude) {
                    return;
                }
            }

            // Remove old location for this camera
            if (prevLocation != null) {
                this.gpsList.remove(prevLocation);
            }

            // Add new location
            this.gpsList.add(new Pair(Integer.valueOf(cameraNumber), currentLocation));

            // Post updated location list
            this.gpsData.postValue(new ArrayList<>(this.gpsList));
        }
    }

    @Override
    public final void receivedPermissions(int userPermissions) {

        this.permissionsData.postValue(userPermissions);
    }

    @Override
    public final void receivedPong(int value) {
        this.lastPongCounter = value;
        // Time of the latest pong.
        this.lastPongTime = System.currentTimeMillis();
    }

    @Override
    public final void receivedRecordingsList(int streamNumber, FEPURecordingsList list) {
        // Post the recordings list if it belongs to the current stream
        Integer currentStreamId = this.streamId;
        // Lists for any other stream are dropped.
        if (currentStreamId != null && streamNumber == currentStreamId) {
            this.recordingsData.postValue(list.getList());
        }
    }

    /**
     * Applies the server's description of the subscribed stream: ids, size, mode, capabilities,
     * permissions, profile, frame rate, device, PTZ and audio state. It needs groups to contain
     * the stream's group and FEPU, or currentCapabilities already set. It also needs one profile
     * matching the stream's profile name and one device matching its camera number, or a get(0)
     * call throws.
     */
    @Override
    public final void receivedStreamInfo(FepuStreamInfoMessage info) {
        // Check if camera number has changed
        int cameraNumber = info.getCameranumber();
        Integer currentCameraNumber = this.cameraNumber;
        
        // Presets are cleared only when a camera number was already known and the new one differs.
        if ((currentCameraNumber == null || cameraNumber != currentCameraNumber) && this.cameraNumber != null) {
            // Reset presets data when camera changes
            this.presetsData.postValue(CollectionsKt.emptyList());
        }

        // Update video dimensions and IDs
        this.frameWidth = info.getWidth();
        this.frameHeight = info.getHeight();
        this.fepuId = info.getFepuid();
        this.streamId = info.getStreamid();
        
        // Update profile and mode data
        this.profileName = info.getProfile();
        this.modeData.postValue(info.getMode());
        // Any mode other than "pause" counts as playing.
        this.playingData.postValue(!Intrinsics.areEqual(info.getMode(), "pause"));

        // Update codec information
        this.videoCodec = info.getVideocodec();
        info.getEncoderModel();

        // Find matching group
        FepuGroup group = null;
        Iterator groupIterator = this.groups.iterator();
        while (groupIterator.hasNext()) {
            FepuGroup candidate = (FepuGroup) groupIterator.next();
            if (this.groupId != null && candidate.getGroupid() == this.groupId) {
                group = candidate;
                break;
            }
        }

        // Process group and FEPU information
        boolean hasOpusAudio = false;
        boolean isAndroid;
        
        if (group != null) {
            FepuItem fepu = null;
            Iterator<FepuItem> fepuIterator = group.getFepus().iterator();
            while (fepuIterator.hasNext()) {
                FepuItem candidate = fepuIterator.next();
                if (this.fepuId != null && candidate.getId() == this.fepuId) {
                    fepu = candidate;
                    break;
                }
            }

            if (fepu != null) {
                FepuCapabilitiesMessage capabilities = fepu.getCapabilities();
                // The matching FEPU must carry capabilities, or this throws.
                Intrinsics.checkNotNull(capabilities);
                this.currentCapabilities = capabilities;
                
                // Post Android/phone flag data
                this.androidData.postValue(Intrinsics.areEqual(fepu.getFeputype(), "Android") || 
                                    Intrinsics.areEqual(fepu.getFeputype(), ""));

                // Check if this is an Android device
                isAndroid = Intrinsics.areEqual(fepu.getFeputype(), "Android");

                // Post the change permissions of the current stream
                Iterable videostreams = this.getCapabilities().getVideostreams();
                if (videostreams != null) {
                    ArrayList matchingStreams = new ArrayList<>();
                    for (Object item : videostreams) {
                        VideoStream stream = (VideoStream) item;
                        if (this.streamId != null && stream.getStreamid() == this.streamId) {
                            matchingStreams.add(item);
                        }
                    }

                    for (Object item : matchingStreams) {
                        VideoStream stream = (VideoStream) item;
                        Boolean camerachanges = stream.getCamerachanges();
                        // A flag the stream omits counts as allowed; the posts run once for each
                        // stream with the current id.
                        this.cameraChangeData.postValue(camerachanges != null ? camerachanges.booleanValue() : true);
                        
                        Boolean profilechanges = stream.getProfilechanges();
                        this.profileChangeData.postValue(profilechanges != null ? profilechanges.booleanValue() : true);
                        
                        Boolean playback = stream.getPlayback();
                        this.playbackChangeData.postValue(playback != null ? playback.booleanValue() : true);
                    }
                }
            } else {
                isAndroid = false;
            }
        } else {
            isAndroid = false;
        }

        // Process profile information
        Iterable profiles = this.getCapabilities().getProfiles();
        ArrayList matchingProfiles = new ArrayList<>();
        for (Object item : profiles) {
            CodingProfile profile = (CodingProfile) item;

            boolean matches;
            // A named profile matches by its name. An unnamed one matches "Profile" plus its
            // number, as selectProfile names it; for example, "Profile 3" matches profile number
            // 3.
            if (profile.getName().length() > 0) {
                String name = profile.getName();
                String currentProfileName = this.profileName;
                Intrinsics.checkNotNull(currentProfileName);
                matches = Intrinsics.areEqual(name, currentProfileName);
            } else {
                matches = Intrinsics.areEqual(this.profileName, "Profile " + profile.getNumber());
            }

            if (matches) {
                matchingProfiles.add(item);
            }
        }

        // Update profile index
        this.profileIndex = this.getCapabilities().getProfiles().indexOf(matchingProfiles.get(0));

        // Only Android FEPUs change the frame rate. Every other type gets 25.
        int fps = 25;
        
        if (isAndroid) {
            // Extract frame rate from profile for Android devices
            CodingProfile profile = (CodingProfile) matchingProfiles.get(0);
            
            try {
                // A frame rate of 0 makes the title the source. The matched text has "fps" removed
                // and is trimmed before parsing. Any failure keeps 25.
                if (profile.getFps() == 0) {
                    Pattern pattern = Pattern.compile("");
                    String title = profile.getTitle().toLowerCase(Locale.ROOT);
                    Matcher matcher = pattern.matcher(title);

                    Matcher match;
                    if (!matcher.find(0)) {
                        match = null;
                    } else {
                        match = matcher;
                    }

                    if (match != null) {
                        String fpsText = match.group();
                        fps = Integer.parseInt(StringsKt.trim(StringsKt.replace(fpsText, "fps", "", false)).toString());
                    }
                } else {
                    fps = profile.getFps();
                }
            } catch (Exception exception) {
                // Ignore exception and use default fps
            }
        }

        // Update frame rate
        this.frameRate = fps;
        
        // Update camera information
        this.cameraNumber = info.getCameranumber();
        // The camera title is not stored.
        info.getCameratitle();

        // Update waiting state based on camera number
        if (info.getCameranumber() == 0) {
            // Camera 0 puts the screen back to waiting; other numbers leave the waiting state as
            // it is.
            this.waitingData.postValue(Boolean.TRUE);
        }

        // Reset selected preset index
        this.selectedPresetIndex = -1;
        
        // Process device information
        Iterable devices = this.getCapabilities().getDevices();
        ArrayList matchingDevices = new ArrayList<>();
        for (Object item : devices) {
            Devices device = (Devices) item;
            Integer currentNumber = this.cameraNumber;
            if (currentNumber != null && device.getNumber() == currentNumber) {
                matchingDevices.add(item);
            }
        }

        // The first device whose number equals the camera number sets deviceIndex and decides PTZ.
        this.deviceIndex = this.getCapabilities().getDevices().indexOf(matchingDevices.get(0));

        // Check if PTZ is enabled
        String ptz = ((Devices) matchingDevices.get(0)).getPtz();
        // PTZ is on when the device's value is present, not blank and not "disabled".
        this.ptzEnabledData.postValue(ptz != null && !StringsKt.isBlank(ptz) && !ptz.equals("disabled"));

        // Release the audio helper when the stream carries Opus audio
        Collection audiostreams = this.getCapabilities().getAudiostreams();
        if (audiostreams != null && !audiostreams.isEmpty()) {
            List<AudioStream> audioStreamList = this.getCapabilities().getAudiostreams();
            Intrinsics.checkNotNull(audioStreamList);
            // Only the first audio stream's type is checked. The helper is released so the next
            // audio packet rebuilds it with the frameRate just set.
            if (Intrinsics.areEqual(audioStreamList.get(0).getAudiotype(), "Opus")) {
                PlaybackState helper = this.audioHelper;
                if (helper != null) {
                    helper.release();
                    this.audioHelper = null;
                }
            }
        }

        // Post audio Opus data
        Collection audiostreams2 = this.getCapabilities().getAudiostreams();
        if (audiostreams2 != null && !audiostreams2.isEmpty()) {
            List<AudioStream> audioStreamList = this.getCapabilities().getAudiostreams();
            Intrinsics.checkNotNull(audioStreamList);
            if (Intrinsics.areEqual(audioStreamList.get(0).getAudiotype(), "Opus")) {
                hasOpusAudio = true;
            }
        }
        // Posted on every call, so a stream without Opus posts false.
        this.opusAudioData.postValue(hasOpusAudio);

        // Update video codec information
        info.getVideocodec();
        // The codec is posted only for "mpeg2" or an empty codec name; other codecs post nothing.
        if (Intrinsics.areEqual(info.getVideocodec(), "mpeg2") || 
            Intrinsics.areEqual(info.getVideocodec(), "")) {
            
            // Use default format name if codec is missing
            String videocodec = info.getVideocodec();
            String codecName = videocodec == null ? "Unknown format" : videocodec;
            
            // Post codec information
            this.codecData.postValue(codecName);
        }

        // Update subscription and connection status
        this.subscribedData.postValue(Boolean.TRUE);
        // An empty text clears the connecting message that startViewing posted.
        this.connectingData.postValue("");
    }

    @Override
    public final void receivedStreamModifiedACK(String streamid) {

    }

    @Override
    public final void receivedStreamSubscribedACK(String streamid) {

        // From now on, a new parameter set is fed to the decoder as soon as it is built.
        this.streamSubscribed = true;
        // the stream's state icon (VideoViewerObserver 13): online once subscribed
        this.streamLevel = 1;
        this.streamOnline.postValue(Boolean.TRUE);
        this.subscribedData.postValue(Boolean.TRUE);
    }

    @Override
    public final void receivedStreamUnSubscribedACK(String streamid) {

        // streamSubscribed stays true; only stopViewing clears it.
        this.streamOnline.postValue(Boolean.FALSE);
        this.subscribedData.postValue(Boolean.FALSE);
    }

    /**
     * Feeds each video packet to the decoder and updates bitrate and packet rate once a second.
     * Any exception, including a packet before the first parameter set, when videoHelper is still
     * null, stops viewing and starts it again through VideoErrorCoroutine on the main thread.
     */
    @Override
    public final void receivedVideoPacket(byte[] data, int dataLength, String streamID) {
        try {
            VideoDecoder videoHelper = this.getVideoHelper();
            videoHelper.submitNal(data);
            this.lastActivityTime = (new DateTime()).getMillis();
            
            long currentTime = System.currentTimeMillis();
            // Byte count for the window; the bitrate below converts it to bits.
            this.bitCount += (float) data.length;
            ++this.packetCount;
            
            // A window closes on the first packet at least 1000 ms after it opened, so a longer
            // gap is folded into one window.
            if (currentTime - this.lastRateTime >= 1000L) {
                // Calculate and update bitrate
                this.lastRateTime = System.currentTimeMillis();
                
                // Bytes times 8 over 1024 gives kilobits. For example, 64,000 bytes in a window
                // gives 500.
                float bitrate = this.bitCount * 8.0F / 1024;
                
                if (0.0F < bitrate) {
                    this.bitrateData.postValue(Math.abs((float) Math.rint(bitrate)));
                }

                // Report the packet rate, one less above three packets
                int packets = this.packetCount;
                if (packets > 0) {
                    // For example, 26 packets report 25 and 3 packets report 3.
                    this.fpsData.postValue(packets > 3 ? packets - 1 : packets);
                }

                // Reset counters for next interval
                this.packetCount = 0;
                this.bitCount = 0.0F;
            }
        } catch (Exception exception) {
            // Handle video parsing errors
            exception.toString();
            
            // Stop video playback
            this.stopViewing();
            
            // Launch video error handler coroutine on the main thread
            CoroutineDispatcher dispatcher = Dispatchers.getIO();
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                    new VideoErrorCoroutine(this, null));
        }
    }

    /**
     * Builds a new decoder only when a parameter set differs from the last one; a byte-equal
     * repeat is ignored. It does nothing while playback is marked unsupported.
     */
    @Override
    public final void receivedVideoParamSet(byte[] data, String streamID) {
        if(this.videoPaused) {
            return;
        }

        // Check if param set is different from current one
        byte[] currentParamSet = this.paramSet;
        if(currentParamSet == null || !Arrays.equals(currentParamSet, data)) {
            this.paramSet = data;
            
            // Stop current video decoder
            if(this.videoHelper != null) {
                // The old decoder is stopped before it is replaced, so it does not keep running
                // next to the new one.
                this.getVideoHelper().stop();
            }

            // Create new video decoder
            this.videoHelper = new VideoDecoder(this);
            this.paramSetData.postValue(Boolean.TRUE);
            
            // Submit param set if stream is subscribed
            if(this.streamSubscribed) {
                VideoDecoder decoder = this.getVideoHelper();
                ArrayList cache = decoder.nalCache;
                // Leftover units are dropped so the parameter set is the first unit the new
                // decoder gets.
                if(!cache.isEmpty()) {
                    cache.clear();
                }
                decoder.submitNal(data);
            }

            // Update waiting state
            this.waitingData.postValue(Boolean.FALSE);
            
            // Reset frame rate tracking
            this.lastRateTime = System.currentTimeMillis();
        }
    }

    @Override
    public final void receivedWaitingMessage() {
        this.waitingData.postValue(Boolean.TRUE);
    }

    /**
     * Subscribes with the ids the caller gives, which may differ from fepuId and streamId.
     */
    @Override
    public final void resubscribeTo(int fepuid, int streamId) {
        String fepuidStr = String.valueOf(fepuid);
        String streamIdStr = String.valueOf(streamId);
        this.protocol.sendSubscribe(fepuidStr, streamIdStr);
    }

    /**
     * uniqueId goes with the request unchanged, null included.
     */
    public final void requestDownloadEvent(int eventId) {
        int fepuid = this.fepuId;
        String uniqueid = this.uniqueId;
        
        FEPUDownloadEventRequest request = new FEPUDownloadEventRequest(
            fepuid,
            eventId,
            uniqueid
        );
        
        Gson gson = new Gson();
        String jsonString = gson.toJson(request);
        
        short messageType = MessagesConstants.Companion.getEVENT_DOWNLOAD();
        byte[] header = new byte[]{
            (byte)((messageType & 0xFFFF) >>> 8 & 0xFF),
            (byte)(messageType & 0xFF)
        };
        
        int jsonLength = jsonString.length();
        byte[] emptyBytes = new byte[0];
        byte[] jsonBytes = jsonString.getBytes(Charset.defaultCharset());
        
        CCSMessage ccsMessage = new CCSMessage(
            header, emptyBytes, jsonBytes, jsonString.length()
        );
        
        byte[] messageBytes = ccsMessage.toByteArray();
        this.protocol.enqueueOutput(messageBytes);
    }

    /**
     * Unlike the other messages, the pong is six raw bytes with no CCSMessage wrapper.
     */
    @Override
    public final void sendPongMessage(int value) {
        // Create a byte array for the Pong message (6 bytes)
        byte[] messageBuffer = new byte[6];
        
        // Write the message type (PONG_MSG)
        short messageType = MessagesConstants.Companion.getPONG_MSG();
        System.arraycopy(new byte[]{
                (byte) ((messageType & 0xFFFF) >>> 8 & 0xFF),
                (byte) (messageType & 0xFF)
        }, 0, messageBuffer, 0, 2);
        
        // Write the value as an unsigned 16-bit number in four bytes
        long signedValue = (short) value;
        // The value is cut to 16 bits, so the top two bytes are always 0. For example, 70000
        // becomes 4464 (0x1170), sent as 00 00 11 70, and -1 becomes 00 00 FF FF.
        long unsignedValue = 0xFFFFL & signedValue;
        System.arraycopy(new byte[]{
                (byte) (unsignedValue >>> 24 & 0xFF),
                (byte) (unsignedValue >>> 16 & 0xFF),
                (byte) (unsignedValue >>> 8 & 0xFF),
                (byte) (unsignedValue & 0xFF)
        }, 0, messageBuffer, 2, 4);
        
        // Enqueue the byte array for sending
        this.protocol.enqueueOutput(messageBuffer);
    }

    /**
     * Every socket event reaches observers. Only a connected event touches the ping timer.
     */
    @Override
    public final void socketEventHandler(SocketEvents socket_event) {
        // Post socket event to LiveData
        this.socketEventData.postValue(socket_event);
        
        // (Re)start the ping timer once connected
        if (socket_event == SocketEvents.connected) {
            if (this.pingTimer != null) {
                this.pingTimer.cancel();
            }
            
            // The old timer was cancelled above, so a reconnect does not leave two pings running.
            this.pingTimer = new Timer();
            this.pingTimer.schedule(new PeriodicTask(4, this), 5000L, 5000L);
        }
    }

    /**
     * Requests one recording clip. time is "hours:minutes" added to the day in timestamp, and
     * duration is in minutes. For example, "14:30" with duration 10 asks for 14:30 to 14:40 of
     * that day. Fewer than two parts throws IndexOutOfBoundsException, and text that is not a
     * number throws NumberFormatException.
     */
    public final void downloadRecording(long timestamp, String time, int segmentNumber, int duration, String fileName) {
        // Parse time components
        List<String> timeComponents = StringsKt.split(time, new String[]{":"}, false, 0);
        // Changing the zone keeps the same instant; it only changes how the time is formatted.
        DateTime timeDate = new DateTime(timestamp).withZone(DateTimeZone.UTC);
        
        int firstComponent = Integer.parseInt(timeComponents.get(0));
        DateTime startTime = (firstComponent != 0
                ? timeDate.withMillis(timeDate.getChronology().hours().add(timeDate.getMillis(), firstComponent))
                : timeDate).plusMinutes(Integer.parseInt(timeComponents.get(1)));
        
        String timeEnd = startTime.plusMinutes(duration).toString("") + "";
        String timeStart = startTime.toString("") + "";
        
        // Generate filename with UTC timestamp
        String dateFormatted = startTime.toString("");
        // RecordingsDialogListener passes its selected position here, so position 0 gives segment
        // 1 and position 2 gives segment 3.
        int segment = segmentNumber + 1;
        // Set before the request, so receivedDownloadPacket writes to this name and doesn't
        // generate one.
        this.filePath = dateFormatted + "-UTC-" + segment + "";
        
        // Get stream IDs
        int fepuid = this.fepuId;
        int streamid = this.streamId;
        
        // Get unique ID
        String uniqueid = this.uniqueId;
        
        // Send download request
        FEPUDownloadFileMobileRequest request = new FEPUDownloadFileMobileRequest(
            fepuid, 
            streamid,
            segment, 
            timeStart, 
            timeEnd, 
            fileName, 
            uniqueid
        );
        
        // Convert request to JSON and prepare message
        Gson gson = new Gson();
        String jsonString = gson.toJson(request);
        
        short messageType = MessagesConstants.Companion.getSTREAM_DOWNLOAD();
        byte[] header = new byte[]{
            (byte)((messageType & 65535) >>> 8 & 255), 
            (byte)(messageType & 255)
        };
        
        int jsonLength = jsonString.length();
        byte[] emptyData = new byte[0];
        byte[] jsonData = jsonString.getBytes(Charset.defaultCharset());
        
        // Create and send the CCS message
        CCSMessage ccsMessage = new CCSMessage(header, emptyData, jsonData, jsonString.length());
        byte[] messageBytes = ccsMessage.toByteArray();
        this.protocol.enqueueOutput(messageBytes);
    }

    // Keeps the server picked on the settings page as the default and stores the list.
    public final void reload() {
        Integer selected = (Integer) this.selectedIndex.getValue();
        if (selected != null) {
            // A null selection keeps the profile's default server.
            this.profile.setDefaultServer(selected);
        }
        this.saveServerSettings();
    }

    public final void clearSelection() {
        // Both selection lists are emptied together.
        this.selectedGroups.clear();
        this.selectedStreams.clear();
    }

    public final void onConnectionLost() {
        // Reported to observers like a socket event, but the ping timer is left as it is.
        this.socketEventData.postValue(SocketEvents.connection_failed);
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Null until receivedStreamInfo or a matching capabilities update sets it.
     */
    public final FepuCapabilitiesMessage getCapabilities() {
        return this.currentCapabilities;
    }

    /**
     * Uses the same group and FEPU lookup as startViewing, and returns an empty name when either
     * is not found.
     */
    public final String getSelectedFepuName() {
        // Find the group with matching ID
        FepuGroup group = null;
        Iterator groupIterator = this.groups.iterator();
        while(groupIterator.hasNext()) {
            FepuGroup candidate = (FepuGroup) groupIterator.next();
            if(this.groupId != null && candidate.getGroupid() == this.groupId) {
                group = candidate;
                break;
            }
        }
        
        String name;
        
        if(group != null) {
            Iterable<FepuItem> fepus = group.getFepus();
            
            if(fepus != null) {
                // Find the FEPU with matching ID within the group
                FepuItem fepu = null;
                for(FepuItem candidate : fepus) {
                    if(this.fepuId != null && candidate.getId() == this.fepuId) {
                        fepu = candidate;
                        break;
                    }
                }
                
                if(fepu != null) {
                    String fepuName = fepu.getName();
                    name = fepuName != null ? fepuName : "";
                } else {
                    name = "";
                }
            } else {
                name = "";
            }
        } else {
            name = "";
        }
        
        // Replace what the sanitizer pattern matches with '_'
        return this.nameSanitizer.toPattern().matcher(name).replaceAll("_");
    }

    public final PreferencesHelper getPreferences() {
        return this.preferences;
    }

    /**
     * Returns the titles in profile order. It needs the current capabilities to be set.
     */
    public final ArrayList<String> getProfileTitles() {
        Iterable<CodingProfile> profiles = this.getCapabilities().getProfiles();
        ArrayList<String> titles = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(profiles, 10));
        
        for(CodingProfile profile : profiles) {
            profile.getName().length();
            titles.add(profile.getTitle());
        }

        return titles;
    }

    /**
     * Storage location "ExternalSDCard" uses the helper's SD card directory; any other value uses
     * the platform's public external storage directory.
     */
    public final String getRecordingRoot() {
        String root;

        // Set path based on storage location preference
        if(Intrinsics.areEqual(this.profile.getStorageLocation(), "ExternalSDCard")) {
            // Use external SD card path
            root = CompatHelper.getExternalStorageDir(this.getContext());
        } else {
            // Use regular external storage path
            root = Environment.getExternalStoragePublicDirectory("").toString();
        }

        return root;
    }

    /** True once the first decoded frame is rendered (DrainOutputCoroutine). */
    public final MutableLiveData firstFrameData = new MutableLiveData<>();
    /**
     * startViewing does not reset it; the subscribe ack posts true and the unsubscribe ack posts
     * false.
     */
    public final MutableLiveData streamOnline = new MutableLiveData<>();
    public final MutableLiveData streamUnavailable = new MutableLiveData<>();
    /**
     * Set to 1 by the subscribe ack.
     */
    public Integer streamLevel;
    public int fpsLimit;

    /**
     * Same test as getHasCapabilities.
     */
    public final boolean isReady() {
        return getHasCapabilities();
    }

    public final PlaybackState getPlaybackState() {
        return audioHelper;
    }

    /**
     * This is codecData, which receivedStreamInfo posts only for an mpeg2 or empty codec.
     */
    public final MutableLiveData getStreamDetail() {
        return codecData;
    }

    /**
     * Starts as an empty list and is cleared when the camera changes.
     */
    public final MutableLiveData<List<com.videosoft.android.viewer.model.FEPUPreset>> getPresets() {
        return presetsData;
    }

    /**
     * -1 when no preset is chosen.
     */
    public final int getSelectedPreset() {
        return selectedPresetIndex;
    }

    /** An unsupported codec: later parameter sets build no player. */
    public final void markUnsupported() {
        // startViewing clears this again, so parameter sets are handled after the next start.
        videoPaused = true;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable leaves unchanged. The
        // return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
