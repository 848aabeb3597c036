package com.videosoft.android.encoder.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.videosoft.android.combined.model.MessagesConstants;
import com.videosoft.android.encoder.R;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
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

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.camera.CameraId;
import app.ui.binding.FormBinding;
import permissions.AppPermissions;
import server.StandInServer;
import testing.Devices;

/** The encoder's other video sources: USB camera (J10), IP/RTSP camera (J9), helper camera (J27). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Devices.FlaggedCodec.class)
public class EncoderSourcesTest {
    private static final MessagesConstants.Companion M = MessagesConstants.Companion;
    private final Application application = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private int port;
    private MainActivityEncoder activity;
    private final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
    private final List<Short> types = Collections.synchronizedList(new ArrayList<>());
    private Socket viewer;
    private ServerSocket helper;

    @Before
    public void setUp() throws Exception {
        shadowOf(application).grantPermissions(AppPermissions.EXTENDED_PERMISSIONS);
        Devices.cameras(application);
        Devices.h264Encoder();
        // The app keeps one USB manager per process; each test has a new application to watch.
        app.camera.UsbCameraManager.instance = null;
        server = new StandInServer("admin:admin");
        port = server.start(0);
        activity = Robolectric.buildActivity(MainActivityEncoder.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        if (viewer != null) {
            viewer.close();
        }
        if (helper != null) {
            helper.close();
        }
        activity.viewModel.getEncoderManager().stopStreaming(true, true);
        server.stop();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    private androidx.fragment.app.Fragment current() {
        return activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Logs in through the form and waits for the record screen. */
    private void logIn() throws Exception {
        FormBinding binding = ((LoginEncoderFragment) current()).binding;
        ((EditText) binding.secondDropdown).setText("127.0.0.1");
        ((EditText) binding.secondInput).setText(String.valueOf(port));
        ((EditText) binding.firstInput).setText("encoder-src");
        ((View) binding.primaryButton).performClick();
        assertTrue(waitFor(() -> server.connectedEncoders().contains("encoder-src")));
        assertTrue(waitFor(() -> activity.findViewById(R.id.iv_record) != null));
    }

    /** Opens the record screen's camera dialog and clicks one source. */
    private void choose(int button) {
        activity.findViewById(R.id.iv_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(button).getVisibility());
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(DataOutputStream out, short type, String json) throws Exception {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        out.writeShort(type);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    /** Sets IP camera 1 on the settings screens as a user does, then returns to the login form. */
    private void setRtspSource1(String address, boolean helperCamera) {
        Navigation.findNavController(activity, R.id.nav_host_encoder).navigate(R.id.EncoderSettingsMainFragment);
        shadowOf(Looper.getMainLooper()).idle();
        current().requireView().findViewById(R.id.section_other).findViewById(R.id.top_section).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        current().requireView().findViewById(R.id.rtsp1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AutoCompleteTextView) current().requireView().findViewById(R.id.rtsp_address)).setText(address);
        ((AutoCompleteTextView) current().requireView().findViewById(R.id.rtsp_transport)).setText("TCP");
        if (helperCamera) {
            current().requireView().findViewById(R.id.rtsp_mohoc).performClick();
        }
        current().requireView().findViewById(R.id.ic_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Navigation.findNavController(activity, R.id.nav_host_encoder).popBackStack(R.id.LoginEncoderFragment, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A viewer of the stand-in server subscribed to the encoder's stream. */
    private void subscribe() throws Exception {
        viewer = new Socket("127.0.0.1", port);
        DataOutputStream out = new DataOutputStream(viewer.getOutputStream());
        DataInputStream in = new DataInputStream(viewer.getInputStream());
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest("admin".getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        send(out, M.getCLIENT_CCS_LOGIN_Mh2AYeg(), "{\"username\":\"admin\",\"password\":\"" + hex + "\"}");
        send(out, M.getSTREAM_SUBSCRIBE_Mh2AYeg(), "{\"fepuid\":\"1\",\"streamid\":\"1\"}");
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    short type = in.readShort();
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    synchronized (received) {
                        received.add(body);
                        types.add(type);
                    }
                }
            } catch (Exception closed) {
                // the test ends
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** The pictures the viewer can decode from what it received. */
    private List<Picture> decoded() {
        H264Decoder decoder = new H264Decoder();
        List<Picture> pictures = new ArrayList<>();
        ByteArrayOutputStream parameterSets = null;
        synchronized (received) {
            for (int i = 0; i < types.size(); i++) {
                byte[] body = received.get(i);
                if (types.get(i) == M.getSTREAM_PARAM_SET_Mh2AYeg()) {
                    decoder = new H264Decoder();
                    parameterSets = new ByteArrayOutputStream();
                    parameterSets.write(body, 4, body.length - 4);
                } else if (types.get(i) == M.getSTREAM_DATA_Mh2AYeg() && parameterSets != null && (body[6] & 0xff) < 2) {
                    ByteArrayOutputStream unit = new ByteArrayOutputStream();
                    unit.write(parameterSets.toByteArray(), 0, parameterSets.size());
                    unit.write(body, 7, body.length - 7);
                    Picture picture;
                    try {
                        picture = decoder.decodeFrame(ByteBuffer.wrap(unit.toByteArray()),
                                Picture.create(1920, 1088, ColorSpace.YUV420J).getData());
                    } catch (RuntimeException noReferenceYet) {
                        // a P-frame received before the stream's next key frame
                        continue;
                    }
                    if (picture != null) {
                        pictures.add(picture);
                    }
                }
            }
        }
        return pictures;
    }

    /** The test feeds no frames itself: any picture the viewer decodes came from the chosen source. */
    private void assertViewerDecodesProfileSize() throws Exception {
        assertTrue(waitFor(() -> types.stream().filter(t -> t == M.getSTREAM_DATA_Mh2AYeg()).count() >= 2));
        assertTrue(waitFor(() -> decoded().size() >= 2)); // after the switch's key frame
        List<Picture> pictures = decoded();
        Picture last = pictures.get(pictures.size() - 1);
        assertEquals(1280, last.getCroppedWidth());
        assertEquals(720, last.getCroppedHeight());
    }

    @Test(timeout = 120000)
    public void usbCameraIsChosenStreamsAndDetachReturnsToBackCamera() throws Exception {
        logIn();
        UsbDevice camera = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1d6b, 0x0102, 14, 0, 0, "Test",
                "USB Cam", "1.0", new UsbConfiguration[0], "1", false, false, false, false, true)
                .build(new IUsbSerialReader.Default());
        ShadowUsbManager usb = shadowOf(application.getSystemService(UsbManager.class));
        usb.addOrUpdateUsbDevice(camera, true);
        application.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        assertTrue(waitFor(() -> activity.viewModel.settings.getUsbdevice() != null));

        subscribe();
        choose(R.id.btn_usb);
        assertViewerDecodesProfileSize();
        EncoderVideoRecordFragment record = (EncoderVideoRecordFragment) current();
        assertEquals(CameraId.USBCamera, record.cameraSwitcher.currentCamera);

        usb.removeUsbDevice(camera);
        application.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        assertTrue(waitFor(() -> record.cameraSwitcher.currentCamera == CameraId.BackCamera));
        assertEquals(CameraId.BackCamera, activity.viewModel.settings.getCurrentCamera());
    }

    @Test(timeout = 120000)
    public void rtspSourceSetInSettingsFeedsTheStream() throws Exception {
        setRtspSource1("rtsp://127.0.0.1:8554/cam", false);
        logIn();

        subscribe();
        choose(R.id.btn_rtsp1);
        assertViewerDecodesProfileSize();
        assertEquals(CameraId.RTSPCamera1, ((EncoderVideoRecordFragment) current()).cameraSwitcher.currentCamera);
    }

    @Test(timeout = 120000)
    public void helperCameraLinksOnPort7878AndTheDialogReportsTheLink() throws Exception {
        // A backlog of one: two waiting links fill the helper's queue, so the app's link waits (its
        // connect is retried) while the dialog reports the attempt.
        helper = new ServerSocket(7878, 1, InetAddress.getByName("127.0.0.1"));
        Socket first = new Socket("127.0.0.1", 7878);
        Socket second = new Socket("127.0.0.1", 7878);
        setRtspSource1("rtsp://127.0.0.1/live", true);
        logIn();

        choose(R.id.btn_rtsp1);
        EncoderVideoRecordFragment record = (EncoderVideoRecordFragment) current();
        TextView report = record.mohocDialogs.dialog.findViewById(R.id.tv);
        assertEquals("Connecting to 127.0.0.1:7878\n", report.getText().toString());

        helper.accept().close();
        helper.accept().close();
        first.close();
        second.close();
        Socket link = helper.accept();
        byte[] hello = new byte[11];
        new DataInputStream(link.getInputStream()).readFully(hello);
        assertEquals("{\"mode\":22}", new String(hello, StandardCharsets.UTF_8));
        link.getOutputStream().write("{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
        assertTrue(waitFor(() -> report.getText().toString().contains("Connected")));

        // The helper goes away: the link fails and its dialog closes.
        link.close();
        assertTrue(waitFor(() -> record.mohocFailed));
        assertEquals(null, record.mohocDialogs.dialog);
    }
}
