/*
 * Wraps a single base-station mode byte. The byte is read from the first byte of a received
 * message and sent back as a one-byte message with no validity mask; DEFAULT holds mode 0.
 */
package com.pelnetro.uv1g.model.setting;

public class BaseStationMode {
    public static final BaseStationMode DEFAULT = new BaseStationMode((byte)0);

    private byte mode;

    private BaseStationMode() {}
    public BaseStationMode(byte mode) {
        this.mode = mode;
    }

    public BaseStationMode(byte[] message) {
        mode = message[0];
    }

    public byte getMode() { return mode; }

    /**
     * Unlike the other settings messages, this one has no leading validity mask and no 0xFF
     * padding.
     */
    public byte[] toBytes() {
        byte[] message = new byte[1];
        message[0] = mode;
        return message;
    }

    @Override
    public String toString() {
        return String.valueOf(mode);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof BaseStationMode)) return false;

        BaseStationMode other = (BaseStationMode) object;
        return mode == other.getMode();
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + mode;
        return hash;
    }
}
