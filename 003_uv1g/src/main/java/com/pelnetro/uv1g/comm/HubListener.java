package com.pelnetro.uv1g.comm;

import javax.usb.UsbDevice;

/**
 * Alert clients to attach and detachment events within the USB system.
 */
public interface HubListener {
    /**
     * Called when the RDX base USB device is attached.
     * @param device the device that was connected
     */
    public void baseAttached(UsbDevice device);

    /**
     * Called when the RDX RadioBelt USB device is attached.
     * @param device the device that was connected
     */
    public void beltAttached(UsbDevice device);

    /**
     * Called when the RDX base USB device is detached.
     * @param device the device that was disconnected
     */
    public void baseDetached(UsbDevice device);

    /**
     * Called when the RDX RadioBelt USB device is detached.
     * @param device the device that was disconnected
     */
    public void beltDetached(UsbDevice device);
}
