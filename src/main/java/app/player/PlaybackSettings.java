/*
 * A plain holder of playback fields. The Boolean flags are boxed, so they can be null.
 */
package app.player;

import uk.org.videosoft.rtsplib.FFmpegLibrary;

public final class PlaybackSettings {

    public FFmpegLibrary library;
    public Boolean enabled;
    public Boolean ready;
    public Boolean active;
    public int widthHint;
    public int heightHint;
    public String url;
}
