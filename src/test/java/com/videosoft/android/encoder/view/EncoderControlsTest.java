package com.videosoft.android.encoder.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.theeasiestway.opus.Constants;
import com.theeasiestway.opus.Opus;
import com.videosoft.android.combined.model.MessagesConstants;
import com.videosoft.android.encoder.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.camera.Camera2Preview;
import app.camera.CameraController;
import app.camera.CameraId;
import app.camera.FocusMode;
import app.recorder.ColorFormat;
import app.ui.binding.FormBinding;
import permissions.AppPermissions;
import server.StandInServer;
import testing.Devices;

/** The record screen's other controls: live audio (J7), camera switch (J8), torch (J12), focus (J13). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Devices.FlaggedCodec.class)
public class EncoderControlsTest {
    private static final MessagesConstants.Companion M = MessagesConstants.Companion;
    private StandInServer server;
    private int port;
    private MainActivityEncoder activity;
    private final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
    private final List<Short> types = Collections.synchronizedList(new ArrayList<>());
    private Socket viewer;

    @Before
    public void setUp() throws Exception {
        // The microphone hears a 440 Hz tone, in real time.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 48000.0));
                    data[i] = (byte) value;
                    data[i + 1] = (byte) (value >> 8);
                }
                try {
                    Thread.sleep(size / 96); // 48000 samples of 2 bytes a second
                } catch (InterruptedException stopped) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppPermissions.EXTENDED_PERMISSIONS);
        Devices.cameras(RuntimeEnvironment.getApplication());
        Devices.h264Encoder();
        // The device's AAC encoder (the audio track of recordings): input buffers of 1024 stereo
        // 16-bit samples; Robolectric's default codec would take only 512 bytes.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        server = new StandInServer("admin:admin");
        port = server.start(0);
        activity = Robolectric.buildActivity(MainActivityEncoder.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LoginEncoderFragment login = (LoginEncoderFragment) current();
        FormBinding binding = login.binding;
        ((EditText) binding.secondDropdown).setText("127.0.0.1");
        ((EditText) binding.secondInput).setText(String.valueOf(port));
        ((EditText) binding.firstInput).setText("encoder-c");
        ((View) binding.primaryButton).performClick();
        assertTrue(waitFor(() -> server.connectedEncoders().contains("encoder-c")));
        assertTrue(waitFor(() -> activity.findViewById(R.id.iv_record) != null));
    }

    @After
    public void tearDown() throws Exception {
        if (viewer != null) {
            viewer.close();
        }
        // As when the record screen is left: the stream stops and so does the reconnect timer, which
        // would otherwise connect this encoder again to the next test's server.
        activity.viewModel.cleanUp();
        server.stop();
        ShadowAudioRecord.clearSource();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private Camera2Preview camera() {
        CameraController controller = ((EncoderVideoRecordFragment) current()).getEncoderCameraManager().getActiveController();
        return controller instanceof Camera2Preview ? (Camera2Preview) controller : null;
    }

    /** The active camera, opened once its preview surface exists (Robolectric's TextureView never gets one). */
    private Camera2Preview openedCamera() throws InterruptedException {
        Camera2Preview camera = camera();
        SurfaceTexture texture = new SurfaceTexture(0);
        camera.textureView.setSurfaceTexture(texture);
        camera.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 480);
        assertTrue(waitFor(() -> camera.isRunning() && camera.captureSession != null));
        return camera;
    }

    private boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            byte[] frame = new byte[640 * 480 * 3 / 2];
            Arrays.fill(frame, (byte) 128);
            for (int p = 0; p < 640 * 480; p++) {
                frame[p] = (byte) (64 + ((p % 640 + i * 4) & 127));
            }
            activity.viewModel.onFrameBuffer(640, 480, ColorFormat.NV21, frame);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    private static void send(DataOutputStream out, short type, String json) throws Exception {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        out.writeShort(type);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    private void subscribe() throws Exception {
        viewer = new Socket("127.0.0.1", port);
        DataOutputStream out = new DataOutputStream(viewer.getOutputStream());
        DataInputStream in = new DataInputStream(viewer.getInputStream());
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest("admin".getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        send(out, M.getCLIENT_CCS_LOGIN_Mh2AYeg(), "{\"username\":\"admin\",\"password\":\"" + hex + "\"}");
        send(out, M.getSTREAM_SUBSCRIBE_Mh2AYeg(), "{\"fepuid\":\"1\",\"streamid\":\"1\"}");
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    short type = in.readShort();
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    received.add(body);
                    types.add(type);
                }
            } catch (Exception closed) {
                // the test ends
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Bodies of the received messages of a type, STREAM_DATA only of the given payload type. */
    private List<byte[]> bodies(short type, int payloadType) {
        List<byte[]> found = new ArrayList<>();
        synchronized (received) {
            for (int i = 0; i < types.size(); i++) {
                if (types.get(i) == type && (payloadType < 0 || (received.get(i)[6] & 0xff) == payloadType)) {
                    found.add(received.get(i));
                }
            }
        }
        return found;
    }

    private boolean info(String text) {
        for (byte[] body : bodies(M.getSTREAM_INFO_Mh2AYeg(), -1)) {
            if (new String(body, StandardCharsets.UTF_8).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test(timeout = 120000)
    public void viewerReceivesOpusAudio() throws Exception {
        subscribe();
        assertTrue(waitFor(() -> bodies(M.getSTREAM_DATA_Mh2AYeg(), 2).size() >= 3));
        byte[] body = bodies(M.getSTREAM_DATA_Mh2AYeg(), 2).get(2);
        Opus opus = new Opus();
        opus.decoderInit(new Constants.SampleRate(48000), Constants.Channels.mono());
        byte[] pcm = opus.decode(Arrays.copyOfRange(body, 7, body.length), new Constants.FrameSize(960));
        assertNotNull(pcm);
        assertEquals(1920, pcm.length);
        int peak = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        assertTrue("peak " + peak, peak > 1000);
    }

    @Test(timeout = 120000)
    public void cameraDialogSwitchesStreamToFrontCamera() throws Exception {
        subscribe();
        assertTrue(waitFor(() -> bodies(M.getSTREAM_DATA_Mh2AYeg(), 0).size() >= 1));
        assertTrue(info("\"cameratitle\":\"BackCamera\""));
        activity.findViewById(R.id.iv_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_front).performClick();
        assertTrue(waitFor(() -> info("\"cameratitle\":\"FrontCamera\"")));
        assertEquals(CameraId.FrontCamera, activity.viewModel.settings.getCurrentCamera());
    }

    @Test(timeout = 120000)
    public void torchClickSetsFlashModeTorch() throws Exception {
        Camera2Preview camera = openedCamera();
        activity.findViewById(R.id.iv_torch).performClick();
        assertTrue(waitFor(() -> Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH)
                .equals(camera.requestBuilder.get(CaptureRequest.FLASH_MODE))));
    }

    @Test(timeout = 120000)
    public void focusModeReachesCaptureRequest() throws Exception {
        Camera2Preview camera = openedCamera();
        activity.viewModel.focusModeLive.postValue(FocusMode.ModeMacroFocus);
        assertTrue(waitFor(() -> Integer.valueOf(CaptureRequest.CONTROL_AF_MODE_MACRO)
                .equals(camera.requestBuilder.get(CaptureRequest.CONTROL_AF_MODE))));
    }
}
