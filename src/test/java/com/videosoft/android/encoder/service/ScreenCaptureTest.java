/*
 * Streams screen capture from ScreenCaptureService to a viewer with no real display. Two shadows
 * make a granted projection non-null and give it a virtual display that just keeps the given
 * surface. ScreenImage produces synthetic 320x240 frames, which waitFor pushes into processImage
 * while the service is streaming. The test saves the server settings through the activity and then
 * finishes it, so the service works from stored settings alone. It then starts capture through
 * CaptureBinder, checks that frames reach a viewer, and stops capture.
 */
package com.videosoft.android.encoder.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;

import com.videosoft.android.combined.model.PreferencesHelper;
import com.videosoft.android.encoder.view.MainActivityEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

import app.capture.CaptureBinder;
import app.encoder2.EncoderViewModel;
import permissions.AppPermissions;
import server.StandInServer;
import testing.Devices;
import testing.Encoders;
import testing.Encoders.StreamViewer;

/** Screen capture: with the projection granted, CaptureBinder.startCapture streams the screen's frames to a subscribed viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Devices.FlaggedCodec.class, ScreenCaptureTest.GrantedProjections.class, ScreenCaptureTest.Projection.class})
public class ScreenCaptureTest {
    // Each test gets its own StandInServer, started on a free port.
    private final StandInServer server = new StandInServer("admin:admin");
    private ScreenCaptureService service;
    private StreamViewer viewer;

    /** The system's projection service: a granted result (RESULT_OK) gives a projection. */
    @Implements(MediaProjectionManager.class)
    public static class GrantedProjections {
        /**
         * Any result code other than RESULT_OK gives null, which is the path a refused grant would
         * take.
         */
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            // The MediaProjection constructor is reached by reflection with a null projection
            // binder and display manager; the Projection shadow below replaces the constructor
            // body, so the nulls are never used.
            return resultCode != Activity.RESULT_OK ? null : ReflectionHelpers.callConstructor(MediaProjection.class,
                    ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()),
                    ClassParameter.from(IMediaProjection.class, null), ClassParameter.from(DisplayManager.class, null));
        }
    }

    /** A projection whose virtual display draws into the given surface. */
    @Implements(MediaProjection.class)
    public static class Projection {
        /**
         * An empty body skips the real constructor, which would need the system projection
         * service.
         */
        @Implementation
        protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
        }

        /**
         * Callbacks are dropped: the projection is never stopped by the system in these tests.
         */
        @Implementation
        protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
        }

        /**
         * Returns a VirtualDisplay wrapping only the caller's surface; the name, size, density,
         * flags and callback are ignored.
         */
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags, Surface surface,
                VirtualDisplay.Callback callback, Handler handler) {
            // The display-manager, display and callback arguments are null, so only members that
            // use the surface are safe to call on the result.
            return ReflectionHelpers.callConstructor(VirtualDisplay.class, ClassParameter.from(DisplayManagerGlobal.class, null),
                    ClassParameter.from(Display.class, null), ClassParameter.from(IVirtualDisplayCallback.class, null),
                    ClassParameter.from(Surface.class, surface));
        }

        /**
         * Stopping has nothing to release in this shadow.
         */
        @Implementation
        protected void stop() {
        }
    }

    /** One RGBA frame of the screen as the virtual display's reader hands it over. */
    private static final class ScreenImage extends Image {
        /**
         * 320x240 pixels at 4 bytes each come to 307200 bytes; all are filled in the constructor
         * and shared by the single plane.
         */
        private final ByteBuffer pixels;

        ScreenImage(int shade) {
            pixels = ByteBuffer.allocate(320 * 240 * 4);
            for (int i = 0; i < 320 * 240; i++) {
                // Each pixel's byte order is column plus shade (wrapped to 0-255), 64, row, 255;
                // for shade 24 the pixel at column 10, row 3 is 34, 64, 3, 255.
                pixels.put((byte) ((i % 320 + shade) & 0xff)).put((byte) 64).put((byte) (i / 320)).put((byte) 255);
            }
            // rewind puts the position back to 0 after the puts, so the reader sees the whole
            // buffer from the first pixel.
            pixels.rewind();
        }

        @Override public int getFormat() { return 1; }
        @Override public int getWidth() { return 320; }
        @Override public int getHeight() { return 240; }
        /**
         * A fresh nanoTime on every call gives each frame an increasing timestamp.
         */
        @Override public long getTimestamp() { return System.nanoTime(); }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() { }

        @Override
        public Plane[] getPlanes() {
            // A single plane with pixel stride 4 and row stride 1280 (320*4) describes tightly
            // packed rows with no padding.
            return new Plane[] {new Plane() {
                @Override public int getRowStride() { return 320 * 4; }
                @Override public int getPixelStride() { return 4; }
                @Override public ByteBuffer getBuffer() { return pixels; }
            }};
        }
    }

    @After
    public void tearDown() throws Exception {
        if (viewer != null) {
            viewer.close();
        }
        server.stop();
    }

    private boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Frames are pushed only while isStreaming; the shade grows by 8 per round, so consecutive
        // frames differ.
        return Encoders.waitFor(i -> {
            if (service.isStreaming) {
                service.processImage(new ScreenImage(i * 8));
            }
        }, condition);
    }

    @Test(timeout = 120000)
    public void grantedCaptureStreamsScreenToViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(AppPermissions.EXTENDED_PERMISSIONS);
        Devices.h264Encoder();
        int port = server.start(0);
        // The encoder's server as its settings keep it; the low profile (320x240) keeps the software codec quick.
        MainActivityEncoder activity = Robolectric.buildActivity(MainActivityEncoder.class).setup().get();
        EncoderViewModel model = activity.viewModel;
        model.activeSettings.setHostname("127.0.0.1");
        model.activeSettings.setPort(String.valueOf(port));
        model.activeSettings.setEncoderID("screen-1");
        // Settings are saved before the service starts, so the service reads this host, port and
        // encoder id from storage.
        model.saveSettings(false);
        new PreferencesHelper(app).saveTargetProfile(2);
        activity.finish();

        ServiceController<ScreenCaptureService> controller = Robolectric.buildService(ScreenCaptureService.class,
                ScreenCaptureService.Companion.intent(app, Activity.RESULT_OK, new Intent())).create().startCommand(0, 1);
        service = controller.get();
        // A null projection here would mean the grant result did not reach getMediaProjection.
        assertNotNull(service.mediaProjection);
        // The binder returned by onBind is cast to CaptureBinder, which starts and stops capture.
        CaptureBinder binder = (CaptureBinder) service.onBind(null);
        binder.startCapture();
        assertTrue(waitFor(() -> server.connectedEncoders().contains("screen-1")));
        viewer = new StreamViewer(port).subscribe();
        assertTrue(waitFor(() -> viewer.framesAfterInfo(null) >= 2));
        // Stopping capture must also close the server link, so the encoder id disappears from the
        // server's list.
        binder.stopCapture();
        assertTrue(waitFor(() -> !server.connectedEncoders().contains("screen-1")));
    }
}
