/*
 * Runs one writer thread that polls EncodedPackets from the archiver's queue and muxes the H.264
 * samples into a chain of MP4 files, each opened by open() and finished by close(). When an AAC
 * recording is active, open() adds its audio track and shares the muxer with the audio worker
 * through the MuxerHolder under its lock. close() takes the muxer back under the same lock before
 * anything else.
 */
package app.recorder;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import app.encoder.connection.EncoderConnection;
import app.recording.AudioRecorder;
import app.recording.EncoderState;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Drains the archiver's recordQueue into MP4 files "yyyyMMdd-HHmmss-UTC-<camera#>.mp4" in its
 * recording folder (through MediaStore from Android 10), starting a new file at the first key frame
 * past archiveMaxBytes. running is cleared to stop; finished is set once the last file is closed.
 */
public final class ArchiveWriter extends Thread {
    public final StreamArchiver archiver;
    /**
     * Must be set true before start(); otherwise the loop exits at once unless packets are already
     * queued.
     */
    public volatile boolean running;
    public volatile boolean finished;

    private MediaMuxer muxer;
    private ParcelFileDescriptor descriptor;
    private int track = -1;
    /**
     * Video payload bytes written to the current file, compared with archiveMaxBytes; audio and
     * container overhead are not counted.
     */
    private long fileBytes;
    /** The AAC recording whose worker writes the file's audio track, or null. */
    private EncoderState audio;

    public ArchiveWriter(StreamArchiver archiver) {
        super("ArchiveWriter");
        this.archiver = archiver;
    }

    @Override
    public void run() {
        try {
            // The 100 ms poll timeout rechecks running at least that often, and after running is
            // cleared the packets still queued are drained.
            while (running || !archiver.recordQueue.isEmpty()) {
                EncodedPacket packet = (EncodedPacket) archiver.recordQueue.poll(100, TimeUnit.MILLISECONDS);
                // A timeout gives null and is skipped; a packet without data is skipped too unless
                // it marks the end of the queue.
                if (packet == null || packet.data == null) {
                    if (packet != null && packet.type == PacketType.END_OF_QUEUE) {
                        break;
                    }
                    continue;
                }
                boolean key = packet.type == PacketType.H264_NAL_I_FRAME;
                // A file opens only on a key frame. With archiveMaxBytes 10000000, a P-frame at
                // fileBytes 10000500 still goes to the old file, and the next I-frame rolls over.
                // A limit of 0 or less never rolls over.
                if (muxer == null || (key && archiver.archiveMaxBytes > 0 && fileBytes >= archiver.archiveMaxBytes)) {
                    if (!key) {
                        continue;
                    }
                    close();
                    open(packet);
                }
                // open() may leave no muxer (no SPS/PPS yet, or MediaStore gave no URI); packets
                // are then dropped until a later key frame retries.
                if (muxer == null) {
                    continue;
                }
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // Wall-clock times, as the AAC worker's: the muxer counts each track from its first sample.
                info.set(0, packet.data.length, packet.timestampUs, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                muxer.writeSampleData(track, ByteBuffer.wrap(annexB(packet.data)), info);
                fileBytes += packet.data.length;
            }
        } catch (Exception ignored) {
        } finally {
            // Reached on normal end or on any exception, so the last file is closed before
            // finished is published.
            close();
            finished = true;
        }
    }

    private void open(EncodedPacket first) throws Exception {
        if (archiver.sps == null || archiver.pps == null) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String name = format.format(new Date()) + "-UTC-" + archiver.cameraNumber + ".mp4";
        if (Build.VERSION.SDK_INT >= 29) {
            String folder = archiver.folderPrefix;
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            // MediaStore takes a path relative to external storage: with root /storage/emulated/0,
            // the prefix /storage/emulated/0/Movies/Cam becomes Movies/Cam once the leading slash
            // is stripped below.
            if (folder.startsWith(root)) {
                folder = folder.substring(root.length());
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.RELATIVE_PATH, folder.replaceAll("^/+", ""));
            ContentResolver resolver = archiver.context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return;
            }
            // The descriptor is kept so close() can close it after the muxer is released.
            descriptor = resolver.openFileDescriptor(uri, "rw");
            muxer = new MediaMuxer(descriptor.getFileDescriptor(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } else {
            File folder = new File(archiver.recordingFolder);
            folder.mkdirs();
            muxer = new MediaMuxer(new File(folder, name).getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }
        int width = first.width > 0 ? first.width : archiver.outputWidth;
        int height = first.height > 0 ? first.height : archiver.outputHeight;
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        video.setByteBuffer("csd-0", ByteBuffer.wrap(annexB(archiver.sps)));
        video.setByteBuffer("csd-1", ByteBuffer.wrap(annexB(archiver.pps)));
        track = muxer.addTrack(video);
        // With record-audio on, the AAC of the connection's audio recorder (startAudioRecording) is
        // a second track, which its worker (BackgroundWorker 1) writes through archiverHelper.
        AudioRecorder recorder = archiver.callback == null ? null : archiver.callback.audioCapture;
        EncoderState aac = archiver.recordAudio && recorder != null && recorder.saving && !recorder.stopped ? recorder.encoderState : null;
        // Both tracks are added before start(), since MediaMuxer takes no new tracks once started.
        int audioTrack = aac == null ? -1 : muxer.addTrack(aac.codec.getOutputFormat());
        muxer.start();
        fileBytes = 0;
        if (aac != null) {
            MuxerHolder holder = archiver.callback.archiverHelper;
            // Muxer, track index and started flag change together under the holder's lock, so the
            // audio worker never sees a started track without its muxer.
            holder.lock.lock();
            holder.muxer = muxer;
            aac.trackIndex = audioTrack;
            aac.started = true;
            holder.lock.unlock();
            audio = aac;
        }
    }

    /**
     * A copy in the form MediaMuxer takes, Annex-B with 00 00 00 01 start codes: the archive's
     * encoder hands on each NAL unit with a 4-byte length prefix.
     */
    private static byte[] annexB(byte[] data) {
        // The clone leaves the queued packet's bytes as they were, and its length equals
        // packet.data.length, which fileBytes counts.
        byte[] copy = data.clone();
        EncoderConnection.writeStartCode(copy);
        return copy;
    }

    private void close() {
        // The audio worker is detached first, under the lock, so it stops writing before this
        // muxer is stopped and released.
        if (audio != null) {
            MuxerHolder holder = archiver.callback.archiverHelper;
            holder.lock.lock();
            audio.started = false;
            holder.muxer = null;
            holder.lock.unlock();
            audio = null;
        }
        try {
            if (muxer != null) {
                muxer.stop();
                muxer.release();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (Exception ignored) {
        }
        // Cleared even if stop or release failed, so a repeated close() does nothing.
        muxer = null;
        descriptor = null;
    }
}
