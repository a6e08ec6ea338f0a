/*
 * Holds a passcode number and an enabled flag, and converts them to and from device messages and a
 * four-digit form. Incoming messages hold the passcode as a short read with toShortLE from offset
 * 0, and the flag at offset 2. toBytes moves these to offset 1 and offset 3, behind a validity
 * byte. setPasscodeBytes is the only mutator, and it changes the value that equals and hashCode
 * use.
 */
package com.pelnetro.uv1g.model.setting;

import com.pelnetro.uv1g.model.ByteUtilities;

public class PasscodeSettings {
    private short passcode;
    private boolean enabled;

    public static final PasscodeSettings DEFAULT = new PasscodeSettings((short) 0, false);

    public static final byte VALIDITY_ALL = 0x0F;
    public static final byte VALIDITY_PASSWORD = 0x01;
    public static final byte VALIDITY_ENABLED = 0x02;

    private PasscodeSettings() {
        super();
    }

    public PasscodeSettings(short passcode, boolean enabled) {
        this.passcode = passcode;
        this.enabled = enabled;
    }

    public PasscodeSettings(byte[] message) {
        // Needs at least three bytes: two for the passcode and one for the flag.
        this.passcode = ByteUtilities.toShortLE(message, 0);
        this.enabled = ByteUtilities.toBool(message[2]);
    }

    // Splits the passcode into its four decimal digits, most significant first
    public byte[] getPasscodeBytes() {
        // For 4071 the steps give 4071 / 1000 = 4, then 71 / 100 = 0, then 71 / 10 = 7, leaving 1,
        // so the result is {4, 0, 7, 1}.
        int byte0 = this.passcode / 1000;
        int byte1 = (this.passcode - byte0 * 1000) / 100;
        int byte2 = (this.passcode - byte0 * 1000 - byte1 * 100) / 10;
        int byte3 = this.passcode - byte0 * 1000 - byte1 * 100 - byte2 * 10;

        return new byte[] {(byte) byte0, (byte) byte1, (byte) byte2, (byte) byte3};
    }

    public void setPasscodeBytes(byte[] bytes) {
        // The inverse of getPasscodeBytes: {4, 0, 7, 1} gives 4000 + 0 + 70 + 1 = 4071. Each byte
        // is weighted by its decimal place, so a byte above 9 carries into the next place rather
        // than failing; {0, 0, 0, 12} gives 12.
        this.passcode = (short) (bytes[0] * 1000 + bytes[1] * 100 + bytes[2] * 10 + bytes[3]);
    }

    public short getPasscode() {
        return passcode;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public byte[] toBytes() {
        return toBytes(VALIDITY_ALL);
    }

    public byte[] toBytes(byte validity) {
        // The validity byte is at 0, the passcode is written from offset 1 and the flag is at
        // offset 3.
        byte[] message = new byte[6];
        message[0] = validity;
        ByteUtilities.putShortLE(this.passcode, message, 1);
        message[3] = ByteUtilities.toByte(this.enabled);

        return message;
    }

    @Override
    public String toString() {
        return "" + this.passcode + " " + this.enabled;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        if(!(object instanceof PasscodeSettings)) {
            return false;
        }

        PasscodeSettings m = (PasscodeSettings) object;

        return this.passcode == m.getPasscode()
            && this.enabled == m.getEnabled();
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + this.passcode;
        hash = 31 * hash + (this.enabled ? 1 : 0);

        return hash;
    }
}
