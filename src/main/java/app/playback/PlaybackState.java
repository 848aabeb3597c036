/*
 * Holds the state shared by the audio decode and write loops: the Opus decoder, the AudioTrack,
 * the encoded-packet input queue and the PCM output queue, plus flags that both loops read on each
 * pass. release() tears this down, and its released flag is what ends both loops.
 */
package app.playback;

import android.media.AudioTrack;

import com.theeasiestway.opus.Opus;

import com.theeasiestway.opus.Constants.Channels;
import com.theeasiestway.opus.Constants.FrameSize;
import com.theeasiestway.opus.Constants.SampleRate;

import app.recorder.UsbCameraEncoderHelper;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class PlaybackState {
    public boolean released;
    public Opus decoder;
    public AudioTrack audioTrack;
    public int audioState;
    public int inputQueueLimit = 60;
    public int outputQueueLimit = 120;
    public boolean audioPrimed;
    /**
     * Encoded packets go in here for the decode loop; decoded PCM goes to outputQueue for the
     * write loop, which clears both when it primes.
     */
    public final ConcurrentLinkedQueue inputQueue = new ConcurrentLinkedQueue();
    public final ConcurrentLinkedQueue outputQueue = new ConcurrentLinkedQueue();
    public SampleRate sampleRate = new SampleRate(48000);
    public final FrameSize packetBuffer = new FrameSize(2048);
    public final UsbCameraEncoderHelper statsWindow = new UsbCameraEncoderHelper(19);
    public boolean decoding = false;
    public boolean resetting = false;
    public boolean paused = false;
    public int frameRate;
    public boolean prepared;
    public final Channels channels = Channels.mono();

    public final void release() {
        try {
            // Set first, so both loops stop on their next check before the decoder and track go
            // away.
            released = true;
            decoding = false;
            Opus opus = this.decoder;
            // If no decoder was ever set, the outer handler catches this throw and the queues and
            // track are left as they are.
            if (opus == null) {
                Intrinsics.throwUninitializedPropertyAccessException("opusDecoder");
                throw null;
            }
            opus.decoderRelease();
            this.inputQueue.clear();
            outputQueue.clear();
            AudioTrack track = this.audioTrack;
            if (track != null) {
                try {
                    track.stop();
                    AudioTrack currentTrack = this.audioTrack;
                    if (currentTrack != null) {
                        currentTrack.release();
                    }
                } catch (Exception e) {
                    e.toString();
                }
                // Cleared even when stop or release threw, so a second release skips the track.
                this.audioTrack = null;
            }
        } catch (Exception e) {
            e.toString();
        }
    }
}
