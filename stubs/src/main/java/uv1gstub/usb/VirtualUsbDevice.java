// Stands in for one device on USB as javax.usb shows it to the program (PROTOCOL.md §3.1): the
// device, its descriptor, configuration, interface 0, endpoints 0x02 (OUT) and 0x82 (IN) and their
// pipes, as Proxies offering only the members the program calls. Host frames go to the device engine;
// its frames come back one per IN transfer, copied into the program's buffer, on a stand-in thread.
package uv1gstub.usb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.usb.UsbConfiguration;
import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbDisconnectedException;
import javax.usb.UsbEndpoint;
import javax.usb.UsbInterface;
import javax.usb.UsbPipe;
import javax.usb.event.UsbPipeDataEvent;
import javax.usb.event.UsbPipeListener;

import uv1gstub.DeviceEngine;

public class VirtualUsbDevice implements InvocationHandler {
    public final int number;
    public final String kind;
    public final DeviceEngine engine;
    public final UsbDevice device;
    private final short product;
    private final Object descriptor, configuration, inyerface, inEndpoint, outEndpoint;
    private final UsbPipe inPipe, outPipe;
    private final List<UsbPipeListener> pipeListeners = new CopyOnWriteArrayList<>();
    private final LinkedList<byte[]> toHost = new LinkedList<>();
    private byte[] pendingRead;
    private boolean attached = true, claimed, inOpen, outOpen;

    VirtualUsbDevice(int number, String kind, DeviceEngine engine) {
        this.number = number;
        this.kind = kind;
        this.engine = engine;
        this.product = (short) ("base".equals(kind) ? 0x10 : 0x11);
        device = proxy(UsbDevice.class);
        descriptor = proxy(UsbDeviceDescriptor.class);
        configuration = proxy(UsbConfiguration.class);
        inyerface = proxy(UsbInterface.class);
        inEndpoint = proxy(UsbEndpoint.class);
        outEndpoint = proxy(UsbEndpoint.class);
        inPipe = proxy(UsbPipe.class);
        outPipe = proxy(UsbPipe.class);
        Thread t = new Thread(this::deliver, "uv1gstub-usb-" + number);
        t.setDaemon(true);
        t.start();
    }

    private <T> T proxy(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        switch (name) {
            case "equals": return proxy == args[0];
            case "hashCode": return System.identityHashCode(proxy);
            case "toString": return "stand-in " + kind + " #" + number + " " + proxy.getClass().getInterfaces()[0].getSimpleName();
        }
        if (proxy == device) {
            switch (name) {
                case "getUsbDeviceDescriptor": return descriptor;
                case "isConfigured": return true;
                case "isUsbHub": return false;
                // This stub gives null, whereas javax.usb gives every device except the virtual
                // root hub the port it is attached to.
                case "getParentUsbPort": return null;
                case "getActiveUsbConfiguration": return configuration;
                case "getSerialNumberString": return engine.serial;
            }
        } else if (proxy == descriptor) {
            switch (name) {
                case "idVendor": return (short) 0x26A6;
                case "idProduct": return product;
            }
        } else if (proxy == configuration && name.equals("getUsbInterface") && (Byte) args[0] == 0) {
            return inyerface;
        } else if (proxy == inyerface) {
            switch (name) {
                case "claim": claimed = true; return null;
                case "release": claimed = false; return null;
                case "isClaimed": return claimed;
                case "isActive": return attached;
                case "getUsbEndpoint": return (Byte) args[0] == (byte) 0x82 ? inEndpoint : (Byte) args[0] == 2 ? outEndpoint : null;
            }
        } else if ((proxy == inEndpoint || proxy == outEndpoint) && name.equals("getUsbPipe")) {
            return proxy == inEndpoint ? inPipe : outPipe;
        } else if (proxy == inPipe || proxy == outPipe) {
            return pipe(proxy == inPipe, name, args);
        }
        // Any member not listed, such as syncSubmit, throws UnsupportedOperationException here,
        // where javax.usb implements the whole interface.
        throw new UnsupportedOperationException("stand-in: " + method);
    }

    private Object pipe(boolean in, String name, Object[] args) {
        switch (name) {
            // Opening a pipe here never checks the claim, whereas javax.usb throws
            // UsbNotClaimedException when the pipe's interface is not claimed.
            case "open":
            case "close":
                if (in) {
                    inOpen = name.equals("open");
                } else {
                    outOpen = name.equals("open");
                }
                return null;
            case "isOpen": return in ? inOpen : outOpen;
            case "isActive": return attached;
            case "addUsbPipeListener": pipeListeners.add((UsbPipeListener) args[0]); notifyAll(); return null;
            case "removeUsbPipeListener": pipeListeners.remove(args[0]); return null;
            case "abortAllSubmissions":
                if (in) {
                    pendingRead = null;
                }
                return null;
            // Submits go ahead whether or not the pipe is open and return null, whereas javax.usb
            // throws UsbNotOpenException for a closed pipe and returns the UsbIrp it submitted.
            case "asyncSubmit":
                if (args[0] instanceof byte[]) {
                    if (!attached) {
                        throw new UsbDisconnectedException("stand-in " + kind + " #" + number + " is unplugged");
                    }
                    if (in) {
                        pendingRead = (byte[]) args[0];
                    } else {
                        toHost.addAll(engine.onHostFrame(((byte[]) args[0]).clone()));
                    }
                    notifyAll();
                    return null;
                }
        }
        throw new UnsupportedOperationException("stand-in pipe: " + name);
    }

    /** Queues the engine's statuses, if the program reads from this device. */
    synchronized void tick() {
        if (attached && !pipeListeners.isEmpty() && toHost.size() < 16) {
            toHost.addAll(engine.statuses());
            notifyAll();
        }
    }

    synchronized void detach() {
        attached = false;
        notifyAll();
    }

    public synchronized boolean isAttached() {
        return attached;
    }

    /** One device frame per pending read, copied into the program's buffer, fired on this thread. */
    private void deliver() {
        while (true) {
            byte[] frame, buffer;
            synchronized (this) {
                while (attached && (toHost.isEmpty() || pendingRead == null || pipeListeners.isEmpty())) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!attached) {
                    return;
                }
                frame = toHost.removeFirst();
                buffer = pendingRead;
                pendingRead = null;
            }
            if (frame.length > buffer.length) {
                engine.faults.add("frame longer than the read buffer: " + frame.length);
            }
            int n = Math.min(frame.length, buffer.length);
            System.arraycopy(frame, 0, buffer, 0, n);
            UsbPipeDataEvent event = new UsbPipeDataEvent(inPipe, Arrays.copyOf(buffer, n), n);
            for (UsbPipeListener listener : pipeListeners) {
                try {
                    listener.dataEventOccurred(event);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            synchronized (this) {
                if (!engine.fw.rebooting || !toHost.isEmpty()) {
                    continue;
                }
            }
            StubUsbServices.reenumerate(this); // a reboot, once its reply is out
            return;
        }
    }
}
