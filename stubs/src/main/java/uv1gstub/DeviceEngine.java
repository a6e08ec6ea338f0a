// Stands in for the firmware of a device (base station or belt pack), as PROTOCOL.md §2 reads it
// off the program: it acks every host frame, keeps what each SET carries, answers each GET from what it
// keeps and derives its statuses from its state. It has no transport: USB (uv1gstub.usb) or a socket
// hands it host frames and carries the frames it returns.
package uv1gstub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class DeviceEngine {
    /** Ids that change the device's settings; while messages are locked they are acked only. */
    private static final BitSet SETS = new BitSet();
    static {
        for (int id : new int[] {0, 9, 11, 13, 16, 18, 33, 37, 59, 61, 73, 89, 101, 106, 107, 108, 110, 111,
                112, 114, 117, 119, 122, 125}) {
            SETS.set(id);
        }
    }
    /** Longest payload one USB transfer of 64 bytes can carry. */
    static final int MAX_PAYLOAD = 54;

    public String serial;
    public String composite;
    public String baseline;
    public String micro;
    /** DSP versions: 0 transmitters, 1 receivers, 2 audio, 3 intercom. */
    public final String[] dsp = {"1.204.2", "1.204.3", "1.202.1", "1.202.1"};
    public boolean locked = true;
    /** Bootloader, reboots and firmware uploads. */
    public final FirmwareState fw = new FirmwareState(this);
    public boolean naCapable = true;
    public boolean euCapable = true;
    public byte rules;
    public byte astro;
    /** Blackout, LCD backlight, LCD brightness, LCD contrast, LED brightness. */
    public final byte[] display = {0, 3, 3, 5, 3};
    /** Passcode LE16 and its enabled flag. */
    public final byte[] passcode = {0x39, 0x30, 0};
    /** CommandsDialog's diagnostics: RSSI DAC, mic gain, RF EPLD, per receiver tuning, per transmitter DAC. */
    public byte rssiDac, micGain;
    public byte[] epld = {};
    public final byte[][] tuning = new byte[8][3];
    public final byte[] txDac = new byte[8];
    /** Protocol faults seen (a SET while locked, a bad frame, an unknown id): a test can check it is empty. */
    public final List<String> faults = new CopyOnWriteArrayList<>();
    /** The ids of the device frames the host has acked, in order. */
    public final List<Integer> acked = new CopyOnWriteArrayList<>();
    protected int ticks;
    private List<byte[]> out;

    protected DeviceEngine(String serial, String composite, String baseline, String micro) {
        this.serial = serial;
        this.composite = composite;
        this.baseline = baseline;
        this.micro = micro;
    }

    /** 0 base station, 1 belt pack. */
    protected abstract int kind();

    /** Handles the ids of this kind of device; false for an id it does not know. */
    protected abstract boolean handle(int id, byte[] p);

    /** The lock status word: 2 bits a module, 1 enabled and locked, 2 disabled. */
    protected abstract int lockWord();

    /** The status frames of one tick, from the current state (called only while unlocked). */
    protected abstract void pushStatuses();

    /** Takes one host frame and returns the device's frames: the ack first, then any reply. */
    public synchronized List<byte[]> onHostFrame(byte[] bytes) {
        out = new ArrayList<>();
        Frame f = Frame.parse(bytes);
        if (f == null) {
            faults.add("bad frame " + Arrays.toString(bytes));
            return out;
        }
        if (f.isAck()) {
            acked.add(f.payload[0] & 0xFF);
            return out;
        }
        out.add(Frame.ack(f.id));
        if (locked && SETS.get(f.id)) {
            faults.add("set " + f.id + " while locked");
            return out;
        }
        try {
            if (!common(f.id, f.payload) && !handle(f.id, f.payload)) {
                faults.add("unsupported id " + f.id);
            }
        } catch (IndexOutOfBoundsException e) {
            faults.add("short payload for id " + f.id);
        }
        return out;
    }

    /** The statuses a device sends by itself; none while messages are locked. */
    public synchronized List<byte[]> statuses() {
        out = new ArrayList<>();
        if (!locked && fw.app && !fw.rebooting) {
            ticks++;
            pushStatuses();
        }
        return out;
    }

    private boolean common(int id, byte[] p) {
        switch (id) {
            case 124: locked = p[0] != 0; break;
            case 28: send(28, kind(), fw.app ? 1 : 0, fw.bootState); break;
            case 2: send(2, ascii(composite)); break;
            case 3: send(3, ascii(micro)); break;
            case 4: send(4, ascii(serial)); break; // asked over TCP only; USB has its descriptor
            case 5: send(5, cat(new byte[] {p[0], p[1]}, ascii(dsp[p[0]]))); break;
            case 11: masked(display, p[0], p, 1); break;
            case 12: send(12, display); break;
            case 16:
                if ((p[0] & 1) != 0) {
                    passcode[0] = p[1];
                    passcode[1] = p[2];
                }
                if ((p[0] & 2) != 0) {
                    passcode[2] = p[3];
                }
                break;
            case 17: send(17, passcode); break;
            case 20:
                send(21, le32(lockWord()));
                send(64, le32(lockWord()));
                break;
            case 112: astro = p[0]; break;
            case 113: send(113, astro); break;
            case 117:
                naCapable = p[0] != 0;
                euCapable = p[1] != 0;
                break;
            case 118: send(118, naCapable ? 1 : 0, euCapable ? 1 : 0); break;
            case 119: rules = p[0]; break;
            case 120: send(120, rules); break;
            case 125: baseline = new String(p, StandardCharsets.US_ASCII); break;
            case 126: send(126, ascii(baseline)); break;
            case 255: break; // programming complete: the ack is all
            case 22: case 23: case 24: case 26: case 29: case 30: case 77: case 78: case 79: case 80:
                firmware(id, p);
                break;
            default: return diagnostic(id, p);
        }
        return true;
    }

    /** The requests CommandsDialog sends raw (0x43-0x61, PROTOCOL.md §2.2): sets are kept, gets answered from them. */
    private boolean diagnostic(int id, byte[] p) {
        switch (id) {
            case 67: rssiDac = p[0]; break;
            case 68: send(68, rssiDac); break;
            case 69: System.arraycopy(p, 1, tuning[p[0]], 0, 3); break;
            case 70: send(70, cat(new byte[] {p[0]}, tuning[p[0]])); break;
            case 71: send(71, p[0], p[1], p[2]); break; // the row taken: table, packet, total
            case 72: serial = new String(p, StandardCharsets.US_ASCII); send(72, ascii(serial)); break;
            case 76: micGain = p[0]; send(76, micGain, p[1]); break;
            case 82: epld = p.clone(); break;
            case 83: send(83, epld); break;
            case 84: send(84, cat(new byte[] {p[0]}, le32(ticks))); break; // the status tick counter
            case 85: txDac[p[0]] = p[1]; break;
            case 86: send(86, p[0], txDac[p[0]]); break;
            case 97: send(97, cat(new byte[] {0}, p)); break; // result 0, then the values taken
            default: return false;
        }
        return true;
    }

    /** Firmware messages (reboot 26, micro records 29/30, images 78/22/23/24, versions 77/79/80). */
    protected void firmware(int id, byte[] p) {
        if (!fw.handle(id, p)) {
            faults.add("firmware id " + id + " not handled");
        }
    }

    /** Queues a data frame for the host. */
    protected void send(int id, byte[] payload) {
        out.add(Frame.build(id, 4, payload));
    }

    protected void send(int id, int... bytes) {
        byte[] p = new byte[bytes.length];
        for (int i = 0; i < p.length; i++) {
            p[i] = (byte) bytes[i];
        }
        send(id, p);
    }

    /** Applies field k of a SET (payload byte from+k) only where bit k of the validity mask is set. */
    protected static void masked(byte[] store, int mask, byte[] p, int from) {
        for (int k = 0; k < store.length; k++) {
            if ((mask >> k & 1) != 0) {
                store[k] = p[from + k];
            }
        }
    }

    /**
     * An RF module kept as its SET payload from byte 2 on: frequency LE32 (validity bit 0), enabled
     * (bit 1), power (bit 2), then two more settings (bits 3 and 4).
     */
    protected static void setRf(byte[] rf, byte[] p) {
        for (int k = 0; k < 8; k++) {
            if ((p[1] >> Math.max(0, k - 3) & 1) != 0) {
                rf[k] = p[2 + k];
            }
        }
    }

    protected static byte[] rf(int hz, boolean enabled, int power) {
        return new byte[] {(byte) hz, (byte) (hz >> 8), (byte) (hz >> 16), (byte) (hz >> 24), (byte) (enabled ? 1 : 0),
                (byte) power, 0, 0};
    }

    protected static byte[] ascii(String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        return Arrays.copyOf(b, Math.min(b.length, MAX_PAYLOAD - 2));
    }

    protected static byte[] cat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    protected static byte[] le32(int v) {
        return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    /** A varying signal strength (0..30) for an enabled receiver, none for a disabled one. */
    protected int rssi(int receiver, boolean enabled) {
        return enabled ? 8 + (ticks * 3 + receiver * 7) % 23 : 0;
    }
}
