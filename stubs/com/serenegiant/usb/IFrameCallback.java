// Stand-in for com.serenegiant.usb.IFrameCallback of the UVC camera library (a device library, not
// to be had here): receives each preview frame of a UVCCamera.
package com.serenegiant.usb;

import java.nio.ByteBuffer;

public interface IFrameCallback {
    void onFrame(ByteBuffer frame);
}
