package com.videosoft.android.viewer.view;

import static org.junit.Assert.assertTrue;
import static testing.Viewers.tap;
import static testing.Viewers.waitFor;

import android.widget.TextView;

import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.view.MainActivityEncoder;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StandInServer;
import testing.Devices;
import testing.Encoders;
import testing.Viewers;

/** The live view with the app's own encoder on the other side (its camera fed while the test runs). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Devices.FlaggedCodec.class)
public class ViewerAppEncoderTest {
    /**
     * The credentials match the user and password that setUp passes to logIn.
     */
    private final StandInServer server = new StandInServer("viewer:secret");
    private MainActivityEncoder encoder;
    private MainActivityViewer activity;
    /**
     * Volatile because the camera thread reads it while tearDown clears it on the test thread;
     * once cleared, the loop ends after at most one more sleep.
     */
    private volatile boolean feeding = true;

    @Before
    public void setUp() throws Exception {
        int port = server.start(0);
        encoder = Encoders.recordScreen(server, port, "phone-1");
        Thread camera = new Thread(() -> {
            // The counter i is the frame index passed to each cameraFrames call, and the flag is
            // rechecked before every frame.
            for (int i = 0; feeding; i++) {
                Encoders.cameraFrames(encoder).accept(i);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt ends the feeding thread at once.
                    return;
                }
            }
        });
        // As a daemon, the thread cannot keep the JVM alive if tearDown never runs.
        camera.setDaemon(true);
        camera.start();
        activity = Viewers.logIn(port, "viewer", "secret");
    }

    @After
    public void tearDown() {
        feeding = false;
        // Streaming is stopped before the server goes down, so the encoder's session ends while
        // its peer still exists.
        encoder.viewModel.getEncoderManager().stopStreaming(true, true);
        server.stop();
    }

    // Rewind, play/pause (the live stream pauses) and "Go to" today at the time the dialog shows reach the server.
    @Test(timeout = 180000)
    public void playbackControlsSendRewindPauseAndGoTo() {
        VideoViewerFragment viewer = Viewers.openStream(activity);
        // Waiting for playback first makes the control taps act on a running stream.
        waitFor(() -> viewer.isPlaying);
        tap(viewer.binding.rewindButton);
        tap(viewer.binding.playButton);
        tap(viewer.binding.dateButton);
        // The time view is taken before OK closes the dialog, because its text is parsed after the
        // commands arrive.
        TextView time = viewer.dialog.findViewById(R.id.time_tv);
        tap(viewer.dialog.findViewById(R.id.btn_ok));
        // Three commands are expected, in tap order: rewind, pause, then go-to.
        waitFor(() -> server.ptzCommands().size() >= 3);
        List<String> sent = server.ptzCommands();
        assertTrue(sent.get(0), sent.get(0).startsWith("STREAM_REWIND") && sent.get(0).contains("\"speed\":-1"));
        assertTrue(sent.get(1), sent.get(1).startsWith("STREAM_PAUSE"));
        String[] shown = time.getText().toString().split(":");
        // For example, a shown "14:30" becomes today at 14:30 local time, converted to UTC and
        // formatted to the minute. The assertion then only needs contains to match, whatever
        // seconds the command carries.
        String at = new DateTime().withTimeAtStartOfDay().plusHours(Integer.parseInt(shown[0]))
                .plusMinutes(Integer.parseInt(shown[1])).withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm");
        assertTrue(sent.get(2), sent.get(2).startsWith("STREAM_GOTO") && sent.get(2).contains(at));
    }
}
