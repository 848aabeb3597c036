/*
 * Exercises the encoder's record screen with a fake codec, muxer, capture session and camera
 * images. It checks the MP4 written by the record button, the snapshot file, a profile change
 * requested through the server, and the stream and capability report that a subscribed viewer
 * receives. activity, viewer, port and waitFor come from RecordScreenTest. MediaFiles collects
 * written files and Mp4Muxer counts key frames, and each test reads these shared records after
 * driving the UI.
 */
package com.videosoft.android.encoder.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Encoders.M;
import static testing.Encoders.current;

import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.videosoft.android.encoder.R;

import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.List;

import testing.Devices;
import testing.Devices.MediaFiles;
import testing.Devices.Mp4Muxer;
import testing.Encoders;
import testing.Encoders.Recording;
import testing.Encoders.StreamViewer;
import testing.RecordScreenTest;

/** The record screen's live stream and capability report as a viewer of the stand-in server receives it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Devices.FlaggedCodec.class, Devices.Mp4Muxer.class, Devices.CaptureSession.class, Devices.CameraImage.class})
public class EncoderStreamTest extends RecordScreenTest {
    @Test(timeout = 120000)
    public void recordButtonWritesMp4NamedByTimeAndCameraThatPlaysWithItsAudio() throws Exception {
        // Opens settings to turn recordings on; back returns to the record screen, which is
        // awaited before the record button is used.
        activity.findViewById(R.id.iv_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CompoundButton) current(activity).requireView().findViewById(R.id.section_recordings).findViewById(R.id.field_sw)).setChecked(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(waitFor(() -> current(activity) instanceof EncoderVideoRecordFragment && activity.findViewById(R.id.iv_record) != null));
        // The key-frame counter is a static shared across tests, so it is reset before recording.
        Mp4Muxer.keyFrames.set(0);
        activity.findViewById(R.id.iv_record).performClick();
        // Two key frames: a file is cut at the configured size, not at each key frame.
        assertTrue(waitFor(() -> Mp4Muxer.keyFrames.get() >= 2));
        // The second click stops recording; idling runs the stop queued on the main looper.
        activity.findViewById(R.id.iv_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one file must exist even though two key frames passed.
        assertEquals(MediaFiles.files.toString(), 1, MediaFiles.files.size());
        assertTrue(MediaFiles.written("\\d{8}-\\d{6}-UTC-1\\.mp4"));
        Recording recording = new Recording(MediaFiles.files.get(0));
        // The file must have one SPS and one PPS, at least two key frames, a decodable picture for
        // every frame, and pictures 1280 pixels wide.
        assertEquals(1, recording.sps);
        assertEquals(1, recording.pps);
        assertTrue(recording.keyFrames >= 2);
        assertEquals(recording.frames, recording.pictures.size());
        assertEquals(1280, recording.pictures.get(0).getCroppedWidth());
        assertEquals(1, recording.audioTracks); // record-audio is on
    }

    @Test(timeout = 120000)
    public void snapshotWritesImageFileNamedByEncoderId() throws Exception {
        // Waits for the first frame so the snapshot has a picture to save.
        waitFor(() -> activity.viewModel.firstFrameLive.getValue() != null);
        activity.findViewById(R.id.iv_snapshot).performClick();
        // named by the encoder id the login gave
        assertTrue(MediaFiles.files.toString(), waitFor(() -> MediaFiles.written("EncoderStreamTest-\\d{8}-\\d{6}\\.jpg")));
    }

    @Test(timeout = 120000)
    public void streamModifyProfileRestartsStreamWithNewSize() throws Exception {
        viewer = new StreamViewer(port).subscribe();
        // Waits for frames after a STREAM_INFO of width 1280, asks for Profile 3, then waits for
        // frames after a STREAM_INFO of width 320.
        assertTrue(waitFor(() -> viewer.framesAfterInfo("\"width\":1280") >= 1));
        viewer.send(M.getSTREAM_MODIFY(), "{\"fepuid\":1,\"videostream\":[{\"streamid\":1,\"profile\":\"Profile 3\"}]}");
        assertTrue(waitFor(() -> viewer.framesAfterInfo("\"width\":320") >= 2));
        // The record screen's profile label must follow the change.
        assertEquals("Profile 3", ((TextView) activity.findViewById(R.id.tv_profile)).getText().toString());
        // frames already in flight at the switch come first: wait for the new key frame to be decoded
        waitFor(() -> viewer.decoded().stream().anyMatch(picture -> picture.getCroppedWidth() == 320));
        // The last decoded picture must be 320x240.
        List<Picture> pictures = viewer.decoded();
        assertEquals(320, pictures.get(pictures.size() - 1).getCroppedWidth());
        assertEquals(240, pictures.get(pictures.size() - 1).getCroppedHeight());
    }

    @Test(timeout = 120000)
    public void viewerReceivesDecodableStream() throws Exception {
        viewer = new StreamViewer(port).subscribe();
        // the camera's own path: frames through the app's ImageReader only
        Encoders.openCamera(activity);
        assertTrue(Encoders.waitFor(Devices::cameraFrame, () -> viewer.bodies(M.getSTREAM_DATA(), 1).size() >= 2));
        assertTrue(Devices.cameraFrame(0));
        // Stream info, parameter sets and data messages must all have arrived, and at least three
        // pictures must decode at 1280x720.
        assertTrue(viewer.bodies(M.getSTREAM_INFO(), -1).size() >= 1);
        assertTrue(viewer.bodies(M.getSTREAM_PARAM_SET(), -1).size() >= 1);
        assertTrue(viewer.bodies(M.getSTREAM_DATA(), 0).size() >= 1);
        List<Picture> pictures = viewer.decoded();
        assertTrue(pictures.size() >= 3);
        assertEquals(1280, pictures.get(0).getCroppedWidth());
        assertEquals(720, pictures.get(0).getCroppedHeight());

        // The capability report lists each source under its own title.
        viewer.send(M.getCLIENT_CCS_FEPU_QUERY(), "");
        // Waits for a report to the empty query and reads the latest one.
        assertTrue(waitFor(() -> !viewer.bodies(M.getCLIENT_CCS_FEPU_REPORT(), -1).isEmpty()));
        List<byte[]> reports = viewer.bodies(M.getCLIENT_CCS_FEPU_REPORT(), -1);
        String report = new String(reports.get(reports.size() - 1), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("Screen share"));
        // split with limit -1 keeps trailing empty parts, so the part count minus one is the
        // number of matches, e.g. a report containing USB camera once splits into 2 parts, giving
        // 1.
        assertEquals(report, 1, report.split("USB camera", -1).length - 1);
    }
}
