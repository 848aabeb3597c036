/*
 * Starts playback in the media player screen's VideoView once the MediaPlayer reports that it is
 * prepared, so the video plays without a separate start call. The view binding is read when the
 * callback fires, so it must still be set then, or checkNotNull throws.
 */
package app.viewer;

import android.media.MediaPlayer;
import android.widget.VideoView;

import app.font.ContentHolder;

import com.videosoft.android.viewer.view.ViewerMediaPlayer;

import kotlin.jvm.internal.Intrinsics;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final ViewerMediaPlayer viewerMediaPlayer;

    public VideoPreparedListener(ViewerMediaPlayer viewerMediaPlayer) {
        this.viewerMediaPlayer = viewerMediaPlayer;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        ViewerMediaPlayer viewerMediaPlayer = this.viewerMediaPlayer;
        Intrinsics.checkNotNullParameter(viewerMediaPlayer, "this$0");
        ContentHolder binding = viewerMediaPlayer.binding;
        Intrinsics.checkNotNull(binding);
        ((VideoView) binding.target).start();
    }
}
