// Stands in for the firmware of a base station (USB product 0x10): 2 transmitters (modules 0-1),
// 6 receivers (modules 2-7), headset, display, mode, intercom/aux, gains, routing, passcode, versions
// and the lock, RSSI and battery statuses (PROTOCOL.md §2).
package uv1gstub;

public class BaseEngine extends DeviceEngine {
    /** RF modules 0..7 kept as SET payload bytes 2..9: frequency, enabled, power, squelch, attenuation. */
    public final byte[][] rf = new byte[8][];
    /** Headset mode, earphone mode, mic gain. */
    public final byte[] headset = {1, 0, 0x10};
    public byte mode;
    /** Per intercom (0, 1): type, two-wire type, aux mode. */
    public final byte[][] intercom = {{0, 0, 0}, {1, 0, 0}};
    public final byte[] gains = {3, 3, 3, 3, 3, 3, 3};
    /** 6 receivers x 4 buttons. */
    public final byte[] routing = new byte[24];
    public byte hardware = (byte) Integer.getInteger("uv1gstub.hardware", 1).intValue();
    public byte antenna;
    public String fpga = "031518,06";

    public BaseEngine(String serial) {
        super(serial, System.getProperty("uv1gstub.composite.base", "BASE210622A"), "BASE170504A", "2.106.4");
        for (int i = 0; i < 8; i++) {
            rf[i] = i < 2 ? rf((520000 + 1500 * i) * 1000, true, 2) : rf((176000 + 700 * (i - 2)) * 1000, true, 0);
        }
        for (int r = 0; r < 6; r++) {
            routing[4 * r] = 1;
        }
    }

    @Override
    protected int kind() {
        return 0;
    }

    @Override
    protected boolean handle(int id, byte[] p) {
        switch (id) {
            case 0: setRf(rf[p[0]], p); break;
            case 1: // frequency, enabled, power, -, squelch, attenuation (BaseTx/BaseRxSettings' layout)
                byte[] m = rf[p[0]];
                send(1, p[0], m[0], m[1], m[2], m[3], m[4], m[5], 0, m[6], m[7]);
                break;
            case 8: send(8, 0, 2, 0, 6, 2, 3, 0x3F); break;
            case 9: masked(headset, p[0], p, 1); break;
            case 10: send(10, headset); break;
            case 13: masked(intercom[p[1]], p[0], p, 2); break;
            case 15: send(15, cat(new byte[] {p[0]}, intercom[p[0]])); break;
            case 18: mode = p[0]; break;
            case 19: send(19, mode); break;
            case 33: masked(gains, p[0], p, 1); break;
            case 34: send(34, gains); break;
            case 7: send(7, ascii(fpga)); break;
            case 75: send(75, batteryStatuses(), batteryStatuses() >> 8); break;
            case 101:
                for (int k = 0; k < 24; k++) {
                    if ((p[k / 8] >> (k % 8) & 1) != 0) {
                        routing[k] = p[4 + k];
                    }
                }
                break;
            case 102: send(102, routing); break;
            case 103: send(103, hardware); break;
            case 121: send(121, antenna); break;
            default: return false;
        }
        return true;
    }

    private boolean enabled(int module) {
        return rf[module][4] != 0;
    }

    @Override
    protected int lockWord() {
        int word = 0;
        for (int i = 0; i < 8; i++) {
            word |= (enabled(i) ? 1 : 2) << 2 * i;
        }
        return word;
    }

    /** 2 bits a receiver: 2 battery OK for an enabled one, 0 none. */
    private int batteryStatuses() {
        int word = 0;
        for (int r = 0; r < 6; r++) {
            word |= (enabled(2 + r) ? 2 : 0) << 2 * r;
        }
        return word;
    }

    @Override
    protected void pushStatuses() {
        send(64, le32(lockWord()));
        byte[] rssi = new byte[8];
        for (int r = 0; r < 6; r++) {
            rssi[0] |= (enabled(2 + r) ? 1 : 0) << r;
            rssi[2 + r] = (byte) rssi(r, enabled(2 + r));
        }
        send(65, rssi);
    }
}
