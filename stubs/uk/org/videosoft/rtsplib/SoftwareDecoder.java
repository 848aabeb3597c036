// Stand-in for uk.org.videosoft.rtsplib.SoftwareDecoder, part of the maker's native RTSP/FFmpeg
// library (not to be had here): only the view and picture the app's code reads.
package uk.org.videosoft.rtsplib;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class SoftwareDecoder {
    public ImageView outputView;
    public Bitmap bitmap;
}
