/*
 * Tests record-screen controls on top of RecordScreenTest, which supplies the activity, port,
 * viewer and waitFor used here. devices() replaces the microphone with a paced 440 Hz sine, so
 * audio packets carry real sound that the test can decode with Opus and measure. The camera tests
 * open the camera through Encoders.openCamera and wait for a capture session. They then check that
 * UI actions or posted focus modes end up in the capture request builder. Switching cameras is
 * checked both in the stream info the viewer receives and in the on-screen label.
 */
package com.videosoft.android.encoder.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Encoders.M;

import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.widget.TextView;

import com.theeasiestway.opus.Constants;
import com.theeasiestway.opus.Opus;
import com.videosoft.android.encoder.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.camera.Camera2Preview;
import app.camera.CameraId;
import app.camera.FocusMode;
import testing.Devices;
import testing.Encoders;
import testing.Encoders.StreamViewer;
import testing.RecordScreenTest;

/** The record screen's other controls: live audio, camera switch, torch, focus. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Devices.FlaggedCodec.class, Devices.CaptureSession.class})
public class EncoderControlsTest extends RecordScreenTest {
    @Override
    protected void devices() {
        // The microphone hears a 440 Hz tone, in real time.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter lives across reads, so the sine keeps its phase from one buffer
            // to the next.
            private long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes 16-bit little-endian samples two bytes at a time; with an odd size, the
                // last byte is left untouched.
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    // At 48000 samples a second, one 440 Hz period lasts about 109 samples; the
                    // amplitude of 8000 stays well inside the short range.
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 48000.0));
                    data[i] = (byte) value;
                    data[i + 1] = (byte) (value >> 8);
                }
                try {
                    // 48000 samples of 2 bytes make 96000 bytes a second, which is 96 per
                    // millisecond; a 1920-byte read therefore sleeps 20 ms.
                    Thread.sleep(size / 96); // 48000 samples of 2 bytes a second
                } catch (InterruptedException stopped) {
                    // Restores the interrupt flag so the recording thread can still notice that it
                    // should stop.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    @After
    public void clearMicrophone() {
        // The audio source is static, so it is cleared after each test so it does not leak into
        // other test classes.
        ShadowAudioRecord.clearSource();
    }

    private Camera2Preview openedCamera() throws InterruptedException {
        Camera2Preview camera = Encoders.openCamera(activity);
        // The request builder is read later, so the wait needs a capture session as well as a
        // running camera.
        assertTrue(waitFor(() -> camera.isRunning() && camera.captureSession != null));
        return camera;
    }

    @Test(timeout = 120000)
    public void viewerReceivesOpusAudio() throws Exception {
        viewer = new StreamViewer(port).subscribe();
        // Waits for three bodies and then uses the third.
        assertTrue(waitFor(() -> viewer.bodies(M.getSTREAM_DATA(), 2).size() >= 3));
        byte[] body = viewer.bodies(M.getSTREAM_DATA(), 2).get(2);
        Opus opus = new Opus();
        opus.decoderInit(new Constants.SampleRate(48000), Constants.Channels.mono());
        // The body is decoded from byte 7 onward; a 960-sample frame at 48 kHz mono is 20 ms.
        byte[] pcm = opus.decode(Arrays.copyOfRange(body, 7, body.length), new Constants.FrameSize(960));
        assertNotNull(pcm);
        // 960 samples of 2 bytes each give 1920 bytes of PCM.
        assertEquals(1920, pcm.length);
        int peak = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            // Rebuilds each little-endian sample as a signed short; (pcm[i] & 0xff) stops the low
            // byte from sign-extending.
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        // The source peaks at 8000, so a decoded peak above 1000 shows that a tone, not silence,
        // went through the codec.
        assertTrue("peak " + peak, peak > 1000);
    }

    @Test(timeout = 120000)
    public void cameraDialogSwitchesStreamToFrontCamera() throws Exception {
        viewer = new StreamViewer(port).subscribe();
        assertTrue(waitFor(() -> viewer.bodies(M.getSTREAM_DATA(), 0).size() >= 1));
        // The stream info starts out naming the back camera, which gives the switch a baseline.
        assertTrue(viewer.info("\"cameratitle\":\"BackCamera\""));
        assertEquals("Back camera", ((TextView) activity.findViewById(R.id.tv_camera)).getText().toString());
        activity.findViewById(R.id.iv_camera).performClick();
        // Idling lets the click open the camera dialog before the dialog's front button is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_front).performClick();
        // The viewer must see the new camera title in the stream info, not just the settings
        // change.
        assertTrue(waitFor(() -> viewer.info("\"cameratitle\":\"FrontCamera\"")));
        assertEquals(CameraId.FrontCamera, activity.viewModel.settings.getCurrentCamera());
        assertTrue(waitFor(() -> "Front camera".equals(((TextView) activity.findViewById(R.id.tv_camera)).getText().toString())));
    }

    @Test(timeout = 120000)
    public void torchClickSetsFlashModeTorch() throws Exception {
        Camera2Preview camera = openedCamera();
        activity.findViewById(R.id.iv_torch).performClick();
        // The torch is set asynchronously on the camera, so the builder is polled until FLASH_MODE
        // reads FLASH_MODE_TORCH.
        assertTrue(waitFor(() -> Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH)
                .equals(camera.requestBuilder.get(CaptureRequest.FLASH_MODE))));
    }

    @Test(timeout = 120000)
    public void focusModeReachesCaptureRequest() throws Exception {
        Camera2Preview camera = openedCamera();
        // postValue delivers on the main looper, so the request only changes while waitFor runs
        // the looper.
        activity.viewModel.focusModeLive.postValue(FocusMode.ModeMacroFocus);
        assertTrue(waitFor(() -> Integer.valueOf(CaptureRequest.CONTROL_AF_MODE_MACRO)
                .equals(camera.requestBuilder.get(CaptureRequest.CONTROL_AF_MODE))));
    }
}
