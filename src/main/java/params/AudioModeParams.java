package params;

/** The parts of an audio mode such as "64kbps mono 48000 Hz". */
public final class AudioModeParams {
    public final String bitrate;
    public final String channels;
    public final String sampleRate;

    public AudioModeParams(String bitrate, String channels, String sampleRate) {
        this.bitrate = bitrate;
        this.channels = channels;
        this.sampleRate = sampleRate;
    }
}
