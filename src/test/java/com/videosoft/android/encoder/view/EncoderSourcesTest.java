/*
 * Checks that the encoder streams from sources other than its built-in cameras: a USB camera
 * announced by broadcast, an IP camera set on the settings screens, and an IP camera reached
 * through a helper listening on local port 7878. setUp grants permissions, installs fake cameras
 * and codecs, starts a StandInServer and builds the activity. tearDown closes the viewer and the
 * helper socket, cleans up the view model and stops the server. Each test logs in, subscribes a
 * StreamViewer, picks a source in the record screen's camera dialog with choose, and requires
 * decoded pictures of 1280x720.
 */
package com.videosoft.android.encoder.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Encoders.waitFor;
import static testing.Encoders.M;
import static testing.Encoders.current;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.videosoft.android.encoder.R;

import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.camera.CameraId;
import permissions.AppPermissions;
import server.StandInServer;
import testing.Devices;
import testing.Encoders;
import testing.Encoders.StreamViewer;

/** The encoder's other video sources: USB camera, IP/RTSP camera, helper camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Devices.FlaggedCodec.class)
public class EncoderSourcesTest {
    /**
     * Robolectric gives each test a new application, and the permissions, USB manager and
     * broadcasts all go through this instance.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private int port;
    private MainActivityEncoder activity;
    private StreamViewer viewer;
    private ServerSocket helper;

    @Before
    public void setUp() throws Exception {
        // Permissions are granted before the activity is built.
        shadowOf(application).grantPermissions(AppPermissions.EXTENDED_PERMISSIONS);
        Devices.cameras(application);
        Devices.h264Encoder();
        Devices.aacEncoder();
        // The app keeps one USB manager per process; each test has a new application to watch.
        app.camera.UsbCameraManager.instance = null;
        server = new StandInServer("admin:admin");
        // start(0) binds a free port, which logIn and each StreamViewer connect to.
        port = server.start(0);
        activity = Robolectric.buildActivity(MainActivityEncoder.class).setup().get();
        // Runs the main looper so the activity's first screen is in place before the test acts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        // viewer and helper stay null in tests that do not use them.
        if (viewer != null) {
            viewer.close();
        }
        if (helper != null) {
            helper.close();
        }
        // As when the record screen is left: the stream stops and so does the reconnect timer.
        activity.viewModel.cleanUp();
        // The server stops last, after the view model has stopped streaming to it.
        server.stop();
    }

    private void logIn() throws InterruptedException {
        // Logs in with the encoder id encoder-src and a callback that does nothing.
        Encoders.logIn(activity, server, port, "encoder-src", i -> { });
    }

    /** Opens the record screen's camera dialog and clicks one source. */
    private void choose(int button) {
        activity.findViewById(R.id.iv_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The source button must be visible, so a source the dialog hides fails here instead of
        // being clicked.
        assertEquals(View.VISIBLE, dialog.findViewById(button).getVisibility());
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets IP camera 1 on the settings screens as a user does, then returns to the login form. */
    private void setRtspSource1(String address, boolean helperCamera) {
        // Opens main settings, then the other row's top section, then the first RTSP entry.
        Navigation.findNavController(activity, R.id.nav_host_encoder).navigate(R.id.EncoderSettingsMainFragment);
        shadowOf(Looper.getMainLooper()).idle();
        current(activity).requireView().findViewById(R.id.section_other).findViewById(R.id.top_section).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        current(activity).requireView().findViewById(R.id.rtsp1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AutoCompleteTextView) current(activity).requireView().findViewById(R.id.rtsp_address)).setText(address);
        ((AutoCompleteTextView) current(activity).requireView().findViewById(R.id.rtsp_transport)).setText("TCP");
        if (helperCamera) {
            // rtsp_mohoc marks this source as reached through the helper camera.
            current(activity).requireView().findViewById(R.id.rtsp_mohoc).performClick();
        }
        current(activity).requireView().findViewById(R.id.ic_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pops back to the login form and keeps it, ready for logIn.
        Navigation.findNavController(activity, R.id.nav_host_encoder).popBackStack(R.id.LoginEncoderFragment, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The test feeds no frames itself: any picture the viewer decodes came from the chosen source. */
    private void assertViewerDecodesProfileSize() throws Exception {
        // Waits for two data messages and two decoded pictures; only the last picture is measured.
        assertTrue(waitFor(() -> viewer.bodies(M.getSTREAM_DATA(), -1).size() >= 2));
        assertTrue(waitFor(() -> viewer.decoded().size() >= 2)); // after the switch's key frame
        List<Picture> pictures = viewer.decoded();
        Picture last = pictures.get(pictures.size() - 1);
        assertEquals(1280, last.getCroppedWidth());
        assertEquals(720, last.getCroppedHeight());
    }

    @Test(timeout = 120000)
    public void usbCameraIsChosenStreamsAndDetachReturnsToBackCamera() throws Exception {
        logIn();
        // Builds a USB device; the attach broadcast below is what the app reacts to, and the test
        // waits until usbdevice on its settings is no longer null.
        UsbDevice camera = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1d6b, 0x0102, 14, 0, 0, "Test",
                "USB Cam", "1.0", new UsbConfiguration[0], "1", false, false, false, false, true)
                .build(new IUsbSerialReader.Default());
        ShadowUsbManager usb = shadowOf(application.getSystemService(UsbManager.class));
        // The device is added to the shadow USB manager with permission granted before the
        // broadcast, so the app can find it while handling the broadcast.
        usb.addOrUpdateUsbDevice(camera, true);
        application.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        assertTrue(waitFor(() -> activity.viewModel.settings.getUsbdevice() != null));

        viewer = new StreamViewer(port).subscribe();
        choose(R.id.btn_usb);
        assertViewerDecodesProfileSize();
        EncoderVideoRecordFragment record = (EncoderVideoRecordFragment) current(activity);
        // cameraSwitcher.currentCamera names the source now in use.
        assertEquals(CameraId.USBCamera, record.cameraSwitcher.currentCamera);

        // Removing the device and broadcasting a detach must fall back to the back camera, both in
        // the switcher and in the settings.
        usb.removeUsbDevice(camera);
        application.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        assertTrue(waitFor(() -> record.cameraSwitcher.currentCamera == CameraId.BackCamera));
        assertEquals(CameraId.BackCamera, activity.viewModel.settings.getCurrentCamera());
    }

    @Test(timeout = 120000)
    public void rtspSourceSetInSettingsFeedsTheStream() throws Exception {
        // The source is set before login, so the record screen starts with it configured.
        setRtspSource1("rtsp://127.0.0.1:8554/cam", false);
        logIn();

        viewer = new StreamViewer(port).subscribe();
        choose(R.id.btn_rtsp1);
        assertViewerDecodesProfileSize();
        assertEquals(CameraId.RTSPCamera1, ((EncoderVideoRecordFragment) current(activity)).cameraSwitcher.currentCamera);
    }

    @Test(timeout = 120000)
    public void helperCameraLinksOnPort7878AndAfterItsDialogTheStreamMovesToIt() throws Exception {
        // The helper socket listens on loopback port 7878 before anything runs, so the app's
        // connection finds it.
        helper = new ServerSocket(7878, 50, InetAddress.getByName("127.0.0.1"));
        setRtspSource1("rtsp://127.0.0.1/live", true);
        logIn();
        viewer = new StreamViewer(port).subscribe();
        // The first STREAM_INFO is awaited here so that the switch to the helper later shows up as
        // a second one.
        assertTrue(waitFor(() -> viewer.bodies(M.getSTREAM_INFO(), -1).size() >= 1));

        choose(R.id.btn_rtsp1);
        EncoderVideoRecordFragment record = (EncoderVideoRecordFragment) current(activity);
        // The helper dialog's text view reports progress, and its first line must name the host
        // and port being connected to.
        TextView report = record.mohocDialogs.dialog.findViewById(R.id.tv);
        assertTrue(report.getText().toString(), report.getText().toString().startsWith("Connecting to 127.0.0.1:7878\n"));

        Socket link = helper.accept();
        // The app's first message must be exactly these 11 bytes: the JSON object with mode 22.
        byte[] hello = new byte[11];
        new DataInputStream(link.getInputStream()).readFully(hello);
        assertEquals("{\"mode\":22}", new String(hello, StandardCharsets.UTF_8));
        // a reply longer than the 1024-byte read buffer
        link.getOutputStream().write(("{\"status\":\"ok\",\"info\":\"" + "x".repeat(1100) + "\"}").getBytes(StandardCharsets.UTF_8));
        // The ready text may appear only after the whole reply has been read, which takes more
        // than one pass of the buffer.
        assertTrue(waitFor(() -> report.getText().toString().contains("Mohoc Ready to stream")));
        // Once ready, the dialog's button becomes visible, and clicking it moves the stream to the
        // helper's camera.
        View ok = record.mohocDialogs.dialog.findViewById(R.id.btn);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();

        // The stream restarts on the helper's camera (a new STREAM_INFO) and its pictures decode.
        assertTrue(waitFor(() -> record.cameraSwitcher.currentCamera == CameraId.RTSPCamera1
                && viewer.bodies(M.getSTREAM_INFO(), -1).size() >= 2));
        assertViewerDecodesProfileSize();

        // The helper goes away: the link fails instead of waiting.
        link.close();
        // Closing the accepted socket must set mohocFailed on the fragment.
        assertTrue(waitFor(() -> record.mohocFailed));
    }
}
