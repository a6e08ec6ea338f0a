/*
 * Holds the settings of one base-station receiver module: module id, frequency, enabled, squelch
 * and attenuation. It converts them from and to the byte messages exchanged with the device. The
 * incoming layout puts the frequency right after the id, while the outgoing layout puts a validity
 * mask at offset 1 and shifts the fields after it. Frequency is stored divided by 1000 and
 * multiplied back when sent.
 */
package com.pelnetro.uv1g.model.setting;

import com.pelnetro.uv1g.model.ByteUtilities;

public class BaseRxSettings {
    /**
     * VALIDITY_ALL is the union of the four masks below; bit 0b00100 has no constant here and
     * stays clear.
     */
    public static final byte VALIDITY_ALL = 0b11011;
    public static final byte VALIDITY_FREQUENCY = 0b00001;
    public static final byte VALIDITY_ENABLED = 0b00010;
    public static final byte VALIDITY_SQUELCH = 0b01000;
    public static final byte VALIDITY_ATTENUATION = 0b10000;

    /**
     * Builds one default for each receiver of STD_BASE_STATION, with consecutive module ids from
     * its RX index and frequencies stepping by 1000 from 175000; for example, index 2 gives ids 2,
     * 3, 4 with 175000, 176000, 177000, and the byte cast wraps ids above 127.
     */
    public static BaseRxSettings[] createDefaults() {
        final int NUM_RX = DeviceType.STD_BASE_STATION.getNumRxModules();
        final int INDEX = DeviceType.STD_BASE_STATION.getIndexRxModules();
        BaseRxSettings[] rxSettings = new BaseRxSettings[NUM_RX];
        for (int i = 0; i < NUM_RX; i++) {
            rxSettings[i] = BaseRxSettings.createDefault((byte)(INDEX + i), 175000 + (i * 1000));
        }
        return rxSettings;
    }

    public static BaseRxSettings createDefault(byte moduleId, int frequency) {
        // Defaults: enabled, squelch 0 and attenuation 0.
        return new BaseRxSettings(moduleId, frequency, true, (byte)0x0, (byte)0x0);
    }

    private byte moduleId;
    private int frequency;
    private boolean enabled;
    private byte squelch;
    private byte attenuation;

    private BaseRxSettings() {}
    public BaseRxSettings(byte moduleId,
                           int frequency,
                           boolean enabled,
                           byte squelch,
                           byte attenuation) {
        this.moduleId = moduleId;
        this.frequency = frequency;
        this.enabled = enabled;
        this.squelch = squelch;
        this.attenuation = attenuation;
    }

    // Assumes the full message is received
    public BaseRxSettings(byte[] message) {
        moduleId = message[0];
        // Integer division drops the remainder, so a raw 175000500 becomes 175000; bytes 6 and 7
        // are not read.
        frequency = ByteUtilities.toIntLE(message, 1) / 1000;
        enabled = ByteUtilities.toBool(message[5]);
        squelch = message[8];
        attenuation = message[9];
    }

    public byte getModuleId() { return moduleId; }
    public int getFrequency() { return frequency; }
    public boolean getEnabled() { return enabled; }
    public byte getSquelch() { return squelch; }
    public byte getAttenuation() { return attenuation; }

    public byte[] toBytes() { return toBytes(BaseRxSettings.VALIDITY_ALL); }
    public byte[] toBytes(byte validity) {
        // Writes the id, the validity mask, frequency*1000 as an int at offsets 2-5, enabled at 6,
        // 0xFF at 7, squelch at 8 and attenuation at 9; for example, 175000 is sent as 175000000,
        // and any frequency above 2147483 overflows int in the multiplication.
        byte[] message = new byte[10];
        message[0] = moduleId;
        message[1] = validity;
        ByteUtilities.putIntLE(frequency * 1000, message, 2);
        message[6] = ByteUtilities.toByte(enabled);
        message[7] = (byte)0xFF;
        message[8] = squelch;
        message[9] = attenuation;
        return message;
    }

    @Override
    public String toString() {
        return moduleId + " " + frequency + " " + enabled + " " + squelch + " " + attenuation;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof BaseRxSettings)) return false;

        BaseRxSettings other = (BaseRxSettings) object;
        return moduleId == other.getModuleId() &&
               frequency == other.getFrequency() &&
               enabled == other.getEnabled() &&
               squelch == other.getSquelch() &&
               attenuation == other.getAttenuation();
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + moduleId;
        hash = 31 * hash + frequency;
        hash = 31 * hash + (enabled ? 1 : 0);
        hash = 31 * hash + squelch;
        hash = 31 * hash + attenuation;
        return hash;
    }
}
