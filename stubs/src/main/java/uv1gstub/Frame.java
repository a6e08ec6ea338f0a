// Stands in for the frame codec of the devices' firmware (PROTOCOL.md §1.1): the device side's
// own reading and writing of frames, independent of the program's Request/Response classes.
package uv1gstub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/** One frame: sync 92 E2 22 4A, id, type, payload length (LE16), payload, checksum (LE16). */
public final class Frame {
    public static final int ACK = 0xFF;
    public final int id;
    public final int type;
    public final byte[] payload;

    private Frame(int id, int type, byte[] payload) {
        this.id = id;
        this.type = type;
        this.payload = payload;
    }

    /** Builds a device frame: type 4 for data, 0 for acks. */
    public static byte[] build(int id, int type, byte... payload) {
        int n = payload.length;
        byte[] f = new byte[n + 10];
        f[0] = (byte) 0x92;
        f[1] = (byte) 0xE2;
        f[2] = 0x22;
        f[3] = 0x4A;
        f[4] = (byte) id;
        f[5] = (byte) type;
        f[6] = (byte) n;
        f[7] = (byte) (n >> 8);
        System.arraycopy(payload, 0, f, 8, n);
        int check = checksum(f[4], f[5], payload);
        f[8 + n] = (byte) check;
        f[9 + n] = (byte) (check >> 8);
        return f;
    }

    /** The device's ack of a host frame: payload [id, 5]. */
    public static byte[] ack(int id) {
        return build(ACK, 0, (byte) id, (byte) 5);
    }

    /** Minus the sum of the payload bytes; for an empty payload minus the short formed by id and type. */
    static int checksum(byte id, byte type, byte[] payload) {
        int sum = payload.length == 0 ? (id & 0xFF) | (type & 0xFF) << 8 : 0;
        for (byte b : payload) {
            sum += b & 0xFF;
        }
        return -sum & 0xFFFF;
    }

    /** Reads one frame; null when the sync, the length or the checksum is wrong. */
    public static Frame parse(byte[] f) {
        if (f.length < 10 || f[0] != (byte) 0x92 || f[1] != (byte) 0xE2 || f[2] != 0x22 || f[3] != 0x4A) {
            return null;
        }
        int n = (f[6] & 0xFF) | (f[7] & 0xFF) << 8;
        if (f.length < n + 10) {
            return null;
        }
        byte[] payload = Arrays.copyOfRange(f, 8, 8 + n);
        int check = (f[8 + n] & 0xFF) | (f[9 + n] & 0xFF) << 8;
        return check == checksum(f[4], f[5], payload) ? new Frame(f[4] & 0xFF, f[5] & 0xFF, payload) : null;
    }

    /** Takes the next frame off a byte stream (TCP): skips to the sync, then reads the length the header gives. */
    public static byte[] read(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] h = new byte[8];
        data.readFully(h);
        while (h[0] != (byte) 0x92 || h[1] != (byte) 0xE2 || h[2] != 0x22 || h[3] != 0x4A) {
            System.arraycopy(h, 1, h, 0, 7);
            h[7] = data.readByte();
        }
        byte[] f = Arrays.copyOf(h, 10 + ((h[6] & 0xFF) | (h[7] & 0xFF) << 8));
        data.readFully(f, 8, f.length - 8);
        return f;
    }

    /** An ack (id FF, type 0, two bytes), as opposed to "programming complete" (id FF, empty). */
    public boolean isAck() {
        return id == ACK && type == 0 && payload.length == 2;
    }
}
