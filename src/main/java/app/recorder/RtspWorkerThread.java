/*
 * Worker thread with two modes, chosen by the constructor. The no-argument form (mode 0) takes
 * EncodedPacket frames from a queue, maps each packet type to a ColorFormat, hands the frame to a
 * StreamEncoder and paces itself to the encoder's frame rate. The two-argument form (mode 1)
 * starts an FFmpeg stream from the playback settings, then idles until running is cleared. For
 * mode 0 the caller must set target to the ArrayBlockingQueue, payload to the StreamEncoder and
 * running to true before start(). Both modes stop by the owner setting running to false.
 */
package app.recorder;

import app.player.PlaybackSettings;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import uk.org.videosoft.rtsplib.FFmpegLibrary;

public final class RtspWorkerThread extends Thread {

    public final int mode;
    public Object target;
    public Object payload;
    public boolean running;

    public RtspWorkerThread() {
        mode = 0;
    }

    public RtspWorkerThread(FFmpegLibrary library, PlaybackSettings sessionSettings) {
        mode = 1;
        this.target = library;
        // Mode 1 also needs running set to true before start(); otherwise the idle loop ends right
        // after the stream starts.
        this.running = false;
        this.setName("RTSPThread");
        this.payload = sessionSettings;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                long startTime;
                EncodedPacket packet;
                ColorFormat colorType;
                while (this.running) {
                    startTime = System.currentTimeMillis();

                    try {
                        // The 100 ms timeout lets the loop check running again even when no frames
                        // arrive, so a stop takes effect within about 100 ms. An interrupt counts
                        // as no packet.
                        packet = (EncodedPacket) ((ArrayBlockingQueue) this.target).poll(100, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        packet = null;
                    }

                    if (this.running && packet != null) {
                        try {
                            ColorFormat colorFormat;
                            colorType = ColorFormat.NV21;
                            // done starts true only for NV21, with NV21 as the default format.
                            // Each later check overwrites the format for its own type, and a type
                            // not listed leaves done false, so the packet is dropped.
                            boolean done = packet.type == PacketType.YUV_VIDEO_NV21;
                            if (packet.type == PacketType.YUV_VIDEO_NV12) {
                                done = true;
                                colorFormat = ColorFormat.NV12;
                            } else {
                                colorFormat = colorType;
                            }

                            if (packet.type == PacketType.YUV_VIDEO_I420) {
                                done = true;
                                colorFormat = ColorFormat.I420;
                            }

                            if (packet.type == PacketType.YUV_VIDEO_YV12) {
                                done = true;
                                colorFormat = ColorFormat.YV12;
                            }

                            if (packet.type == PacketType.RGB) {
                                done = true;
                                colorFormat = ColorFormat.RGB;
                            }

                            if (packet.type == PacketType.RGBA) {
                                done = true;
                                colorFormat = ColorFormat.RGBA;
                            }

                            if (packet.type == PacketType.YUV_VIDEO_YUYV) {
                                colorFormat = ColorFormat.YUYV;
                                done = true;
                            }

                            if (done) {
                                ((StreamEncoder) this.payload).queueFrame(packet.data, colorFormat, packet.width, packet.height, packet.rotation);
                                // Frame period in milliseconds, for example 1000 / 25 fps = 40. An
                                // fps of zero throws ArithmeticException after the frame was
                                // queued, and the catch below swallows it.
                                int delayTime = 1000 / ((StreamEncoder) this.payload).settings.getFps();
                                long elapsed = System.currentTimeMillis() - startTime;
                                // Sleeps out the rest of the frame period, with a floor of 10 ms:
                                // at 40 ms per frame and 15 ms elapsed it sleeps 25 ms, and at 50
                                // ms elapsed it sleeps 10 ms.
                                Thread.sleep(elapsed < delayTime ? delayTime - elapsed : 10L);
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }

                ((ArrayBlockingQueue) this.target).clear();
                // After a stop, frames still queued are discarded and the queue reference is
                // released.
                this.target = null;
            }
            default -> {
                PlaybackSettings sessionSettings = (PlaybackSettings) this.payload;
                FFmpegLibrary library = sessionSettings.library;

                String videoUrl = sessionSettings.url;

                ((FFmpegLibrary) this.target).getClass();
                // The stream parameters all come from sessionSettings, including which library
                // instance to use.
                FFmpegLibrary.startStream(library, videoUrl, sessionSettings.enabled, sessionSettings.ready, sessionSettings.active, sessionSettings.widthHint, sessionSettings.heightHint);

                // Keeps the thread alive while the stream runs, checking running once a second, so
                // a stop can take up to a second to end this loop.
                while (this.running) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
