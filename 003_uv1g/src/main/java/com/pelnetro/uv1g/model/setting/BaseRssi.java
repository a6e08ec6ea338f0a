/*
 * Decodes a received signal-strength message for six receivers and maps a single reading to a bar
 * count from 0 to 5. Byte 0 is a presence mask: bit n, for n from 0 to 5, selects the value at
 * index n+2. Index 1 is never read, and a receiver whose bit is clear keeps the value 0.
 */
package com.pelnetro.uv1g.model.setting;

public class BaseRssi {
    private byte rssiRx1;
    private byte rssiRx2;
    private byte rssiRx3;
    private byte rssiRx4;
    private byte rssiRx5;
    private byte rssiRx6;

    // message[0] is a bitmask telling which RX values that follow are present
    public BaseRssi(byte[] message) {
        // For example, mask 0x05 reads only indexes 2 and 4, setting RX1 and RX3; the array must
        // reach the index that the highest set bit selects.
        if ((message[0] & 0x01) > 0)
            rssiRx1 = message[2];
        if ((message[0] & 0x02) > 0)
            rssiRx2 = message[3];
        if ((message[0] & 0x04) > 0)
            rssiRx3 = message[4];
        if ((message[0] & 0x08) > 0)
            rssiRx4 = message[5];
        if ((message[0] & 0x10) > 0)
            rssiRx5 = message[6];
        if ((message[0] & 0x20) > 0)
            rssiRx6 = message[7];
    }

    public byte getRssiRx1() { return rssiRx1; }
    public byte getRssiRx2() { return rssiRx2; }
    public byte getRssiRx3() { return rssiRx3; }
    public byte getRssiRx4() { return rssiRx4; }
    public byte getRssiRx5() { return rssiRx5; }
    public byte getRssiRx6() { return rssiRx6; }

    /**
     * Thresholds are strict: 28 and above gives 5, 21-27 gives 4, 14-20 gives 3, 7-13 gives 2 and
     * 1-6 gives 1; because byte is signed, raw values 0x80-0xFF are negative and give 0, as zero
     * does.
     */
    public static int toBars(byte rssi) {
        if (rssi > 27) return 5;
        if (rssi > 20) return 4;
        if (rssi > 13) return 3;
        if (rssi > 6)  return 2;
        if (rssi > 0)  return 1;
        return 0;
    }

    @Override
    public String toString() {
        return rssiRx1 + " " + rssiRx2 + " " + rssiRx3 + " " +
               rssiRx4 + " " + rssiRx5 + " " + rssiRx6;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof BaseRssi)) return false;

        BaseRssi other = (BaseRssi) object;
        // A receiver absent from the mask and one reported as 0 compare as equal.
        return rssiRx1 == other.getRssiRx1() &&
               rssiRx2 == other.getRssiRx2() &&
               rssiRx3 == other.getRssiRx3() &&
               rssiRx4 == other.getRssiRx4() &&
               rssiRx5 == other.getRssiRx5() &&
               rssiRx6 == other.getRssiRx6();
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + rssiRx1;
        hash = 31 * hash + rssiRx2;
        hash = 31 * hash + rssiRx3;
        hash = 31 * hash + rssiRx4;
        hash = 31 * hash + rssiRx5;
        hash = 31 * hash + rssiRx6;
        return hash;
    }
}
