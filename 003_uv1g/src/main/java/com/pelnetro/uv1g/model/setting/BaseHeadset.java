/*
 * Holds three headset bytes: headset mode, earphone mode and mic gain. They are read from the
 * first three bytes of a received message and written into a five-byte outgoing message. That
 * message starts with a validity mask built from the VALIDITY constants and ends with 0xFF.
 */
package com.pelnetro.uv1g.model.setting;

public class BaseHeadset {
    public static final BaseHeadset DEFAULT = new BaseHeadset((byte)0x01, (byte)0x01, (byte)0x19);

    public static final byte VALIDITY_ALL = 0b111;
    public static final byte VALIDITY_HEADSET_MODE = 0b001;
    public static final byte VALIDITY_EARPHONE_MODE = 0b010;
    public static final byte VALIDITY_MIC_GAIN = 0b100;

    private byte headsetMode;
    private byte earphoneMode;
    private byte micGain;

    private BaseHeadset() {}
    public BaseHeadset(byte headsetMode, byte earphoneMode, byte micGain) {
        this.headsetMode = headsetMode;
        this.earphoneMode = earphoneMode;
        this.micGain = micGain;
    }

    /**
     * Expects at least three bytes; unlike the layout toBytes writes, the incoming layout has no
     * leading validity byte.
     */
    public BaseHeadset(byte[] message) {
        headsetMode = message[0];
        earphoneMode = message[1];
        micGain = message[2];
    }

    public byte getHeadsetMode() { return headsetMode; }
    public byte getEarphoneMode() { return earphoneMode; }
    public byte getMicGain() { return micGain; }

    public byte[] toBytes() { return toBytes(BaseHeadset.VALIDITY_ALL); }
    /**
     * For example, DEFAULT with VALIDITY_MIC_GAIN gives {0x04, 0x01, 0x01, 0x19, 0xFF}; the mask
     * changes only byte 0, and all three values are always written.
     */
    public byte[] toBytes(byte validity) {
        byte[] message = new byte[5];
        message[0] = validity;
        message[1] = headsetMode;
        message[2] = earphoneMode;
        message[3] = micGain;
        message[4] = (byte)0xFF;
        return message;
    }

    @Override
    public String toString() {
        return headsetMode + " " + earphoneMode + " " + micGain;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof BaseHeadset)) return false;

        BaseHeadset other = (BaseHeadset) object;
        return headsetMode == other.getHeadsetMode() &&
               earphoneMode == other.getEarphoneMode() &&
               micGain == other.getMicGain();
    }

    @Override
    public int hashCode() {
        int hash = 17;
        // Adds each byte's sign-extended value, so a gain of 0xFF contributes -1.
        hash = 31 * hash + headsetMode;
        hash = 31 * hash + earphoneMode;
        hash = 31 * hash + micGain;
        return hash;
    }
}
