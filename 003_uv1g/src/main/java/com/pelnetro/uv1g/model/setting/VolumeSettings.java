/*
 * Holds three volume parameters: ratio, ratio enable flag and minimum volume. They are decoded
 * from a three-byte message and encoded into a four-byte message led by a validity mask. Equality
 * and hashing both cover all three fields.
 */
package com.pelnetro.uv1g.model.setting;

import com.pelnetro.uv1g.model.ByteUtilities;

public class VolumeSettings {
    /**
     * Validity bits: 1 marks the ratio, 2 the enable flag and 4 the minimum volume. 7 is all three
     * OR-ed together.
     */
    public static final byte VALIDITY_ALL = 7;
    public static final byte VALIDITY_RATIO = 1;
    public static final byte VALIDITY_RATIO_ENABLE = 2;
    public static final byte VALIDITY_MIN_VOLUME = 4;

    /**
     * Shared default of ratio 6, disabled and minimum 0. The fields are private and there are no
     * setters, so the shown methods can't alter it.
     */
    public static final VolumeSettings DEFAULT = new VolumeSettings((byte) 0x06, false, (byte) 0x00);

    private byte ratio;
    private boolean ratioEnable;
    private byte minVolume;

    private VolumeSettings() {
        this.ratio = 0;
        this.ratioEnable = false;
        this.minVolume = 0;
    }

    public VolumeSettings(byte ratio, boolean ratioEnable, byte minVolume) {
        this.ratio = ratio;
        this.ratioEnable = ratioEnable;
        this.minVolume = minVolume;
    }

    /**
     * Reads bytes 0 to 2 as ratio, flag and minimum. A message shorter than three bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public VolumeSettings(byte[] message) {
        ratio = message[0];
        ratioEnable = ByteUtilities.toBool(message[1]);
        minVolume = message[2];
    }

    public byte getRatio() {
        return ratio;
    }

    public boolean getRatioEnable() {
        return ratioEnable;
    }

    public byte getMinVolume() {
        return minVolume;
    }

    public byte[] toBytes() {
        return toBytes(VALIDITY_ALL);
    }

    /**
     * The data bytes sit one place later than in the decoding constructor because byte 0 carries
     * the mask. For example, toBytes(VALIDITY_RATIO) gives {1, ratio, flag, min}, so all three
     * values are always sent.
     */
    public byte[] toBytes(byte validity) {
        byte[] message = new byte[4];
        message[0] = validity;
        message[1] = ratio;
        message[2] = ByteUtilities.toByte(ratioEnable);
        message[3] = minVolume;

        return message;
    }

    public String toString() {
        return ratio + " " + ratioEnable + " " + minVolume;
    }

    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof VolumeSettings)) return false;

        VolumeSettings other = (VolumeSettings) object;

        return this.ratio == other.getRatio()
                && this.ratioEnable == other.getRatioEnable()
                && this.minVolume == other.getMinVolume();
    }

    /**
     * Uses the signed byte values, so a negative ratio or minimum lowers the hash. It stays
     * consistent with equals because both use the same three fields.
     */
    public int hashCode() {
        int hash = 17;

        hash = 31 * hash + ratio;
        hash = 31 * hash + (ratioEnable ? 1 : 0);
        hash = 31 * hash + minVolume;

        return hash;
    }
}
