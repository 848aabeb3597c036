/*
 * Drives the encoder's record screen under Robolectric to check two things. First, the recordings
 * settings (folder prefix and the record-audio switch) are saved and used by the next recording.
 * Second, a file made with the record button is listed by the server and a viewer can download it
 * byte for byte. recording scans the shared MediaFiles lists for a finished file, record clicks
 * the record button on either side of that scan, and received waits for a viewer message and
 * parses its JSON. activity, viewer, port and waitFor are not declared here, so they come from
 * RecordScreenTest.
 */
package com.videosoft.android.encoder.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Encoders.M;
import static testing.Encoders.current;

import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.videosoft.android.combined.model.PreferencesHelper;
import com.videosoft.android.encoder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import testing.Devices;
import testing.Devices.MediaFiles;
import testing.Encoders.Recording;
import testing.Encoders.StreamViewer;
import testing.RecordScreenTest;

/** Recording settings and the recordings the encoder lists and sends through the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Devices.FlaggedCodec.class, Devices.Mp4Muxer.class})
public class EncoderRecordingsTest extends RecordScreenTest {
    /** Index of a written recording named yyyyMMdd-HHmmss-UTC-1.mp4 in the given folder, or -1. */
    private static int recording(String folder) {
        // Holds the lock of MediaFiles.files for the whole scan, so index i stays valid for both
        // files and the folders entry read at the same position.
        synchronized (MediaFiles.files) {
            for (int i = 0; i < MediaFiles.files.size(); i++) {
                File file = MediaFiles.files.get(i);
                // A file counts only if it is non-empty and its name is eight digits, a dash, six
                // digits and -UTC-1.mp4, so a file not yet written to is not taken as finished; a
                // null folder matches any folder.
                if (file.getName().matches("\\d{8}-\\d{6}-UTC-1\\.mp4") && file.length() > 0
                        && (folder == null || folder.equals(MediaFiles.folders.get(i)))) {
                    return i;
                }
            }
        }
        // Returning -1 lets callers poll with recording(folder) >= 0.
        return -1;
    }

    /** Records through the record button until a file is written, then stops; returns the file. */
    private File record(String folder) throws Exception {
        // The first click starts recording; waitFor polls until a matching non-empty file exists,
        // and the folders seen are printed if it times out.
        activity.findViewById(R.id.iv_record).performClick();
        assertTrue(MediaFiles.folders.toString(), waitFor(() -> recording(folder) >= 0));
        // The second click stops recording; idling the main looper runs whatever the stop queued
        // there, and the sleep gives the writer time before the file is looked up again.
        activity.findViewById(R.id.iv_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        return MediaFiles.files.get(recording(folder));
    }

    @Test(timeout = 120000)
    public void appliedFolderAndAudioSwitchAreSavedAndNextRecordingLandsInFolder() throws Exception {
        // Waits until the record fragment reports ready, so the settings button and the screens
        // behind it exist.
        assertTrue(waitFor(() -> ((EncoderVideoRecordFragment) current(activity)).isReady()));
        activity.findViewById(R.id.iv_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View recordings = current(activity).requireView().findViewById(R.id.section_recordings);
        ((CompoundButton) recordings.findViewById(R.id.field_sw)).setChecked(true);
        // Turning the recordings row on and clicking its top section opens the recordings screen
        // that holds the folder and audio fields.
        recordings.findViewById(R.id.top_section).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View settings = current(activity).requireView();
        ((EditText) settings.findViewById(R.id.et_folder_prefix)).setText("my clips");
        CompoundButton audio = settings.findViewById(R.id.sw_record_audio);
        // Record audio starts on, so one click turns it off.
        assertTrue(audio.isChecked());
        audio.performClick();
        // Apply saves both fields; the saved JSON must show the space in my clips turned into an
        // underscore under the Movies/ prefix, and recordAudio false.
        settings.findViewById(R.id.btn_apply_folder).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String saved = new PreferencesHelper(activity).getEncoderSettings();
        assertTrue(saved, saved.contains("\"folderPrefix\":\"Movies/my_clips\""));
        assertTrue(saved, saved.contains("\"recordAudio\":false"));
        // Leaves the recordings screen, then the settings, and waits for the record fragment and
        // its record button before recording.
        settings.findViewById(R.id.ic_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(waitFor(() -> current(activity) instanceof EncoderVideoRecordFragment && activity.findViewById(R.id.iv_record) != null));
        assertFalse(activity.viewModel.settings.getRecordAudio());
        // A file recorded into the configured folder must have no audio track, because record
        // audio was turned off.
        assertEquals(0, new Recording(record("Movies/my_clips")).audioTracks);
    }

    /** The JSON of the index-th message of a type the viewer receives; a RECORDS_LIST holds gzip JSON from payload[12]. */
    private JsonObject received(short type, int index) throws Exception {
        // Waits until at least index+1 messages of the type have arrived, then reads the list
        // again to take that one.
        assertTrue(waitFor(() -> viewer.bodies(type, -1).size() > index));
        byte[] body = viewer.bodies(type, -1).get(index);
        if (type == M.getRECORDS_LIST()) {
            // The first 12 bytes of a records list are skipped before gunzipping, e.g. a 112-byte
            // body gives 100 bytes of gzip data.
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(body, 12, body.length - 12));
            return JsonParser.parseString(new String(gzip.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // Any other type is plain UTF-8 JSON.
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test(timeout = 120000)
    public void viewerListsAndDownloadsTheEncodersRecording() throws Exception {
        // Recordings are enabled on the view model's settings directly rather than through the
        // screens.
        activity.viewModel.settings.setEnableRecordings(true);
        File file = record(null);
        byte[] bytes = Files.readAllBytes(file.toPath());

        viewer = new StreamViewer(port);
        // The query spans a wide time window, so the file just written falls inside it.
        viewer.send(M.getQUERY_RECORDS(), "{\"fepuid\":1,\"streamid\":1,\"requestid\":1,\"recordtype\":1,"
                + "\"startdatetime\":\"2020-01-01T00:00:00.000Z\",\"enddatetime\":\"2100-01-01T00:00:00.000Z\",\"cameranumber\":0}");
        JsonArray list = received(M.getRECORDS_LIST(), 0).getAsJsonArray("list");
        JsonObject listed = null;
        // Scans the whole list and keeps the last entry whose filename equals the recorded file's
        // name.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAsJsonObject().get("filename").getAsString().equals(file.getName())) {
                listed = list.get(i).getAsJsonObject();
            }
        }
        assertNotNull(list.toString(), listed);
        // The listed size must equal the file's byte count and the camera number must be 1.
        assertEquals(bytes.length, listed.get("filesize").getAsLong());
        assertEquals(1, listed.get("cameranumber").getAsInt());

        // Asks the server to download the listed file by its name.
        viewer.send(M.getSTREAM_DOWNLOAD(), "{\"fepuid\":1,\"streamid\":1,\"segment\":1,\"starttime\":\"\","
                + "\"endtime\":\"\",\"filename\":\"" + file.getName() + "\",\"clientid\":\"viewer\"}");
        JsonObject ack = received(M.getSTREAM_DOWNLOAD_ACK(), 0);
        // The first acknowledgement must carry a positive download id and the full size; a second
        // acknowledgement with total size 0 must follow.
        assertTrue(ack.toString(), ack.get("downloadid").getAsInt() > 0);
        assertEquals(bytes.length, ack.get("totalsize").getAsLong());
        assertEquals(0, received(M.getSTREAM_DOWNLOAD_ACK(), 1).get("totalsize").getAsLong());
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The first 42 bytes of each download packet are skipped and the rest is appended in
        // arrival order, e.g. a 1042-byte packet adds 1000 bytes of file.
        for (byte[] packet : viewer.bodies(M.getSTREAM_DOWNLOAD_PACKET(), -1)) {
            data.write(packet, 42, packet.length - 42);
        }
        // The reassembled bytes must equal the recorded file exactly.
        assertArrayEquals(bytes, data.toByteArray());
    }
}
