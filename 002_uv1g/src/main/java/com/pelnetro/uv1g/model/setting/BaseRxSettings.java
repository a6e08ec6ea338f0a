/*
 * Holds one base-station receiver's settings (module id, frequency, enabled flag, squelch,
 * attenuation) and converts them to and from device byte messages. createDefaults builds one entry
 * per receiver module of STD_BASE_STATION. The byte constructor decodes an incoming message, and
 * toBytes encodes an outgoing one whose second byte is a mask naming the valid fields. Instances
 * have no setters, and equals and hashCode both use all five fields.
 */
package com.pelnetro.uv1g.model.setting;

import com.pelnetro.uv1g.model.ByteUtilities;

public class BaseRxSettings
{
    public static final byte VALIDITY_FREQUENCY = (byte)0x01;
    public static final byte VALIDITY_ENABLED = (byte)0x02;
    public static final byte VALIDITY_SQUELCH = (byte)0x08;
    public static final byte VALIDITY_ATTENUATION = (byte)0x10;
    /**
     * ORs the four flags above into one mask, 0x1B, which toBytes() sends so that every field
     * counts as valid.
     */
    public static final byte VALIDITY_ALL = VALIDITY_FREQUENCY | VALIDITY_ENABLED | VALIDITY_SQUELCH | VALIDITY_ATTENUATION;

    public static BaseRxSettings[] createDefaults()
    {
        final int numRx = DeviceType.STD_BASE_STATION.getNumRxModules();
        final int index = DeviceType.STD_BASE_STATION.getIndexRxModules();

        final BaseRxSettings[] rxSettings = new BaseRxSettings[numRx];

        for (int i = 0; i < numRx; i++)
        {
            // Module ids count up from the base station's first receiver index, and frequencies
            // start at 175500 and step by 1000. For example, the third receiver (i = 2) gets index
            // + 2 and 177500.
            rxSettings[i] = BaseRxSettings.createDefault((byte)(index + i), 175500 + (i * 1000));
        }

        return rxSettings;
    }

    public static BaseRxSettings createDefault(final byte moduleId, final int frequency)
    {
    	return new BaseRxSettings(moduleId, frequency, true, (byte)0, (byte)0);
    }

    private byte moduleId;
    private int frequency;
    private boolean enabled;
    private byte squelch;
    private byte attenuation;

    private BaseRxSettings()
    {
    }

    public BaseRxSettings(final byte moduleId, final int frequency, final boolean enabled, final byte squelch, final byte attenuation)
    {
        this.moduleId = moduleId;
        this.frequency = frequency;
        this.enabled = enabled;
        this.squelch = squelch;
        this.attenuation = attenuation;
    }

    public BaseRxSettings(final byte[] message)
    {
        // Incoming layout: byte 0 is the module id, bytes 1 to 4 the frequency scaled by 1000,
        // byte 5 the enabled flag, and bytes 8 and 9 squelch and attenuation. Bytes 6 and 7 are
        // not read, and the message needs at least 10 bytes or an ArrayIndexOutOfBoundsException
        // is thrown.
        this.moduleId = message[0];
        // Integer division drops any remainder, so a wire value of 175500999 becomes 175500.
        this.frequency = ByteUtilities.toIntLE(message, 1) / 1000;
        this.enabled = ByteUtilities.toBool(message[5]);
        this.squelch = message[8];
        this.attenuation = message[9];
    }

    public byte getModuleId()
    {
       return moduleId;
    }

    public int getFrequency()
    {
        return frequency;
    }

    public boolean getEnabled()
    {
        return enabled;
    }

    public byte getSquelch()
    {
        return squelch;
    }

    public byte getAttenuation()
    {
        return attenuation;
    }

    public byte[] toBytes()
    {
        return this.toBytes(VALIDITY_ALL);
    }

    public byte[] toBytes(final byte onlyValid)
    {
        // Outgoing layout: byte 1 carries the validity mask, bytes 2 to 5 the frequency times
        // 1000, byte 6 the enabled flag, byte 7 a fixed 0xFF, and bytes 8 and 9 squelch and
        // attenuation.
        final byte[] message = new byte[10];

        message[0] = moduleId;
        message[1] = onlyValid;
        // The scaling is done in int arithmetic, so a frequency above 2147483 overflows.
        ByteUtilities.putIntLE(frequency * 1000, message, 2);
        message[6] = ByteUtilities.toByte(enabled);
        message[7] = (byte)0xFF;
        message[8] = squelch;
        message[9] = attenuation;

        return message;
    }

    @Override
    public String toString()
    {
        return moduleId + " " + frequency + " " + enabled + " " + squelch + " " + attenuation;
    }

    @Override
    public boolean equals(final Object object)
    {
        if (object == this)
        {
            return true;
        }

        if (!(object instanceof BaseRxSettings))
        {
            return false;
        }

        final BaseRxSettings other = (BaseRxSettings)object;

        return (moduleId == other.getModuleId())
            && (frequency == other.getFrequency())
            && (enabled == other.getEnabled())
            && (squelch == other.getSquelch())
            && (attenuation == other.getAttenuation());
    }

    @Override
    public int hashCode()
    {
        int hash = 17;

        // Byte fields are added as signed values, so a squelch of (byte)0xFF contributes -1.
        hash = (31 * hash) + this.moduleId;
        hash = (31 * hash) + this.frequency;
        hash = (31 * hash) + (this.enabled ? 1 : 0);
        hash = (31 * hash) + this.squelch;
        hash = (31 * hash) + this.attenuation;

        return hash;
    }
}
