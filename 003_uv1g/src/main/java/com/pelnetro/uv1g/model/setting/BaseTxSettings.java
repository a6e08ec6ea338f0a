/*
 * Holds the settings of one base-station transmitter module: module id, frequency, enabled and
 * power. It converts them from and to device messages. As with receiver settings, incoming
 * messages put the frequency right after the id, outgoing ones put a validity mask at offset 1,
 * and frequency is stored divided by 1000.
 */
package com.pelnetro.uv1g.model.setting;

import com.pelnetro.uv1g.model.ByteUtilities;

public class BaseTxSettings {
    public static final byte VALIDITY_ALL = 0b111;
    public static final byte VALIDITY_FREQUENCY = 0b001;
    public static final byte VALIDITY_ENABLED = 0b010;
    public static final byte VALIDITY_POWER = 0b100;

    /**
     * Builds one default for each transmitter of STD_BASE_STATION, with consecutive ids from its
     * TX index and frequencies 519000, 520000 and so on, stepping by 1000.
     */
    public static BaseTxSettings[] createDefaults() {
        final int NUM_TX = DeviceType.STD_BASE_STATION.getNumTxModules();
        final int INDEX = DeviceType.STD_BASE_STATION.getIndexTxModules();
        BaseTxSettings[] txSettings = new BaseTxSettings[NUM_TX];
        for (int i = 0; i < NUM_TX; i++) {
            txSettings[i] = BaseTxSettings.createDefault((byte)(INDEX + i), 519000 + (i * 1000));
        }
        return txSettings;
    }

    public static BaseTxSettings createDefault(byte moduleId, int frequency) {
        // Defaults: enabled, with power 2.
        return new BaseTxSettings(moduleId, frequency, true, (byte)0x2);
    }

    private byte moduleId;
    private int frequency;
    private boolean enabled;
    private byte power;

    private BaseTxSettings() {}
    public BaseTxSettings(byte moduleId,
                           int frequency,
                           boolean enabled,
                           byte power) {
        this.moduleId = moduleId;
        this.frequency = frequency;
        this.enabled = enabled;
        this.power = power;
    }

    // Assumes the full message is received
    public BaseTxSettings(byte[] message) {
        moduleId = message[0];
        // Integer division drops the remainder, so a raw 519000999 becomes 519000.
        frequency = ByteUtilities.toIntLE(message, 1) / 1000;
        enabled = ByteUtilities.toBool(message[5]);
        power = message[6];
        // The result is discarded, so only bytes 0-6 affect the object, but the array must still
        // reach index 7 or this line throws ArrayIndexOutOfBoundsException.
        ByteUtilities.toBool(message[7]);
    }

    public byte getModuleId() { return moduleId; }
    public int getFrequency() { return frequency; }
    public boolean getEnabled() { return enabled; }
    public byte getPower() { return power; }

    public byte[] toBytes() { return toBytes(BaseTxSettings.VALIDITY_ALL); }
    public byte[] toBytes(byte validity) {
        // Writes ten bytes like the receiver message, but power sits at offset 7 and offsets 8-9
        // are 0xFF; frequency*1000 overflows int for any frequency above 2147483.
        byte[] message = new byte[10];
        message[0] = moduleId;
        message[1] = validity;
        ByteUtilities.putIntLE(frequency * 1000, message, 2);
        message[6] = ByteUtilities.toByte(enabled);
        message[7] = power;
        message[8] = (byte)0xFF;
        message[9] = (byte)0xFF;
        return message;
    }

    @Override
    public String toString() {
        return moduleId + " " + frequency + " " + enabled + " " + power;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof BaseTxSettings)) return false;

        BaseTxSettings other = (BaseTxSettings) object;
        return moduleId == other.getModuleId() &&
               frequency == other.getFrequency() &&
               enabled == other.getEnabled() &&
               power == other.getPower();
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + moduleId;
        hash = 31 * hash + frequency;
        hash = 31 * hash + (enabled ? 1 : 0);
        hash = 31 * hash + power;
        return hash;
    }
}
