package testing;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.AudioCodecMeta;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Size;
import android.view.Surface;

/** Device parts under Robolectric, configured through its shadows as a device would have them. */
public final class Devices {
    /** Pictures the H.264 decoder has put out since {@link #h264Decoder()}. */
    public static final AtomicInteger decodedPictures = new AtomicInteger();

    private Devices() {
    }

    /**
     * The H.264 decoder behind MediaCodec ("video/avc"): each input buffer (Annex-B NAL units) goes
     * to jcodec's H264Decoder; a decoded picture is put out as I420.
     */
    public static void h264Decoder() {
        decodedPictures.set(0);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1920 * 1088 * 3 / 2, new JcodecDecoder()));
    }

    /**
     * A back camera ("0", sensor at 90 degrees) and a front camera ("1", at 270), each offering
     * 640x480 and 1280x720 for preview, recording and YUV_420_888 readers.
     */
    public static void cameras(Context context) {
        ShadowCameraManager manager = Shadow.extract(context.getSystemService(CameraManager.class));
        manager.addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK, 90));
        manager.addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT, 270));
    }

    private static CameraCharacteristics camera(int facing, int orientation) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {0, 1, 3, 4});
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : new Size[] {new Size(640, 480), new Size(1280, 720)}) {
            sizes.addOutputSize(size).addOutputSize(ImageFormat.YUV_420_888, size);
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        return characteristics;
    }

    /** The surfaces the camera's repeating request fills: the app's ImageReader is one. */
    private static final List<Surface> cameraTargets = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static volatile int cameraRound;

    /**
     * The camera's capture session as a device has it: it stops its repeating request and aborts
     * captures; the repeating request's targets take the frames of {@link #cameraFrame}.
     */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class CaptureSession extends ShadowCameraCaptureSessionImpl {
        @Override
        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                Handler handler) throws CameraAccessException {
            cameraTargets.clear();
            cameraTargets.addAll(request.getTargets());
            return super.setRepeatingRequest(request, callback, handler);
        }

        @Implementation
        protected void stopRepeating() {
            cameraTargets.clear();
        }

        @Implementation
        protected void abortCaptures() {
        }
    }

    /**
     * The camera's next frame, its stripes moved on by the round, handed to each ImageReader the
     * repeating request fills; false while no camera streams.
     */
    public static boolean cameraFrame(int round) {
        cameraRound = round;
        boolean handed = false;
        for (Surface surface : cameraTargets) {
            if (surface.getClass().getName().endsWith("ShadowImageReader$FakeSurface")) {
                surface.unlockCanvasAndPost(surface.lockCanvas(null));
                handed = true;
            }
        }
        return handed;
    }

    /** An image of the camera's ImageReader: YUV_420_888 planes as a device fills them (V and U interleaved). */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class CameraImage extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Object image;

        @Implementation
        protected Object nativeCreatePlanes(int count, int format, long usage) throws ReflectiveOperationException {
            int width = getWidth();
            int height = getHeight();
            byte[] luma = new byte[width * height];
            for (int p = 0; p < luma.length; p++) {
                luma[p] = (byte) (64 + ((p % width + cameraRound * 4) & 127));
            }
            byte[] chroma = new byte[width * height / 2];
            java.util.Arrays.fill(chroma, (byte) 128);
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            // (image, rowStride, pixelStride, buffer): the class may hold other constructors, in no fixed order
            java.lang.reflect.Constructor<?> plane = java.util.Arrays.stream(planeClass.getDeclaredConstructors())
                    .filter(c -> c.getParameterCount() == 4).findFirst().get();
            plane.setAccessible(true);
            Object planes = java.lang.reflect.Array.newInstance(planeClass, 3);
            java.lang.reflect.Array.set(planes, 0, plane.newInstance(image, width, 1, ByteBuffer.wrap(luma)));
            java.lang.reflect.Array.set(planes, 1, plane.newInstance(image, width, 2, ByteBuffer.wrap(chroma, 1, chroma.length - 1).slice()));
            java.lang.reflect.Array.set(planes, 2, plane.newInstance(image, width, 2, ByteBuffer.wrap(chroma, 0, chroma.length - 1).slice()));
            return planes;
        }
    }

    /**
     * The device's AAC encoder (live audio and the audio track of recordings): input buffers of
     * 1024 stereo 16-bit samples; Robolectric's default codec would take only 512 bytes.
     */
    public static void aacEncoder() {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
    }

    /**
     * The H.264 encoder behind MediaCodec ("video/avc", listed as c2.jcodec.avc.encoder, taking
     * NV12 or I420): each input frame goes to jcodec's H264Encoder. The first output buffer holds
     * the parameter sets (SPS, PPS) and later ones a picture each, Annex-B with 4-byte start codes.
     * Tests that use it run with {@link FlaggedCodec} as MediaCodec's shadow.
     */
    public static void h264Encoder() {
        MediaCodecInfo.CodecCapabilities capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1088))
                .setIsEncoder(true)
                .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar})
                .build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.jcodec.avc.encoder")
                .setIsEncoder(true).setCapabilities(capabilities).build());
        // Created by type or, as the app does, by the listed name.
        // Each codec has its own encoder state, as on a device: the app configures and feeds each of
        // its codecs on that codec's own encode thread, so one still draining (a parameter-set probe)
        // does not reset the parameter sets or the jcodec encoder of the next.
        ThreadLocal<JcodecEncoder> perCodec = ThreadLocal.withInitial(JcodecEncoder::new);
        ShadowMediaCodec.CodecConfig config = new ShadowMediaCodec.CodecConfig(1920 * 1088 * 3 / 2, 1 << 20,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        perCodec.get().onConfigured(format, surface, crypto, flags);
                    }

                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        perCodec.get().process(in, out);
                    }
                });
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, config);
        ShadowMediaCodec.addEncoder("c2.jcodec.avc.encoder", config);
    }

    private static final class JcodecEncoder implements ShadowMediaCodec.CodecConfig.Codec {
        private H264Encoder encoder;
        private int width;
        private int height;
        private boolean semiPlanar;
        private boolean parameterSetsSent;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            width = format.getInteger(MediaFormat.KEY_WIDTH);
            height = format.getInteger(MediaFormat.KEY_HEIGHT);
            semiPlanar = format.getInteger(MediaFormat.KEY_COLOR_FORMAT)
                    == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            encoder = H264Encoder.createH264Encoder();
            encoder.setKeyInterval(10);
            parameterSetsSent = false;
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            if (in.remaining() < width * height * 3 / 2) {
                return;
            }
            Picture picture = Picture.create(width, height, ColorSpace.YUV420J);
            byte[] y = picture.getPlaneData(0);
            byte[] u = picture.getPlaneData(1);
            byte[] v = picture.getPlaneData(2);
            int base = in.position();
            for (int i = 0; i < width * height; i++) {
                y[i] = (byte) ((in.get(base + i) & 0xff) - 128);
            }
            int chroma = base + width * height;
            for (int i = 0; i < u.length; i++) {
                int ui = semiPlanar ? chroma + 2 * i : chroma + i;
                int vi = semiPlanar ? chroma + 2 * i + 1 : chroma + u.length + i;
                u[i] = (byte) ((in.get(ui) & 0xff) - 128);
                v[i] = (byte) ((in.get(vi) & 0xff) - 128);
            }
            ByteBuffer encoded = encoder.encodeFrame(picture, ByteBuffer.allocate(width * height * 3)).getData();
            for (ByteBuffer nal : H264Utils.splitFrame(encoded)) {
                int type = nal.get(nal.position()) & 0x1f;
                boolean parameterSet = type == 7 || type == 8;
                if (parameterSet != !parameterSetsSent) {
                    continue;
                }
                out.put(new byte[] {0, 0, 0, 1}); // the codec's buffers may be little-endian
                out.put(nal);
            }
            if (!parameterSetsSent) {
                // The picture itself comes with the next input: a new encoder starts it with an IDR.
                encoder = H264Encoder.createH264Encoder();
                encoder.setKeyInterval(10);
                parameterSetsSent = true;
            }
        }
    }

    /** A device with an SD card: the app's external files directories are the built-in one and the card's. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class SdCardContext extends ShadowContextImpl {
        @Override
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File builtIn = getExternalFilesDir(type);
            return new File[] {builtIn, new File(builtIn.getParentFile(), "sdcard")};
        }
    }

    /**
     * MediaCodec's shadow with the output flags a device's encoder sets: a buffer starting with an
     * SPS is codec config, one starting with an IDR slice a key frame.
     */
    @Implements(MediaCodec.class)
    public static class FlaggedCodec extends ShadowMediaCodec {
        @Override
        @Implementation
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            int index = super.native_dequeueOutputBuffer(info, timeoutUs);
            if (index >= 0 && info.size > 4) {
                int type = getBuffer(false, index).get(info.offset + 4) & 0x1f;
                if (type == 7) {
                    info.flags |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
                } else if (type == 5) {
                    info.flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
                }
            }
            return index;
        }
    }

    /**
     * MediaMuxer's shadow as a device's MP4 writer: the file is written by jcodec's MP4 muxer. As
     * on a device, H.264 codec config (csd-0, csd-1) and samples are taken in Annex-B form, an AAC
     * track as the codec's output format gives it, and each track's times count from its first
     * sample. Key frames written are counted in {@link #keyFrames}.
     */
    @Implements(MediaMuxer.class)
    public static class Mp4Muxer extends ShadowMediaMuxer {
        public static final AtomicInteger keyFrames = new AtomicInteger();
        private static final AtomicLong handles = new AtomicLong();
        private static final Map<Long, MP4Muxer> files = new ConcurrentHashMap<>();
        private static final Map<Long, List<Track>> tracks = new ConcurrentHashMap<>();

        private static final class Track {
            MuxerTrack track;
            /** The parameter sets: jcodec's muxer finds them in the samples, so they go before the first. */
            ByteBuffer config = ByteBuffer.allocate(0);
            long firstUs = -1;
        }

        @Implementation
        protected static long nativeSetup(FileDescriptor fd, int format) throws IOException {
            long handle = handles.incrementAndGet();
            files.put(handle, MP4Muxer.createMP4MuxerToChannel(new FileChannelWrapper(new FileOutputStream(fd).getChannel())));
            tracks.put(handle, new ArrayList<>());
            return handle;
        }

        @Implementation
        protected static int nativeAddTrack(long handle, String[] keys, Object[] values) {
            Map<String, Object> format = new HashMap<>();
            for (int i = 0; i < keys.length; i++) {
                format.put(keys[i], values[i]);
            }
            Track track = new Track();
            if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(format.get(MediaFormat.KEY_MIME))) {
                track.track = files.get(handle).addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(
                        new org.jcodec.common.model.Size((int) format.get(MediaFormat.KEY_WIDTH), (int) format.get(MediaFormat.KEY_HEIGHT)),
                        ColorSpace.YUV420));
                ByteBuffer sps = (ByteBuffer) format.get("csd-0");
                ByteBuffer pps = (ByteBuffer) format.get("csd-1");
                track.config = ByteBuffer.allocate(sps.remaining() + pps.remaining());
                track.config.put(sps.duplicate()).put(pps.duplicate()).flip();
            } else {
                track.track = files.get(handle).addAudioTrack(Codec.AAC, AudioCodecMeta.fromAudioFormat(new org.jcodec.common.AudioFormat(
                        (int) format.get(MediaFormat.KEY_SAMPLE_RATE), 16, (int) format.get(MediaFormat.KEY_CHANNEL_COUNT), true, false)));
            }
            tracks.get(handle).add(track);
            return tracks.get(handle).size() - 1;
        }

        @Implementation
        protected static void nativeWriteSampleData(long handle, int index, ByteBuffer buffer, int offset, int size, long timeUs, int flags) {
            Track track = tracks.get(handle).get(index);
            ByteBuffer data = ByteBuffer.allocate(track.config.remaining() + size);
            data.put(track.config).put(buffer.duplicate().limit(offset + size).position(offset)).flip();
            if (track.firstUs < 0) {
                track.firstUs = timeUs;
            }
            boolean key = (flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
            try {
                track.track.addFrame(Packet.createPacket(data, timeUs - track.firstUs, 1000000, 40000, 0,
                        key ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            if (key) {
                keyFrames.incrementAndGet();
            }
        }

        @Implementation
        protected static void nativeStop(long handle) {
            tracks.remove(handle);
            try {
                files.remove(handle).finish();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The device's MediaStore: inserted items are files named by DISPLAY_NAME, queried by LIKE on a column. */
    public static class MediaFiles extends ContentProvider {
        public static final List<File> files = Collections.synchronizedList(new ArrayList<>());
        public static final List<String> folders = Collections.synchronizedList(new ArrayList<>());
        private static File dir;

        /** Installs it, empty, as the MediaStore of this test's application. */
        public static void install() throws IOException {
            dir = Files.createTempDirectory("media").toFile();
            Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
        }

        /** Whether a file whose name matches the pattern has been written to. */
        public static boolean written(String pattern) {
            synchronized (files) {
                return files.stream().anyMatch(file -> file.getName().matches(pattern) && file.length() > 0);
            }
        }

        @Override
        public boolean onCreate() {
            files.clear();
            folders.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            files.add(new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
            folders.add(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            return uri.buildUpon().appendPath(String.valueOf(files.size() - 1)).build();
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(files.get(Integer.parseInt(uri.getLastPathSegment())),
                    ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String pattern = args[0].replace("%", ".*");
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                String column = selection.startsWith(MediaStore.MediaColumns.RELATIVE_PATH) ? folders.get(i) : file.getName();
                if (!column.matches(pattern)) {
                    continue;
                }
                List<Object> row = new ArrayList<>();
                for (String name : projection) {
                    row.add(name.equals(MediaStore.MediaColumns.DISPLAY_NAME) ? file.getName()
                            : name.equals(MediaStore.MediaColumns.DATE_ADDED) ? file.lastModified() / 1000
                            : name.equals(MediaStore.MediaColumns.SIZE) ? file.length() : (Object) i);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static final class JcodecDecoder implements ShadowMediaCodec.CodecConfig.Codec {
        private H264Decoder decoder = new H264Decoder();
        private final byte[][] planes = Picture.create(1920, 1088, ColorSpace.YUV420J).getData();

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            decoder = new H264Decoder();
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            Picture picture;
            try {
                picture = decoder.decodeFrame(in, planes);
            } catch (RuntimeException parameterSetsOnly) {
                picture = null;
            }
            if (picture == null) {
                return;
            }
            decodedPictures.incrementAndGet();
            for (int plane = 0; plane < 3; plane++) {
                int size = picture.getPlaneWidth(plane) * picture.getPlaneHeight(plane);
                byte[] data = picture.getPlaneData(plane);
                for (int i = 0; i < size && out.hasRemaining(); i++) {
                    out.put((byte) (data[i] + 128));
                }
            }
        }
    }
}
