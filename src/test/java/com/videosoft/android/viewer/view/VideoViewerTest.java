/*
 * Runs the viewer app against a StandInServer and a scripted socket encoder: on STREAM_START the
 * encoder's thread sends stream info, the parameter sets, and then alternating H.264 pictures and
 * Opus packets until STREAM_STOP. setUp encodes the pictures once with the fake H.264 encoder,
 * starts the server, and connects the encoder with the capabilities from caps while recording each
 * message type it receives. It then logs in, and each test opens the stream with openStream before
 * checking decoding, audio, camera and profile switching, PTZ, presets, snapshots or fullscreen.
 * toEncoder, modifies and streaming are used by the encoder callback, the stream thread and the
 * test thread, hence the copy-on-write lists and the volatile flag.
 */
package com.videosoft.android.viewer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Viewers.M;
import static testing.Viewers.current;
import static testing.Viewers.waitFor;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.model.FEPUPreset;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;
import testing.Devices;
import testing.Viewers;

/** The live view against the stand-in server and a socket encoder that streams real H.264 on STREAM_START. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Devices.FlaggedCodec.class, VideoViewerTest.ScreenSurfaceView.class})
public class VideoViewerTest {
    /** A SurfaceView whose holder hands out the surface of the window it shows in, as on a device's display. */
    @Implements(SurfaceView.class)
    public static class ScreenSurfaceView extends ShadowSurfaceView {
        /**
         * The real SurfaceView this shadow belongs to.
         */
        @RealObject
        private SurfaceView view;
        /**
         * One holder per view; getSurface returns null until the view has a view root, and
         * otherwise the surface read from that root's mSurface field.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return view.getViewRootImpl() == null ? null : ReflectionHelpers.getField(view.getViewRootImpl(), "mSurface");
            }
        };

        /**
         * getHolder and getFakeSurfaceHolder return the same holder, so the callbacks the app
         * registers are the ones openStream fires.
         */
        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    // Picture size used by encode, by STREAM_INFO and by each profile's res in caps: 160x128.
    private static final int WIDTH = 160, HEIGHT = 128;
    private StandInServer server;
    private Viewers.Encoder encoder;
    private MainActivityViewer activity;
    // Message types the encoder received, in arrival order.
    private final List<Short> toEncoder = new CopyOnWriteArrayList<>();
    // UTF-8 payloads of every STREAM_MODIFY.
    private final List<String> modifies = new CopyOnWriteArrayList<>();
    // Output of encode(40): the parameter sets at index 0, then the pictures.
    private List<byte[]> h264;
    // Tested by the stream thread on each loop; cleared by STREAM_STOP or tearDown to end it.
    private volatile boolean streaming;

    @Before
    public void setUp() throws Exception {
        Devices.h264Encoder();
        Devices.h264Decoder();
        // Encoded before the server starts, so the stream thread only replays buffers.
        h264 = encode(40);
        server = new StandInServer("viewer:secret");
        int port = server.start(0);
        // STREAM_START sets streaming and starts a new stream thread; STREAM_STOP clears the flag,
        // so the thread's loop ends after its current sleep.
        encoder = Viewers.connectEncoder(port, "cam1", VideoViewerTest::caps, (type, payload) -> {
            toEncoder.add(type);
            if (type == M.getSTREAM_START()) {
                streaming = true;
                new Thread(this::stream).start();
            } else if (type == M.getSTREAM_STOP()) {
                streaming = false;
            } else if (type == M.getSTREAM_MODIFY()) {
                modifies.add(new String(payload, StandardCharsets.UTF_8));
            }
        });
        activity = Viewers.logIn(port, "viewer", "secret");
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the flag and closing the socket ends the stream thread, either at its loop test
        // or through a failed send caught in stream.
        streaming = false;
        encoder.socket.close();
        server.stop();
    }

    // The stream opened from the list is subscribed, its H.264 decoded on the view's surface; leaving unsubscribes.
    @Test(timeout = 120000)
    public void opensLiveStreamDecodesAndLeaves() throws InterruptedException {
        VideoViewerFragment viewer = openStream();
        // Waits for more than three decoded pictures and a non-empty fps text.
        waitFor(() -> Devices.decodedPictures.get() > 3 && viewer.binding.fpsText.getText().length() > 0);
        // the stream's state icon shows it online
        android.graphics.drawable.Drawable.ConstantState online = activity.getDrawable(R.drawable.ic_stream_online).getConstantState();
        // Drawables from one resource share a constant state, so this matches the shown icon
        // against ic_stream_online without needing the same instance.
        waitFor(() -> viewer.binding.streamIcon.getDrawable().getConstantState() == online);
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> toEncoder.contains(M.getSTREAM_STOP()));
        assertTrue(current(activity) instanceof ViewerMainFragment);
        // About a second of idling and sleeping lets late packets arrive before the STREAM_START
        // count is taken.
        for (int i = 0; i < 20; i++) {
            Viewers.idle();
            Thread.sleep(50);
        }
        // packets still in flight while leaving do not subscribe the stream again
        assertEquals(1, toEncoder.stream().filter(t -> t == M.getSTREAM_START()).count());
    }

    // The stream's Opus audio is played; muting stops it, unmuting plays it again.
    @Test(timeout = 120000)
    public void playsLiveAudioAndMutes() throws InterruptedException {
        List<byte[]> played = new CopyOnWriteArrayList<>();
        // Every PCM buffer written to an AudioTrack is recorded.
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> played.add(pcm));
        VideoViewerFragment viewer = openStream();
        waitFor(() -> played.size() > 3 && viewer.binding.muteIcon.getVisibility() == View.VISIBLE);
        viewer.binding.muteIcon.performClick();
        // 200 ms lets buffers already queued at mute pass, and a further second must then add
        // none.
        Thread.sleep(200);
        int muted = played.size();
        Thread.sleep(1000);
        assertEquals(muted, played.size());
        viewer.binding.muteIcon.performClick();
        // Unmuting must add more than three buffers.
        waitFor(() -> played.size() > muted + 3);
        // The audio data listener is static in ShadowAudioTrack, so it is cleared for later tests.
        ShadowAudioTrack.resetTest();
    }

    // The camera and profile menus switch the stream to the second camera, then the second profile, at the encoder.
    @Test(timeout = 120000)
    public void switchesCameraAndProfile() {
        VideoViewerFragment viewer = openStream();
        waitFor(() -> viewer.binding.cameraButton.getVisibility() == View.VISIBLE);
        viewer.binding.cameraButton.performClick();
        // Item 1 of each popup is the second entry, that is the second camera and then the second
        // profile, in the order caps lists them.
        choose(1);
        // The camera choice must reach the encoder as a STREAM_MODIFY naming camera id 2, and the
        // profile choice as one naming Profile 2.
        waitFor(() -> modifies.stream().anyMatch(m -> m.contains("\"cameraid\":2")));
        viewer.binding.profileButton.performClick();
        choose(1);
        waitFor(() -> modifies.stream().anyMatch(m -> m.contains("\"profile\":\"Profile 2\"")));
    }

    // With PTZ on, a touch right of the picture's centre pans right; the zoom button zooms in and its release stops.
    @Test(timeout = 120000)
    public void touchAndZoomSendPtz() {
        VideoViewerFragment viewer = openStream();
        // Waits until PTZ is active and the surface has a width, so the touch coordinates fall on
        // the picture.
        waitFor(() -> viewer.ptzActive && viewer.surfaceView.getWidth() > 0);
        SurfaceView surface = viewer.surfaceView;
        // A touch at the right edge, half way down, must give a pan above 90 with no tilt or zoom.
        touch(surface, MotionEvent.ACTION_DOWN, surface.getWidth() - 1, surface.getHeight() / 2f);
        touch(viewer.binding.zoomInButton, MotionEvent.ACTION_DOWN, 1, 1);
        touch(viewer.binding.zoomInButton, MotionEvent.ACTION_UP, 1, 1);
        // Three commands are expected: the pan start, the zoom start, and the stop on release.
        waitFor(() -> server.ptzCommands().size() >= 3);
        List<String> sent = server.ptzCommands();
        assertEquals("PTZ_START", sent.get(0).split(" ")[0]);
        // The first word of a command is its name, and its JSON starts at index 10, e.g. after
        // PTZ_START and a space, which are 10 characters.
        JsonObject pan = JsonParser.parseString(sent.get(0).substring(10)).getAsJsonObject();
        assertTrue(pan.get("pan").getAsInt() > 90 && pan.get("tilt").getAsInt() == 0 && pan.get("zoom").getAsInt() == 0);
        // Zoom in sends zoom 50.
        assertEquals(50, JsonParser.parseString(sent.get(1).substring(10)).getAsJsonObject().get("zoom").getAsInt());
        JsonObject stop = JsonParser.parseString(sent.get(2).substring(10)).getAsJsonObject();
        // The stop must have pan, tilt and zoom summing to 0.
        assertEquals(0, stop.get("pan").getAsInt() + stop.get("tilt").getAsInt() + stop.get("zoom").getAsInt());
    }

    // A preset added in the preset dialog comes back in the server's list and can be gone to from the menu.
    @Test(timeout = 120000)
    public void addsPresetAndGoesToIt() {
        VideoViewerFragment viewer = openStream();
        viewer.binding.presetsButton.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Menu item id -1 opens the preset dialog.
        menu.getMenu().performIdentifierAction(-1, 0);
        waitFor(() -> viewer.dialog != null && viewer.dialog.isShowing());
        viewer.dialog.findViewById(R.id.imgbtnNew).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Tor Süd"); // more bytes than characters
        // The name has more UTF-8 bytes than characters, and the server's list must return it
        // unchanged.
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the presets list holds exactly this one preset.
        waitFor(() -> viewer.getViewModel().getPresets().getValue() != null && viewer.getViewModel().getPresets().getValue().size() == 1);
        FEPUPreset gate = viewer.getViewModel().getPresets().getValue().get(0);
        assertEquals("Tor Süd", gate.getName());
        viewer.binding.presetsButton.performClick();
        // Item 1 of the presets menu goes to the new preset, and the server must see
        // PTZ_PRESETS_GOTO with that preset's index.
        choose(1);
        waitFor(() -> server.ptzCommands().stream().anyMatch(c -> c.startsWith("PTZ_PRESETS_GOTO") && c.contains("\"index\":" + gate.getIndex())));
        // the preset dialog shows the preset gone to in red
        ArrayAdapter<CharSequence> before = viewer.presetAdapter;
        viewer.binding.presetsButton.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(-1, 0);
        // The new adapter must have two entries, and item 1, the preset gone to, must carry
        // exactly one colour span.
        waitFor(() -> viewer.presetAdapter != before && viewer.presetAdapter.getCount() == 2);
        assertTrue(viewer.presetAdapter.getItem(1) instanceof Spanned shown && shown.getSpans(0, shown.length(), ForegroundColorSpan.class).length == 1);
    }

    // The snapshot button saves the shown picture as a JPEG image.
    @Test(timeout = 120000)
    public void snapshotWritesImage() {
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // The first MediaStore image insert gets id 1, and registering a stream for that URI
        // captures what the app writes there.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), image); // the first insert
        VideoViewerFragment viewer = openStream();
        waitFor(() -> Devices.decodedPictures.get() > 0);
        viewer.binding.snapshotButton.performClick();
        waitFor(() -> image.size() > 2);
        byte[] jpeg = image.toByteArray();
        // A JPEG begins with the bytes 0xFF 0xD8, so the second byte is checked.
        assertEquals(0xd8, jpeg[1] & 0xff);
    }

    // Fullscreen swaps the control bars; a tap (down, up) on the picture hides and shows the controls.
    @Test(timeout = 120000)
    public void fullscreenAndControlsToggle() {
        VideoViewerFragment viewer = openStream();
        // These clicks and taps take effect at once, so the visibilities are asserted right after
        // them without idling.
        viewer.binding.fullscreenButton.performClick();
        assertEquals(View.VISIBLE, viewer.binding.fullscreenControls.getVisibility());
        assertEquals(View.GONE, viewer.binding.controlsLayout.getVisibility());
        tap(viewer.surfaceView);
        assertEquals(View.GONE, viewer.binding.fullscreenControls.getVisibility());
        tap(viewer.surfaceView);
        assertEquals(View.VISIBLE, viewer.binding.fullscreenControls.getVisibility());
        viewer.binding.exitFullscreenButton.performClick();
        assertEquals(View.VISIBLE, viewer.binding.controlsLayout.getVisibility());
        assertEquals(View.GONE, viewer.binding.fullscreenControls.getVisibility());
    }

    private static void tap(View view) {
        // A tap is a down followed by an up, both at (1, 1).
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now; the meta state is 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void choose(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly with the item at that position.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
    }

    /** Taps the group, the encoder and its stream in the list; the surface the live view adds is created. */
    private VideoViewerFragment openStream() {
        // Viewers.openStream taps through the list; the test then waits for STREAM_START and for
        // the live view's surface view.
        VideoViewerFragment viewer = Viewers.openStream(activity);
        waitFor(() -> toEncoder.contains(M.getSTREAM_START()) && viewer.surfaceView != null);
        SurfaceView surface = viewer.surfaceView;
        SurfaceHolder holder = surface.getHolder();
        // The callbacks the app added are fired by hand, with the holder that ScreenSurfaceView
        // returns.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return viewer;
    }

    /** As the app's encoder answers STREAM_START: STREAM_INFO, the parameter sets, then a picture and an Opus packet every 50 ms until STREAM_STOP. */
    private void stream() {
        try {
            // fepuid and stream id 1 are written as shorts at the start of each binary body.
            int fepuid = encoder.fepuid;
            JsonObject info = new JsonObject();
            info.addProperty("fepuid", fepuid);
            info.addProperty("streamid", 1);
            info.addProperty("cameranumber", 1);
            info.addProperty("cameratitle", "Back camera");
            info.addProperty("mode", "live");
            info.addProperty("width", WIDTH);
            info.addProperty("height", HEIGHT);
            info.addProperty("bitrate", 512);
            info.addProperty("type", "video");
            info.addProperty("profile", "Profile 1");
            info.addProperty("videocodec", "h264");
            info.addProperty("encoderModel", "test");
            encoder.send(M.getSTREAM_INFO(), info.toString().getBytes(StandardCharsets.UTF_8));
            // The parameter-set body is fepuid and stream id as two shorts, then the first encoder
            // output, e.g. 4 + 25 = 29 bytes for 25 bytes of parameter sets.
            encoder.send(M.getSTREAM_PARAM_SET(), ByteBuffer.allocate(4 + h264.get(0).length)
                    .putShort((short) fepuid).putShort((short) 1).put(h264.get(0)).array());
            // Mono 48 kHz Opus, one packet for each entry of h264.
            OpusEncoder opusEncoder = new OpusEncoder(48000, 1, OpusApplication.OPUS_APPLICATION_AUDIO);
            byte[][] opus = new byte[h264.size()][];
            // 960 samples make 20 ms at 48000 Hz.
            short[] tone = new short[960];
            for (int i = 0; i < opus.length; i++) {
                for (int t = 0; t < tone.length; t++) {
                    // A 440 Hz sine at amplitude 8000, with its phase carried from packet to
                    // packet through i * 960 + t.
                    tone[t] = (short) (8000 * Math.sin((i * tone.length + t) * 2 * Math.PI * 440 / 48000));
                }
                byte[] packet = new byte[1500];
                // encode returns the packet length, so the packet is trimmed to that length.
                opus[i] = Arrays.copyOf(packet, opusEncoder.encode(tone, 0, tone.length, packet, 0, packet.length));
            }
            for (int i = 1; streaming; i++) {
                // n cycles over 1 to size-1 and skips the parameter sets at 0: with 41 entries, i
                // = 40 gives 40 and i = 41 gives 1 again.
                int n = 1 + (i - 1) % (h264.size() - 1); // from the first picture (an IDR) again
                byte[] frame = h264.get(n);
                // The NAL type is the low five bits of the byte after a four-byte start code, and
                // type 5 is an IDR picture.
                boolean key = (frame[4] & 0x1f) == 5;
                // A video body has a 7-byte header: fepuid, stream id and the sequence number i as
                // shorts, then 0 for a key frame or 1 otherwise, followed by the picture.
                encoder.send(M.getSTREAM_DATA(), ByteBuffer.allocate(7 + frame.length).putShort((short) fepuid)
                        .putShort((short) 1).putShort((short) i).put((byte) (key ? 0 : 1)).put(frame).array());
                // An audio body uses the same header with kind 2, followed by the Opus packet for
                // the same n.
                encoder.send(M.getSTREAM_DATA(), ByteBuffer.allocate(7 + opus[n].length).putShort((short) fepuid)
                        .putShort((short) 1).putShort((short) i).put((byte) 2).put(opus[n]).array());
                // One picture and one audio packet go out every 50 ms.
                Thread.sleep(50);
            }
        } catch (Exception stopped) {
            // the test closed the encoder
        }
    }

    /** The parameter sets, then count pictures, from the H.264 encoder behind MediaCodec. */
    private static List<byte[]> encode(int count) throws Exception {
        // AVC at WIDTH x HEIGHT from planar YUV 4:2:0 input, 512 kbps, 20 fps, with a key frame
        // every second.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, WIDTH, HEIGHT);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 512000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 20);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        List<byte[]> out = new ArrayList<>();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // A YUV 4:2:0 picture takes width * height * 3 / 2 bytes: 160 * 128 * 3 / 2 = 30720.
        byte[] picture = new byte[WIDTH * HEIGHT * 3 / 2];
        // Stops once count + 1 outputs (the parameter sets plus count pictures) are collected, or
        // after count * 4 attempts.
        for (int i = 0; out.size() <= count && i < count * 4; i++) {
            int in = codec.dequeueInputBuffer(10000);
            if (in >= 0) {
                for (int p = 0; p < picture.length; p++) {
                    // A horizontal ramp shifted by 4 for each picture, so successive pictures
                    // differ.
                    picture[p] = (byte) (p % WIDTH + 4 * i);
                }
                codec.getInputBuffer(in).clear();
                codec.getInputBuffer(in).put(picture);
                // Presentation times are i * 50000 µs, 50 ms apart.
                codec.queueInputBuffer(in, 0, picture.length, i * 50000L, 0);
            }
            int index = codec.dequeueOutputBuffer(info, 10000);
            if (index >= 0) {
                // Copies info.size bytes starting at info.offset before the buffer is released.
                byte[] data = new byte[info.size];
                ByteBuffer buffer = codec.getOutputBuffer(index);
                buffer.position(info.offset);
                buffer.get(data);
                out.add(data);
                codec.releaseOutputBuffer(index, false);
            }
        }
        codec.stop();
        codec.release();
        return out;
    }

    /** One stream on a camera with PTZ, two profiles, a second camera and Opus audio. */
    private static String caps(int fepuid) {
        // Lists one video stream and one audio stream, both numbered stream 1.
        JsonObject stream = new JsonObject();
        stream.addProperty("streamid", 1);
        stream.addProperty("streamname", "cam1 stream");
        stream.addProperty("profile", "Profile 1");
        JsonArray streams = new JsonArray();
        streams.add(stream);
        JsonObject audio = new JsonObject();
        audio.addProperty("streamid", 1);
        audio.addProperty("streamname", "cam1 audio");
        audio.addProperty("audiotype", "Opus");
        audio.addProperty("samplerate", "48000");
        audio.addProperty("channels", "mono");
        JsonArray audios = new JsonArray();
        audios.add(audio);
        JsonArray devices = new JsonArray();
        JsonArray profiles = new JsonArray();
        // Two cameras with PTZ enabled and two profiles, numbered 1 and 2; each profile is WIDTH x
        // HEIGHT at 20 fps and 512 kbps.
        for (int n = 1; n <= 2; n++) {
            JsonObject camera = new JsonObject();
            camera.addProperty("number", n);
            camera.addProperty("title", n == 1 ? "Back camera" : "Front camera");
            camera.addProperty("ptz", "enabled");
            devices.add(camera);
            JsonObject profile = new JsonObject();
            profile.addProperty("number", n);
            profile.addProperty("title", "Profile " + n);
            profile.addProperty("name", "");
            profile.addProperty("res", WIDTH + "x" + HEIGHT);
            profile.addProperty("fps", 20);
            profile.addProperty("kbps", 512);
            profiles.add(profile);
        }
        JsonObject caps = new JsonObject();
        caps.addProperty("fepuid", fepuid);
        caps.addProperty("live", true);
        caps.addProperty("recording", true);
        caps.addProperty("sw_version", "1.8.1");
        caps.add("videostreams", streams);
        caps.add("audiostreams", audios);
        caps.add("devices", devices);
        caps.add("profiles", profiles);
        return caps.toString();
    }
}
