/*
 * Decodes binary packets from a viewer connection and forwards their contents to a ViewerEvents
 * callback. handlePacket reads a seven-byte header of frame number, stream id, session id and
 * payload type. It then forwards audio bodies, routes GPS payloads to the text or binary decoder,
 * and holds back video until an I-frame sets started. Separate handlers decode the login reply as
 * JSON, the event list as CRLF-separated pipe-delimited lines, and the recordings list as
 * gzip-compressed JSON. The listener field holds either the callback or a
 * TextDirectionHeuristicCompat used by accepts, depending on the constructor.
 */
package viewer.events;

import com.google.gson.Gson;
import com.videosoft.android.combined.model.FEPURecordingsList;
import com.videosoft.android.combined.model.GPSMessage;
import com.videosoft.android.viewer.model.FepuEvent;
import com.videosoft.android.viewer.model.FepuEventStatus;
import com.videosoft.android.viewer.model.FepuEventType;
import com.videosoft.android.viewer.model.ViewerEvents;
import com.videosoft.android.viewer.model.fepuResponse.LoginResponse;

import app.encoder.connection.PayloadType;
import app.playback.ItemComparator;
import app.util.CompatHelper;

import kotlin.collections.CollectionsKt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.joda.time.DateTime;

public final class FrameDispatcher {
    /**
     * Latch set by handlePacket when an I-frame arrives; no method here clears it.
     */
    public boolean started;
    /**
     * Either a ViewerEvents callback or a TextDirectionHeuristicCompat, depending on the
     * constructor; each method casts it to the type it needs.
     */
    public final Object listener;

    public boolean isStarted() {
        return this.started;
    }

    /**
     * Tests whether the text from offset to the end reads right-to-left under the stored
     * heuristic, and returns started when no heuristic is held. offset must lie in 0 to length
     * inclusive, else IllegalArgumentException is thrown; offset equal to length checks an empty
     * span.
     */
    public boolean accepts(CharSequence input, int offset) {
        if (input == null || offset < 0 || input.length() - offset < 0) {
            throw new IllegalArgumentException();
        }
        if (this.listener == null) {
            return isStarted();
        }
        // 0 means true, 1 means false, anything else falls back to the default
        int located = ((androidx.core.text.TextDirectionHeuristicCompat)this.listener).isRtl(input, offset, input.length() - offset) ? 0 : 1;
        if (located == 0) {
            return true;
        }
        if (located == 1) {
            return false;
        }
        return isStarted();
    }

    /**
     * Decodes the payload as UTF-8 JSON into LoginResponse, reporting the granted permissions on a
     * true status and authenticationFailed on false. For an empty payload Gson returns null, so
     * the status call throws, and the catch below reports that as a failure too.
     */
    public void handleLogin(byte[] payload) {
        ViewerEvents handler = (ViewerEvents)this.listener;
        String jsonText = new String(payload, kotlin.text.Charsets.UTF_8);
        try {
            LoginResponse loginResponse = new Gson().fromJson(jsonText, LoginResponse.class);
            if (loginResponse.getStatus()) {
                handler.authenticated(loginResponse.getPermissions());
            } else {
                handler.authenticationFailed();
            }
        } catch (Exception ignored) {
            ignored.toString();
            handler.authenticationFailed();
        }
    }

