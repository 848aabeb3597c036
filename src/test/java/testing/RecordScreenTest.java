package testing;

import com.videosoft.android.encoder.view.MainActivityEncoder;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

import server.StandInServer;
import testing.Encoders.StreamViewer;

/**
 * The tests that start on the record screen: the app, with the device's MediaStore, logged in to
 * a stand-in server; camera frames are fed while a test waits.
 */
public abstract class RecordScreenTest {
    protected StandInServer server;
    protected int port;
    protected MainActivityEncoder activity;
    protected StreamViewer viewer;

    /** Device parts a test class sets up before the app starts, besides the cameras and the H.264 encoder. */
    protected void devices() {
    }

    @Before
    public void openRecordScreen() throws Exception {
        Devices.MediaFiles.install();
        devices();
        server = new StandInServer("admin:admin");
        port = server.start(0);
        activity = Encoders.recordScreen(server, port, getClass().getSimpleName());
    }

    @After
    public void leaveRecordScreen() throws Exception {
        if (viewer != null) {
            viewer.close();
        }
        // As when the record screen is left: the stream stops and so does the reconnect timer.
        activity.viewModel.cleanUp();
        server.stop();
    }

    protected boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return Encoders.waitFor(Encoders.cameraFrames(activity), condition);
    }
}
