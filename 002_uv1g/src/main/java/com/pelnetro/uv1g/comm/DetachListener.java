/*
 * Callback for reacting when a javax.usb device is detached.
 */
package com.pelnetro.uv1g.comm;

import javax.usb.UsbDevice;

public interface DetachListener {
    /**
     * Receives the detached device.
     */
    public void deviceDetached(UsbDevice device);

}