    /**
     * Skips a four-byte header, splits the rest into CRLF lines and each non-blank line into
     * pipe-separated fields, building one FepuEvent per line. Fields 0 to 11 are required: a
     * shorter line throws IndexOutOfBoundsException, and a non-numeric type, time or status field
     * throws NumberFormatException, which reaches the caller. payloadSize must be at least 4.
     */
    public void handleEventList(byte[] payload, int payloadSize) {
        int headerOffset = 4;
        byte[] body = new byte[payloadSize - headerOffset];
        System.arraycopy(payload, headerOffset, body, 0, body.length);
        String text = new String(body, Charset.forName("UTF-8"));
        ArrayList<FepuEvent> events = new ArrayList<>();
        ArrayList<FepuEvent> result = new ArrayList<>();
        List<String> entries = kotlin.text.StringsKt.split(text, new String[]{"\r\n"}, false, 0);
        for (String entry : entries) {
            if (!kotlin.text.StringsKt.isBlank(entry)) {
                List<String> tokens = kotlin.text.StringsKt.split(entry, new String[]{"|"}, false, 0);
                FepuEvent event = new FepuEvent();
                event.setId(CompatHelper.nullToDash(tokens.get(0)));
                // Field 1 is the type code; values 1 to 6 map to named types, and any other value
                // maps to Unknown.
                switch (Integer.parseInt(tokens.get(1))) {
                    case 1:
                        event.setType(FepuEventType.Alarm);
                        break;
                    case 2:
                        event.setType(FepuEventType.VMD);
                        break;
                    case 3:
                        event.setType(FepuEventType.System);
                        break;
                    case 4:
                        event.setType(FepuEventType.Network);
                        break;
                    case 5:
                        event.setType(FepuEventType.Onvif);
                        break;
                    case 6:
                        event.setType(FepuEventType.Bookmark);
                        break;
                    default:
                        event.setType(FepuEventType.Unknown);
                        break;
                }
                // Field 2 holds seconds since the Unix epoch, scaled to milliseconds for DateTime;
                // e.g. 1700000000 becomes 1700000000000.
                event.setTime(new DateTime(Long.parseLong(tokens.get(2)) * 1000));
                event.setEvent(CompatHelper.nullToDash(tokens.get(3)));
                // Field 4 is the status code; 0, 1 and 2 map to named states, and any other value
                // maps to Unknown.
                switch (Integer.parseInt(tokens.get(4))) {
                    case 0:
                        event.setStatus(FepuEventStatus.Pending);
                        break;
                    case 1:
                        event.setStatus(FepuEventStatus.New);
                        break;
                    case 2:
                        event.setStatus(FepuEventStatus.Complete);
                        break;
                    default:
                        event.setStatus(FepuEventStatus.Unknown);
                        break;
                }
                event.setDst(CompatHelper.nullToDash(tokens.get(5)));
                event.setDuration(CompatHelper.nullToDash(tokens.get(6)));
                event.setPreAlarm(CompatHelper.nullToDash(tokens.get(7)));
                event.setInput(CompatHelper.nullToDash(tokens.get(8)));
                event.setCamera(CompatHelper.nullToDash(tokens.get(9)));
                event.setAlarmData(CompatHelper.nullToDash(tokens.get(10)));
                event.setSource(CompatHelper.nullToDash(tokens.get(11)));
                // Fields 12 to 14 are optional: ONVIF is "True" only when field 12 is exactly "1",
                // and a missing thumbnail or record field becomes "-".
                String onvifFlag = (String) CollectionsKt.getOrNull(tokens, 12);
                event.setOnvif(kotlin.jvm.internal.Intrinsics.areEqual(onvifFlag, "1") ? "True" : "False");
                event.setThumbnail(tokens.size() > 13 ? CompatHelper.nullToDash(tokens.get(13)) : "-");
                event.setGotRecord(tokens.size() > 14 ? CompatHelper.nullToDash(tokens.get(14)) : "-");
                events.add(event);
            }
        }
        // Sorted with ItemComparator variant 0 before delivery; lists of zero or one event skip
        // sorting.
        if (events.size() > 1) {
            ItemComparator comparator = new ItemComparator(0);
            if (events.size() > 1) {
                Collections.sort(events, comparator);
            }
        }
        // The callback receives this copy of the sorted events; a body with no non-blank lines
        // still delivers an empty list.
        result.addAll(events);
        ((ViewerEvents)this.listener).receivedEventList(result);
    }

    /**
     * Skips the seven-byte packet header and parses the rest as a UTF-8 JSON GPSMessage; a
     * malformed or empty body throws, and handlePacket swallows it.
     */
    public void handleGpsText(int streamId, int payloadSize, byte[] payload) {
        int headerOffset = 7;
        byte[] body = new byte[payloadSize - headerOffset];
        System.arraycopy(payload, headerOffset, body, 0, body.length);
        String jsonText = new String(body, kotlin.text.Charsets.UTF_8);
        GPSMessage gps = new Gson().fromJson(jsonText, GPSMessage.class);
        double latitude = gps.getLatitude();
        double longitude = gps.getLongitude();
        ((ViewerEvents)this.listener).receivedGPS(latitude, longitude, streamId);
    }

    /**
     * Latitude and longitude come from four bytes each, at offsets 11 to 14 and 15 to 18, so the
     * payload must hold at least 19 bytes.
     */
    public void handleGpsBinary(byte[] payload, int streamId) {
        double latitude = CompatHelper.bytesToDouble(payload[11], payload[12], payload[13], payload[14]);
        double longitude = CompatHelper.bytesToDouble(payload[15], payload[16], payload[17], payload[18]);
        ((ViewerEvents)this.listener).receivedGPS(latitude, longitude, streamId);
    }

