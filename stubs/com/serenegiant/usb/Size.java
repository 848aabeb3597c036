// Stand-in for com.serenegiant.usb.Size of the UVC camera library (a device library, not to be had
// here): one preview size a UVCCamera offers.
package com.serenegiant.usb;

public final class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
