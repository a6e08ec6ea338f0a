// Stands in for the javax.usb services implementation (usb4java in the product) that UsbHostManager
// loads by the class name in javax.usb.properties (the stand-in's own copy is stubs/usb/). It plugs in
// stand-in devices: at start (-Duv1gstub.devices=base,belt,belt), from standard input while the
// program runs (-Duv1gstub.stdin=true; lines "plug base", "plug belt", "unplug N", "list"), or from
// tests (plug, unplug, unplugAll, plugged). Attach and detach are announced on a stand-in thread, and
// only to listeners already added. A device that reboots re-enumerates: it detaches and attaches again
// as a new device object after -Duv1gstub.rebootMillis (default 1500).
package uv1gstub.usb;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.usb.UsbHub;
import javax.usb.UsbServices;
import javax.usb.event.UsbServicesEvent;
import javax.usb.event.UsbServicesListener;

import uv1gstub.BaseEngine;
import uv1gstub.BeltEngine;
import uv1gstub.DeviceEngine;

public class StubUsbServices implements UsbServices {
    private static final List<UsbServicesListener> listeners = new CopyOnWriteArrayList<>();
    private static final List<VirtualUsbDevice> plugged = new CopyOnWriteArrayList<>();
    private static final ExecutorService hotplug = Executors.newSingleThreadExecutor(r -> daemon(r, "uv1gstub-hotplug"));
    private static final ScheduledExecutorService ticker =
            Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "uv1gstub-status"));
    private static UsbServices services;
    private static int count;

    static {
        long millis = Long.getLong("uv1gstub.statusMillis", 1000);
        ticker.scheduleAtFixedRate(() -> plugged.forEach(VirtualUsbDevice::tick), millis, millis, TimeUnit.MILLISECONDS);
        for (String kind : System.getProperty("uv1gstub.devices", "").split(",")) {
            if (!kind.isBlank()) {
                plug(kind.trim());
            }
        }
        if (Boolean.getBoolean("uv1gstub.stdin")) {
            daemon(StubUsbServices::readCommands, "uv1gstub-stdin").start();
        }
    }

    public StubUsbServices() {
        services = this;
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    /** Plugs in a new stand-in device with factory settings: "base" or "belt". */
    public static synchronized VirtualUsbDevice plug(String kind) {
        int n = count + 1;
        if ("base".equals(kind)) {
            return plug(new BaseEngine(String.format("SB%05d", n)));
        } else if ("belt".equals(kind)) {
            return plug(new BeltEngine(String.format("SP%05d", n), "BP" + n));
        }
        throw new IllegalArgumentException("plug base or plug belt, not " + kind);
    }

    /** Plugs in a device run by the given engine (a test may set its state first). */
    public static synchronized VirtualUsbDevice plug(DeviceEngine engine) {
        VirtualUsbDevice d = new VirtualUsbDevice(++count, engine instanceof BaseEngine ? "base" : "belt", engine);
        plugged.add(d);
        for (UsbServicesListener l : listeners) {
            hotplug.execute(() -> l.usbDeviceAttached(new UsbServicesEvent(services, d.device)));
        }
        return d;
    }

    /** Unplugs a device; its detach is announced to the listeners that saw it attach. */
    public static synchronized void unplug(VirtualUsbDevice d) {
        if (plugged.remove(d)) {
            d.detach();
            for (UsbServicesListener l : listeners) {
                hotplug.execute(() -> l.usbDeviceDetached(new UsbServicesEvent(services, d.device)));
            }
        }
    }

    /** A reboot: the device detaches, then after uv1gstub.rebootMillis attaches again as a new device object. */
    static synchronized void reenumerate(VirtualUsbDevice d) {
        if (!plugged.contains(d)) {
            return; // unplugged by hand while it rebooted
        }
        unplug(d);
        ticker.schedule(() -> {
            d.engine.fw.reboot();
            plug(d.engine);
        }, Long.getLong("uv1gstub.rebootMillis", 1500), TimeUnit.MILLISECONDS);
    }

    public static void unplug(int number) {
        plugged.stream().filter(d -> d.number == number).findFirst().ifPresent(StubUsbServices::unplug);
    }

    public static void unplugAll() {
        plugged.forEach(StubUsbServices::unplug);
    }

    public static List<VirtualUsbDevice> plugged() {
        return List.copyOf(plugged);
    }

    private static void readCommands() {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                String[] w = line.trim().split("\\s+");
                try {
                    if (w[0].equals("plug") && w.length == 2) {
                        VirtualUsbDevice d = plug(w[1]);
                        System.out.println("plugged " + d.number + " " + d.kind + " " + d.engine.serial);
                    } else if (w[0].equals("unplug") && w.length == 2) {
                        unplug(Integer.parseInt(w[1]));
                    } else if (w[0].equals("list")) {
                        plugged.forEach(d -> System.out.println(d.number + " " + d.kind + " " + d.engine.serial));
                    } else if (!w[0].isEmpty()) {
                        System.out.println("commands: plug base | plug belt | unplug N | list");
                    }
                } catch (IllegalArgumentException e) {
                    System.out.println(e.getMessage());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void addUsbServicesListener(UsbServicesListener listener) {
        synchronized (StubUsbServices.class) {
            listeners.add(listener);
            for (VirtualUsbDevice d : plugged) {
                hotplug.execute(() -> listener.usbDeviceAttached(new UsbServicesEvent(this, d.device)));
            }
        }
    }

    @Override
    public void removeUsbServicesListener(UsbServicesListener listener) {
        listeners.remove(listener);
    }

    @Override
    public UsbHub getRootUsbHub() {
        throw new UnsupportedOperationException("the stand-in has no root hub");
    }

    @Override
    public String getApiVersion() {
        return "1.0.2";
    }

    @Override
    public String getImpVersion() {
        return "stand-in";
    }

    @Override
    public String getImpDescription() {
        return "USB device stand-in";
    }
}
