/*
 * Runs a single Live555Wrapper.play call on a dedicated, named thread, passing the stored wrapper
 * along with the URL, mode, reconnect flag and start time.
 */
package app.player;

import uk.org.videosoft.rtsplib.Live555Wrapper;

public final class RtspThread extends Thread {
    public boolean autoReconnect;
    public String url;
    /**
     * Empty by default and passed to play as it is.
     */
    public String absStartTime = "";
    /**
     * Passed to play unchanged. It is 1 unless it is set otherwise before start.
     */
    public int rtspMode = 1;
    public final Live555Wrapper wrapper;

    public RtspThread(final Live555Wrapper wrapper) {
        super();
        this.wrapper = wrapper;
        setName("Live555 RTSPThread");
    }

    /**
     * url, rtspMode, autoReconnect and absStartTime are read when run starts, so set them before start().
     */
    @Override
    public final void run() {

        Live555Wrapper wrapper = this.wrapper;

        try {
            wrapper.getClass();
        } catch (Throwable t) {
            t.toString();
        }
        Live555Wrapper.play(wrapper, url, rtspMode, autoReconnect, absStartTime);
        try {

            wrapper.getClass();
        } catch (Throwable t) {
            t.toString();
        }
    }
}
