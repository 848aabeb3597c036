package app.usb;

import android.hardware.usb.UsbDevice;

import java.util.HashMap;

/**
 * Callbacks for a USB camera plugged in, connected and disconnected, received frames, and unplugged (onStop).
 */
public interface UsbDeviceListener {

    void onDeviceConnected(HashMap<String, Integer> nameToId, UsbDevice device);

    void onFrameReceived(long timestamp, int width, int height, byte[] data);

    void onDeviceDisconnected(String deviceName, HashMap<String, Integer> nameToId);

    void onStop();

    void onDevicePlugged(UsbDevice device);
}
