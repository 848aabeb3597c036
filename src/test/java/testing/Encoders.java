package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.videosoft.android.combined.model.MessagesConstants;
import com.videosoft.android.encoder.view.EncoderVideoRecordFragment;
import com.videosoft.android.encoder.view.LoginEncoderFragment;
import com.videosoft.android.encoder.view.MainActivityEncoder;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.mp4.AvcCBox;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.boxes.VideoSampleEntry;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

import app.camera.Camera2Preview;
import app.recorder.ColorFormat;
import app.ui.binding.FormBinding;
import permissions.AppPermissions;
import server.StandInServer;

/**
 * Shared by the encoder job tests: the login form to the record screen, polling while the looper
 * runs (feeding camera frames, which Robolectric's cameras do not give), and a viewer of the
 * stand-in server as a plain socket.
 */
public final class Encoders {
    public static final MessagesConstants.Companion M = MessagesConstants.Companion;

    private Encoders() {
    }

    /** The encoder's current screen. */
    public static Fragment current(MainActivityEncoder activity) {
        return activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Polls for about a minute while the main looper runs; each round first runs step with its number. */
    public static boolean waitFor(IntConsumer step, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            step.accept(i);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    /** As above, with nothing to do each round. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(i -> { }, condition);
    }

    /** A step for waitFor: the record screen's camera gives a 640x480 NV21 picture, its stripes moved on by the round. */
    public static IntConsumer cameraFrames(MainActivityEncoder activity) {
        return i -> {
            byte[] frame = new byte[640 * 480 * 3 / 2];
            java.util.Arrays.fill(frame, (byte) 128);
            for (int p = 0; p < 640 * 480; p++) {
                frame[p] = (byte) (64 + ((p % 640 + i * 4) & 127));
            }
            activity.viewModel.onFrameBuffer(640, 480, ColorFormat.NV21, frame);
        };
    }

    /** The record screen's camera, opened: its preview gets the SurfaceTexture a device's TextureView has. */
    public static Camera2Preview openCamera(MainActivityEncoder activity) {
        Camera2Preview camera = (Camera2Preview) ((EncoderVideoRecordFragment) current(activity))
                .getEncoderCameraManager().getActiveController();
        SurfaceTexture texture = new SurfaceTexture(0);
        camera.textureView.setSurfaceTexture(texture);
        camera.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 480);
        return camera;
    }

    /** Logs in through the form to the stand-in server on 127.0.0.1 and waits, running step, for the record screen. */
    public static void logIn(MainActivityEncoder activity, StandInServer server, int port, String id, IntConsumer step)
            throws InterruptedException {
        FormBinding form = ((LoginEncoderFragment) current(activity)).binding;
        ((EditText) form.secondDropdown).setText("127.0.0.1");
        ((EditText) form.secondInput).setText(String.valueOf(port));
        ((EditText) form.firstInput).setText(id);
        ((View) form.primaryButton).performClick();
        assertTrue(waitFor(step, () -> server.connectedEncoders().contains(id)
                && current(activity) instanceof EncoderVideoRecordFragment record && record.isResumed()
                && !"0".equals(activity.viewModel.getEncoderManager().fepuId)));
    }

    /** The app with its permissions, cameras, H.264 and AAC encoders, logged in (camera frames fed) to the record screen. */
    public static MainActivityEncoder recordScreen(StandInServer server, int port, String id) throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(AppPermissions.EXTENDED_PERMISSIONS);
        Devices.cameras(application);
        Devices.h264Encoder();
        Devices.aacEncoder();
        MainActivityEncoder activity = Robolectric.buildActivity(MainActivityEncoder.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        logIn(activity, server, port, id, cameraFrames(activity));
        return activity;
    }

    /** A recording as an MP4 demuxer and a player read it. */
    public static final class Recording {
        /** Parameter sets in the video track's avcC. */
        public final int sps;
        public final int pps;
        public final int frames;
        public final int keyFrames;
        public final int audioTracks;
        public final List<Picture> pictures = new ArrayList<>();

        public Recording(File file) throws IOException {
            try (FileChannelWrapper channel = NIOUtils.readableChannel(file)) {
                MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(channel);
                AbstractMP4DemuxerTrack video = (AbstractMP4DemuxerTrack) demuxer.getVideoTrack();
                AvcCBox avcC = H264Utils.parseAVCC((VideoSampleEntry) video.getSampleEntries()[0]);
                sps = avcC.getSpsList().size();
                pps = avcC.getPpsList().size();
                H264Decoder decoder = new H264Decoder();
                int count = 0;
                int keys = 0;
                for (Packet packet = video.nextFrame(); packet != null; packet = video.nextFrame(), count++) {
                    keys += packet.isKeyFrame() ? 1 : 0;
                    Picture picture = decoder.decodeFrame(packet.getData(), Picture.create(1920, 1088, ColorSpace.YUV420J).getData());
                    if (picture != null) {
                        pictures.add(picture);
                    }
                }
                frames = count;
                keyFrames = keys;
                audioTracks = demuxer.getAudioTracks().size();
            }
        }
    }

    /** A viewer logged in to the stand-in server as admin; it keeps every message it receives. */
    public static final class StreamViewer implements AutoCloseable {
        private final Socket socket;
        private final DataOutputStream out;
        private final List<Short> types = new ArrayList<>();
        private final List<byte[]> bodies = new ArrayList<>();

        public StreamViewer(int port) throws IOException {
            socket = new Socket("127.0.0.1", port);
            out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            StringBuilder hash = new StringBuilder();
            try {
                for (byte b : MessageDigest.getInstance("SHA-256").digest("admin".getBytes(StandardCharsets.UTF_8))) {
                    hash.append(String.format("%02X", b));
                }
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            send(M.getCLIENT_CCS_LOGIN(), "{\"username\":\"admin\",\"password\":\"" + hash + "\"}");
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        short type = in.readShort();
                        byte[] body = new byte[in.readInt()];
                        in.readFully(body);
                        synchronized (this) {
                            types.add(type);
                            bodies.add(body);
                        }
                    }
                } catch (IOException closed) {
                    // the test ends
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        /** Subscribes to the first stream of encoder 1. */
        public StreamViewer subscribe() throws IOException {
            send(M.getSTREAM_SUBSCRIBE(), "{\"fepuid\":\"1\",\"streamid\":\"1\"}");
            return this;
        }

        public synchronized void send(short type, String json) throws IOException {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            out.writeShort(type);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }

        /** Bodies of the messages of a type received so far; of STREAM_DATA only those of the payload type (-1: any). */
        public synchronized List<byte[]> bodies(short type, int payloadType) {
            List<byte[]> found = new ArrayList<>();
            for (int i = 0; i < types.size(); i++) {
                if (types.get(i) == type && (payloadType < 0 || (bodies.get(i)[6] & 0xff) == payloadType)) {
                    found.add(bodies.get(i));
                }
            }
            return found;
        }

        /** Whether a STREAM_INFO received contains the text. */
        public boolean info(String text) {
            return bodies(M.getSTREAM_INFO(), -1).stream()
                    .anyMatch(body -> new String(body, StandardCharsets.UTF_8).contains(text));
        }

        /** Video frames (payload types 0 and 1) received after the first STREAM_INFO that contains the text (null: all), or -1. */
        public synchronized int framesAfterInfo(String text) {
            int n = text == null ? 0 : -1;
            for (int i = 0; i < types.size(); i++) {
                if (n < 0 && types.get(i) == M.getSTREAM_INFO()
                        && new String(bodies.get(i), StandardCharsets.UTF_8).contains(text)) {
                    n = 0;
                } else if (n >= 0 && types.get(i) == M.getSTREAM_DATA() && (bodies.get(i)[6] & 0xff) < 2) {
                    n++;
                }
            }
            return n;
        }

        /** The pictures decodable from what was received: each PARAM_SET starts anew from its next key frame. */
        public synchronized List<Picture> decoded() {
            H264Decoder decoder = new H264Decoder();
            List<Picture> pictures = new ArrayList<>();
            ByteArrayOutputStream parameterSets = null;
            boolean keyFrame = false; // P-frames still in flight from before a switch have no reference yet
            for (int i = 0; i < types.size(); i++) {
                byte[] body = bodies.get(i);
                if (types.get(i) == M.getSTREAM_PARAM_SET()) {
                    decoder = new H264Decoder();
                    parameterSets = new ByteArrayOutputStream();
                    parameterSets.write(body, 4, body.length - 4);
                    keyFrame = false;
                } else if (types.get(i) == M.getSTREAM_DATA() && parameterSets != null && (body[6] & 0xff) < 2
                        && (keyFrame |= (body[6] & 0xff) == 0)) {
                    ByteArrayOutputStream unit = new ByteArrayOutputStream();
                    unit.write(parameterSets.toByteArray(), 0, parameterSets.size());
                    unit.write(body, 7, body.length - 7);
                    Picture picture = decoder.decodeFrame(ByteBuffer.wrap(unit.toByteArray()),
                            Picture.create(1920, 1088, ColorSpace.YUV420J).getData());
                    if (picture != null) {
                        pictures.add(picture);
                    }
                }
            }
            return pictures;
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
