package app.usb;

import android.hardware.usb.UsbDevice;

import java.util.HashMap;

/**
 * Callbacks for USB attach and detach, received frames, commands and stop.
 */
public interface UsbDeviceListener {

    void onDeviceAttached(HashMap<String, Integer> map, UsbDevice dev);

    void onFrameReceived(long timestamp, int width, int height, byte[] data);

    void onCommand(String cmd, HashMap<String, Integer> params);

    void onStop();

    void onDeviceDetached(UsbDevice dev);
}
