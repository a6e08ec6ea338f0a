/*
 * Watches USB hot-plug events through the javax.usb services and tells a HubListener when a base
 * station or belt pack arrives or leaves. The constructor registers the instance as the services
 * listener. Attach events record every device's descriptor in deviceMap, but only devices with the
 * expected vendor and one of two product IDs are added to ourDevices and reported. Listener
 * callbacks run on the Swing event thread via invokeLater, so ourDevices is only touched there,
 * while deviceMap is updated on the thread delivering USB events.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.ByteUtilities;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbException;
import javax.usb.UsbHostManager;
import javax.usb.UsbHub;
import javax.usb.UsbPort;
import javax.usb.UsbServices;
import javax.usb.event.UsbServicesEvent;
import javax.usb.event.UsbServicesListener;

/**
 * This class manages hot plug events, and reports back connections/detections
 * of Base Stations and Belt Packs.
 */
public class UsbHubManager implements UsbServicesListener {

    private static final int RAD_VENDOR_ID = 0x26A6;
    private static final int RAD_BASE_STATION_ID = 0x0010;
    private static final int RAD_BELT_PACK_ID = 0x0011;
    /**
     * Receives attach and detach callbacks, always on the Swing event thread.
     */
    private HubListener hubListener;
    // map all devices and their device descriptors when they're attached...
    private Map<UsbDevice, UsbDeviceDescriptor> deviceMap
            = new HashMap<UsbDevice, UsbDeviceDescriptor>();
    // but only fire our attached notifications for our recognized device types.
    private List<UsbDevice> ourDevices = new LinkedList<UsbDevice>();

    public UsbHubManager(HubListener hubListener) {
        this.hubListener = hubListener;
        try {
            UsbServices usbServices = UsbHostManager.getUsbServices();
            // Listen for hot plug events
            usbServices.addUsbServicesListener(this);
        } catch (UsbException e) {
            // A failure to obtain the services is only logged, and the manager then receives no
            // hot-plug events.
            Protocol.logBlame(e);
        }
    }

    @Override
    public void usbDeviceAttached(final UsbServicesEvent event) {
        final UsbDevice device = event.getUsbDevice();
        final UsbDeviceDescriptor desc = device.getUsbDeviceDescriptor();
        final int vendorID = ByteUtilities.toUInt(desc.idVendor());
        final int productID = ByteUtilities.toUInt(desc.idProduct());
        Protocol.log("USB device attached. Vendor ID: " + vendorID
                 + " Product ID: " + productID);
        deviceMap.put(device, desc);
        // Devices from other vendors stay in deviceMap but get no ancestry log and no
        // notification.
        if (desc.idVendor() == RAD_VENDOR_ID) {
            sayAncestry(device, "  "); // NOI18N
            if (!device.isConfigured()) {
                // wait for it to be fully configured?
                Protocol.log("Not configured; allowing more time...");
                try {
                    // Blocks the thread delivering USB events for half a second; an interrupt is
                    // swallowed, and the notification goes ahead whether or not configuration
                    // finished.
                    Thread.sleep(500); // wait till it's ready
                } catch (InterruptedException ex) {
                }
            }
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Products other than the two known IDs are not added to ourDevices, which
                    // keeps their later detach silent.
                    if (productID == RAD_BASE_STATION_ID) {
                        ourDevices.add(device);
                        hubListener.baseAttached(device);
                    } else if (productID == RAD_BELT_PACK_ID) {
                        ourDevices.add(device);
                        hubListener.beltAttached(device);
                    }
                }
            });
        }
    }

    @Override
    public void usbDeviceDetached(final UsbServicesEvent event) {
        final UsbDevice device = event.getUsbDevice();
        // The descriptor saved at attach time supplies the IDs, and a device never seen attached
        // returns early without logging.
        final UsbDeviceDescriptor desc = deviceMap.get(device);
        if (desc == null) {
            return;
        }
        final int vendorID = ByteUtilities.toUInt(desc.idVendor());
        final int productID = ByteUtilities.toUInt(desc.idProduct());
        Protocol.log("USB device detached. Vendor ID: " + vendorID
                + " Product ID: " + productID);
        deviceMap.remove(device);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // remove returns true only for devices that produced an attach notification, so
                // detach callbacks mirror attach callbacks.
                if (ourDevices.remove(device)) {
                    if (productID == RAD_BASE_STATION_ID) {
                        hubListener.baseDetached(device);
                    } else if (productID == RAD_BELT_PACK_ID) {
                        hubListener.beltDetached(device);
                    }
                }
            }
        });
    }

    /**
     * Logs the chain from the device up to the root hub, adding two spaces of indent per level;
     * for example, a belt pack on one external hub logs the device at two spaces, the hub at four
     * and Root Hub at six.
     */
    private void sayAncestry(UsbDevice device, String indent) {
        if (device.isUsbHub() && ((UsbHub) device).isRootUsbHub()) {
            Protocol.log(indent + "Root Hub");
            return;
        }
        UsbDeviceDescriptor desc = device.getUsbDeviceDescriptor();
        final int vendorID = ByteUtilities.toUInt(desc.idVendor());
        final int productID = ByteUtilities.toUInt(desc.idProduct());
        String what = device.isUsbHub() ? "Hub " : "Device "; // NOI18N
        Protocol.log(indent + what + vendorID + "." + productID + " is attached to "); // NOI18N
        UsbPort usbPort = device.getParentUsbPort();
        // A null parent port ends the walk without a Root Hub line.
        if (usbPort != null) {
            UsbHub usbHub = usbPort.getUsbHub();
            sayAncestry(usbHub, indent + "  "); // NOI18N
        }
    }
}
