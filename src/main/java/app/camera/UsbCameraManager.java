/*
 * Tracks USB video devices through USBMonitor callbacks. An attach of a qualifying device notifies
 * the listener and asks for permission. A connect opens the device into a UvcCameraHolder and maps
 * its name to its id, and a disconnect tears that holder down and drops the mapping. The cameras
 * list, nameToId and selectedDeviceId are shared with UsbCameraView, which picks and starts the
 * preview. previewWidth and previewHeight are written there and read by each holder's frame
 * callback.
 */
package app.camera;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.widget.Toast;

import com.serenegiant.usb.USBMonitor;
import com.videosoft.android.encoder.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.encoder2.EncoderViewModel;
import app.recorder.UsbCameraEncoderHelper;
import com.videosoft.android.encoder.view.MainActivityEncoder;
import app.usb.UsbDeviceListener;

public final class UsbCameraManager implements USBMonitor.OnDeviceConnectListener {

    public UsbDeviceListener listener;
    public static final UsbCameraEncoderHelper workerPool = new UsbCameraEncoderHelper(2);

    public Context context;

    public USBMonitor monitor;

    public final ArrayList<UvcCameraHolder> cameras = new ArrayList<>();

    /**
     * Keyed by product name, or the fallback name when there is none. Two devices with the same
     * name share one key, and the later connect overwrites the earlier id.
     */
    public final HashMap<String, Integer> nameToId = new HashMap<>();

    /**
     * Device id of the camera being previewed, or -1 for none. UsbCameraView.attach sets it, and
     * it is cleared by UsbCameraView.detach or by unplugging that device.
     */
    public int selectedDeviceId = -1;

    public static UsbCameraManager instance = null;

    /**
     * Frame size of the selected camera. It starts at 640x480 and is replaced by the best
     * supported size once a camera is configured.
     */
    public int previewWidth;
    public int previewHeight;

    /** The record screen's activity and view model, given after every start-up (EncoderActionRunnable(8)). */
    public MainActivityEncoder activity;
    public EncoderViewModel viewModel;

    public UsbCameraManager(Context context, UsbDeviceListener callback) {
        this.context = context;

        previewWidth = 640;
        previewHeight = 480;

        try {
            listener = callback;
            monitor = new USBMonitor(this.context, this);
            monitor.register();
        }
        catch (Exception e) {
            e.toString();
            // With no monitor, onAttach still notifies the listener but skips the permission
            // request.
            monitor = null;
        }
    }

    @Override
    public void onAttach(UsbDevice device) {
        // Video- and misc-class devices are always accepted. Per-interface devices are accepted
        // only while no camera is held, e.g. a composite device plugged in while cameras is empty.
        if ((device != null && device.getDeviceClass() == UsbConstants.USB_CLASS_VIDEO) ||
                (device != null && device.getDeviceClass() == UsbConstants.USB_CLASS_MISC) ||
                (device != null && device.getDeviceClass() == UsbConstants.USB_CLASS_PER_INTERFACE && cameras.size() == 0)) {
            if (listener != null)
                listener.onDevicePlugged(device);

            if (monitor != null)
                monitor.requestPermission(device);
        }
    }

    @Override
    public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
        String deviceName = device != null && device.getProductName() != null ?
            device.getProductName() : "Generic USB Camera";

        nameToId.containsKey(deviceName);

        try {
            // If opening the camera throws, no holder is added and neither the mapping nor the
            // listener call happens, but the connected toast still shows.
            UvcCameraHolder holder = new UvcCameraHolder(this, device, ctrlBlock);
            cameras.add(holder);

            nameToId.put(deviceName, device.getDeviceId());

            if (listener != null)
                listener.onDeviceConnected(nameToId, device);
        }
        catch (Exception e) {
            e.toString();
        }

        String deviceConnImsg = context.getString(R.string.usb_camera_connected);
        Toast.makeText(context, deviceConnImsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDettach(UsbDevice device) {
        if (listener != null)
            listener.onStop();
    }

    @Override
    public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {

        int deviceId = device != null ? device.getDeviceId() : -1;

        UvcCameraHolder holder = null;
        // There is no break, so if several holders share the id, the last one in the list wins.
        for (UvcCameraHolder h : cameras) {
            if (h.device.getDeviceId() == deviceId) {
                holder = h;
            }
        }

        if (holder != null) {
            // Disabled before removal so frames still in flight are dropped; the unplugged camera
            // is then stopped and destroyed.
            holder.callbackEnabled = false;
            holder.camera.stopPreview();
            holder.camera.destroy();
            cameras.remove(holder);
            if (selectedDeviceId == holder.device.getDeviceId())
                selectedDeviceId = -1;

            Integer id = nameToId.get(holder.getDeviceName());
            nameToId.remove(holder.getDeviceName());

            if (listener != null)
                listener.onDeviceDisconnected(holder.getDeviceName(), nameToId);
        }

        String deviceDisconnImsg = context.getString(R.string.usb_camera_disconnected);
        Toast.makeText(context, deviceDisconnImsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel(UsbDevice device) {
    }
}