    /**
     * Reads a twelve-byte header in which bytes 8 and 9 form a big-endian request number, then
     * gunzips the body and parses it as FEPURecordingsList JSON. A body that is not valid gzip
     * throws IOException to the caller.
     */
    public void handleRecordingList(byte[] payload, int payloadSize) throws IOException {
        byte leading = payload[6];
        byte status = payload[7];
        byte requestHigh = payload[8];
        byte requestLow = payload[9];
        byte padding = payload[10];
        byte reserved = payload[11];
        int headerSize = 12;
        byte[] body = new byte[payloadSize - headerSize];
        System.arraycopy(payload, headerSize, body, 0, body.length);
        // Each byte is made unsigned before combining; e.g. 0x01 and 0xF4 (read as -12) give 1 <<
        // 8 | 244 = 500. The later & 65535 restores the 0 to 65535 range after the cast to short.
        short request = (short)((requestHigh < 0 ? requestHigh + 256 : requestHigh) << 8 | (requestLow < 0 ? requestLow + 256 : requestLow));
        // the body after the header is gzip-compressed JSON
        ByteArrayInputStream bais = new ByteArrayInputStream(body);
        GZIPInputStream gzip = new GZIPInputStream(bais);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        try {
            // Copies until read signals end of stream by returning -1.
            while ((count = gzip.read(buffer)) > 0) {
                outStream.write(buffer, 0, count);
            }
        } finally {
            // closed on a corrupt body too, which releases the inflater
            gzip.close();
        }
        outStream.close();
        byte[] decompressed = outStream.toByteArray();
        String listJson = new String(decompressed, kotlin.text.Charsets.UTF_8);
        FEPURecordingsList fileList = new Gson().fromJson(listJson, FEPURecordingsList.class);
        ViewerEvents handler = (ViewerEvents)this.listener;
        // An empty decompressed body makes Gson return null, which this check turns into a
        // NullPointerException instead of delivering null.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(fileList, "fileList");
        handler.receivedRecordingsList(request & 65535, fileList);
    }

    /**
     * Bytes 0 to 1 and 2 to 3 are read as unsigned 16-bit frame number and stream id, and byte 6
     * is read as the payload type, compared against PayloadType ordinals. The body starts at byte
     * 7. Every Exception and OutOfMemoryError is caught and dropped, so a bad packet produces no
     * callback.
     */
    public void handlePacket(byte[] payload, int payloadSize) {
        int frameNumber = CompatHelper.bytesToShort(payload[0], payload[1]) & 65535;
        int streamId = CompatHelper.bytesToShort(payload[2], payload[3]) & 65535;
        short sessionId = CompatHelper.bytesToShort(payload[4], payload[5]);
        int payloadType = CompatHelper.unsignedByte(payload[6]);
        ViewerEvents handler = (ViewerEvents)this.listener;
        try {
            PayloadType videoKey = PayloadType.IFRAME;
            int videoKeyType = videoKey.ordinal();
            PayloadType videoType = PayloadType.PFRAME;
            // Non-video types: audio bodies are forwarded, GPS goes to the text or binary parser,
            // and any other type is ignored.
            if (payloadType != videoKeyType && payloadType != videoType.ordinal()) {
                if (payloadType == PayloadType.AUDIO.ordinal()) {
                    byte[] audioData = new byte[payloadSize - 7];
                    System.arraycopy(payload, 7, audioData, 0, audioData.length);
                    handler.receivedAudioPacket(audioData);
                    return;
                }
                if (payloadType == PayloadType.GPS.ordinal()) {
                    // Both GPS handlers receive the frame-number field as their stream id
                    // argument.
                    handleGpsText(frameNumber, payloadSize, payload);
                    return;
                }
                if (payloadType == PayloadType.GPSBINARY.ordinal()) {
                    handleGpsBinary(payload, frameNumber);
                }
                return;
            }
            // P-frames are dropped until the first I-frame has arrived
            if (payloadType == videoKey.ordinal()) {
                this.started = true;
            } else if (!this.started) {
                return;
            }
            byte[] video = new byte[payloadSize - 7];
            System.arraycopy(payload, 7, video, 0, video.length);
            // The stream id is delivered as its decimal string, e.g. 3 becomes "3".
            handler.receivedVideoPacket(video, video.length, String.valueOf(streamId));
            return;
        } catch (OutOfMemoryError memError) {
            memError.toString();
            return;
        } catch (Exception ex) {
            ex.toString();
            return;
        }
    }

    /**
     * Sets both fields directly; the presets use it with a heuristic or null in listener.
     */
    public FrameDispatcher(Object listener, boolean started) {
        this.listener = listener;
        this.started = started;
    }

    /**
     * started keeps its default false, so video is held back until the first I-frame.
     */
    public FrameDispatcher(ViewerEvents callback) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "callback");
        this.listener = callback;
    }
}
