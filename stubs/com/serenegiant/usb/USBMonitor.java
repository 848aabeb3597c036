// Stand-in for com.serenegiant.usb.USBMonitor of the UVC camera library (a device library, not to be
// had here): reports the devices Android's UsbManager has (Robolectric's ShadowUsbManager in tests)
// and its attach/detach broadcasts, asks for permission, and hands a permitted device on as connected.
// Callbacks run on the main thread.
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public final class USBMonitor {
    private static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION";

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }

    /** A device the user allowed; UVCCamera.open takes it. */
    public static final class UsbControlBlock {
        private final UsbDevice device;

        /**
         * Only keeps the device; the library's UsbControlBlock opens a connection to it through
         * UsbManager when it is made, which this stub never does.
         */
        UsbControlBlock(UsbDevice device) {
            this.device = device;
        }

        public UsbDevice getDevice() {
            return device;
        }
    }

    private final Context context;
    private final OnDeviceConnectListener listener;
    private final UsbManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, UsbControlBlock> connected = new HashMap<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) return;
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                listener.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbControlBlock block = connected.remove(device.getDeviceName());
                if (block != null) listener.onDisconnect(device, block);
                listener.onDettach(device);
            } else if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                connect(device);
            } else {
                listener.onCancel(device);
            }
        }
    };

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        this.context = context;
        this.listener = listener;
        this.manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public void register() {
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            handler.post(() -> listener.onAttach(device));
        }
    }

    public void requestPermission(UsbDevice device) {
        if (manager.hasPermission(device)) {
            handler.post(() -> connect(device));
            return;
        }
        try {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
        } catch (RuntimeException e) {
            handler.post(() -> listener.onCancel(device));
        }
    }

    private void connect(UsbDevice device) {
        UsbControlBlock block = new UsbControlBlock(device);
        boolean createNew = connected.put(device.getDeviceName(), block) == null;
        listener.onConnect(device, block, createNew);
    }
}
