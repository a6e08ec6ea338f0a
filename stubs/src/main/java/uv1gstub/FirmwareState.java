// Stands in for the bootloader and firmware-update part of the devices' firmware (PROTOCOL.md §2.4,
// §2.7), as the program's uploaders read it: reboot (26), microcontroller records (29, 30), images for
// the FPGA and the DSPs (78, 22, 23, 24) and the composite version (79). It checks what it receives
// (record checksums, record and frame order, frame count, the CRC-32 of an image's frame bytes from
// offset 11) and keeps the versions it is given (an image's version from 22, the microcontroller's from
// the text its first data record starts with, the composite from 79); a reboot takes effect when the
// USB binding re-enumerates the device (reboot()).
package uv1gstub;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

public class FirmwareState {
    /** Image verdict bits (ccctis): CRC, count, type, index. */
    private static final int BAD_CRC = 1, BAD_COUNT = 2, BAD_TYPE = 4, BAD_INDEX = 8;
    /** Micro record results. */
    private static final int BAD_CHECKSUM = 0, OK = 1, OUT_OF_ORDER = 2, COMPLETE = 3;

    private final DeviceEngine engine;
    public boolean app = true;
    /** In the bootloader: 1 none, 2 requested, 3 in progress, 4 interrupted, 5 invalid; 0 in the app. */
    public int bootState;
    /** Set by a reboot request or a finished micro transfer until the device has re-enumerated. */
    public volatile boolean rebooting;
    private int rebootType;
    private boolean appValid = true;
    private String newComposite;
    /** Micro transfer: next record number (-1 when none started) and the version text of the image. */
    private int nextRecord = -1;
    private String imageMicro;
    /** Image transfer: type, indexes, version, next frame (-1 when none started), CRC of the frame bytes. */
    private int type, indexes, next = -1;
    private String version;
    private final CRC32 crc = new CRC32();

    FirmwareState(DeviceEngine engine) {
        this.engine = engine;
    }

    /** Handles a firmware message; false for one it does not know. */
    boolean handle(int id, byte[] p) {
        switch (id) {
            case 26:
                engine.send(26, p[0]);
                rebootType = p[0];
                rebooting = true;
                break;
            case 79:
                if (p[0] == 0) { // the upload is done: report this composite after the reboot
                    newComposite = text(p, 1);
                }
                break;
            case 29:
                if (!app) {
                    nextRecord = 0;
                    bootState = 3;
                    appValid = false;
                }
                engine.send(29, app ? 0 : 1);
                break;
            case 30: record(p); break;
            case 78: next = -1; break;
            case 22:
                type = p[0];
                indexes = p[1];
                version = text(p, 2);
                crc.reset();
                int mask = type < 0 || type > (engine.kind() == 0 ? 4 : 1) ? 0 : engine.kind() == 0
                        ? new int[] {3, 0x3F, 1, 1, 1}[type] : new int[] {1, 3}[type];
                boolean ready = app && indexes != 0 && (indexes & ~mask) == 0;
                next = ready ? 0 : -1;
                engine.send(22, type, indexes, ready ? 1 : 0);
                break;
            case 23: frame(p); break;
            case 24:
                int count = le32(p, 2);
                int verdict = (crc.getValue() == (le32(p, 6) & 0xFFFFFFFFL) ? 0 : BAD_CRC) | (count == next ? 0 : BAD_COUNT)
                        | (p[0] == type ? 0 : BAD_TYPE) | (p[1] == indexes ? 0 : BAD_INDEX);
                if (next < 0) {
                    verdict = BAD_COUNT;
                } else if (verdict == 0 && type == 2) {
                    ((BaseEngine) engine).fpga = version;
                } else if (verdict == 0) {
                    engine.dsp[new int[] {0, 1, -1, 2, 3}[type]] = version;
                }
                next = -1;
                engine.send(24, DeviceEngine.cat(new byte[] {p[0], p[1], p[2], p[3], p[4], p[5]}, DeviceEngine.le32(verdict)));
                break;
            default: return false;
        }
        return true;
    }

    /** A micro record: [recno LE32, count, address (2), type, data, checksum]. */
    private void record(byte[] p) {
        int recno = le32(p, 0);
        int result;
        if (nextRecord < 0 || recno > nextRecord) {
            result = OUT_OF_ORDER;
        } else if (!summed(p, 4, p.length, 0, 5)) {
            result = BAD_CHECKSUM;
        } else if (recno < nextRecord) {
            result = OK; // a resent record: acked again
        } else {
            nextRecord++;
            result = OK;
            if (p[7] == 0 && imageMicro == null) {
                imageMicro = new String(p, 8, p.length - 9, StandardCharsets.US_ASCII).replaceAll("(?s)[^ -~].*", "");
            } else if (p[7] == 1) {
                result = COMPLETE;
                appValid = true;
                if (imageMicro != null && !imageMicro.isEmpty()) {
                    engine.micro = imageMicro;
                }
                imageMicro = null;
                nextRecord = -1;
                rebootType = 1;
                rebooting = true;
            }
        }
        engine.send(30, DeviceEngine.cat(new byte[] {p[0], p[1], p[2], p[3]}, new byte[] {(byte) result}));
    }

    /**
     * An image frame: [type, indexes, recno LE32, 0 x4, format, record]. Format 1 is an Intel HEX record
     * (count, address, type, data, checksum), format 2 an S2 record (2, count, address, data, checksum).
     * A frame in order with a good checksum is taken and acked; otherwise the last frame taken is acked
     * again, so the program resends.
     */
    private void frame(byte[] p) {
        int recno = le32(p, 2);
        boolean good = p[10] == 1 ? summed(p, 11, p.length, 0, 5) : p[10] == 2 && p[11] == 2 && summed(p, 12, p.length, 0xFF, 1);
        if (next >= 0 && recno == next && good && p[0] == type && p[1] == indexes) {
            crc.update(p, 11, p.length - 11);
            next++;
        } else if (next < 0 || recno >= next) {
            recno = next - 1;
        }
        engine.send(23, DeviceEngine.cat(new byte[] {(byte) type, (byte) indexes}, DeviceEngine.le32(recno)));
    }

    /** The record from..to sums to the given value (mod 256) and its count byte (at from) gives its length. */
    private static boolean summed(byte[] p, int from, int to, int sum, int overhead) {
        int s = 0;
        for (int i = from; i < to; i++) {
            s += p[i] & 0xFF;
        }
        return to > from && (s & 0xFF) == sum && (p[from] & 0xFF) + overhead == to - from;
    }

    /** The re-enumeration: the device comes back in the application or in the bootloader. */
    public void reboot() {
        synchronized (engine) {
            app = rebootType != 2 && appValid;
            bootState = app ? 0 : rebootType == 2 ? 2 : nextRecord >= 0 ? 4 : 5;
            if (app && newComposite != null) {
                engine.composite = newComposite;
            }
            newComposite = null;
            nextRecord = -1;
            next = -1;
            engine.locked = true;
            rebooting = false;
        }
    }

    private static String text(byte[] p, int from) {
        int end = from;
        while (end < p.length && p[end] != 0) {
            end++;
        }
        return new String(p, from, end - from, StandardCharsets.US_ASCII);
    }

    private static int le32(byte[] p, int at) {
        return (p[at] & 0xFF) | (p[at + 1] & 0xFF) << 8 | (p[at + 2] & 0xFF) << 16 | p[at + 3] << 24;
    }
}
