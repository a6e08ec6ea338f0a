// Stands in for a base station on the network (PROTOCOL.md §3.3): it listens for the program's
// discovery ping (id 0x62, payload: 4 address bytes, then the program's TCP port LE16) on UDP
// 127.0.0.1:<port>, connects to 127.0.0.1 on the announced port and runs a BaseEngine over the socket,
// one frame per write, with its statuses every second. Stopping it drops the link. On its own:
// java -cp stubs/target/classes uv1gstub.net.NetBaseStation [port]   (port 8989 by default)
package uv1gstub.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import uv1gstub.BaseEngine;
import uv1gstub.Frame;

public class NetBaseStation {
    private static final int PING = 0x62;
    public final BaseEngine engine;
    private final int pingPort;
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "uv1gstub-net-status"));
    private DatagramSocket udp;
    private Socket socket;
    private OutputStream out;

    public NetBaseStation(BaseEngine engine, int pingPort) {
        this.engine = engine;
        this.pingPort = pingPort;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8989;
        new NetBaseStation(new BaseEngine(System.getProperty("uv1gstub.serial", "NB00001")), port).start();
        System.out.println("Networked base stand-in: waiting for the ping on UDP 127.0.0.1:" + port);
        Thread.sleep(Long.MAX_VALUE);
    }

    /** Starts listening for the ping; the statuses go out while a link is up. */
    public synchronized void start() throws IOException {
        udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), pingPort));
        daemon(this::listen, "uv1gstub-net-ping").start();
        long millis = Long.getLong("uv1gstub.statusMillis", 1000);
        ticker.scheduleAtFixedRate(() -> send(engine.statuses()), millis, millis, TimeUnit.MILLISECONDS);
    }

    /** Drops the link and answers no more pings. */
    public synchronized void stop() {
        ticker.shutdownNow();
        udp.close();
        close();
    }

    public synchronized boolean isConnected() {
        return socket != null;
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private void listen() {
        byte[] buffer = new byte[64];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                Frame ping = Frame.parse(Arrays.copyOf(buffer, packet.getLength()));
                if (ping != null && ping.id == PING && ping.payload.length == 6 && !isConnected()) {
                    connect((ping.payload[4] & 0xFF) | (ping.payload[5] & 0xFF) << 8);
                }
            } catch (IOException e) {
                // closed by stop(), or the connection was refused: the next ping tries again
            }
        }
    }

    private void connect(int port) throws IOException {
        Socket s = new Socket(InetAddress.getLoopbackAddress(), port);
        s.setTcpNoDelay(true);
        synchronized (this) {
            if (udp.isClosed()) {
                s.close();
                return;
            }
            socket = s;
            out = s.getOutputStream();
        }
        System.out.println("Networked base stand-in " + engine.serial + ": connected to 127.0.0.1:" + port);
        daemon(() -> read(s), "uv1gstub-net-read").start();
    }

    /** Host frames to the engine, its answers back; the link ends when either side closes. */
    private void read(Socket s) {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            while (true) {
                send(engine.onHostFrame(Frame.read(in)));
            }
        } catch (IOException e) {
            synchronized (this) {
                if (socket == s) {
                    close();
                }
            }
        }
    }

    /** One write and flush a frame, as the program reads them. */
    private synchronized void send(List<byte[]> frames) {
        try {
            for (byte[] frame : frames) {
                if (out != null) {
                    out.write(frame);
                    out.flush();
                }
            }
        } catch (IOException e) {
            close();
        }
    }

    private synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
            System.out.println("Networked base stand-in " + engine.serial + ": link closed");
        }
        socket = null;
        out = null;
    }
}
