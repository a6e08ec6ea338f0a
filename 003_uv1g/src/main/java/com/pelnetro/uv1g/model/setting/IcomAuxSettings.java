/*
 * Holds the settings bytes for one intercom, keyed by intercomID: the intercom type, the two-wire
 * type and the aux mode. createDefaults builds one all-zero entry for ID 0 and one for ID 1,
 * through createDefault. toBytes writes a validity mask first and then the ID and the three
 * settings. The byte[] constructor reads the same four values from offset 0, with no mask.
 */
package com.pelnetro.uv1g.model.setting;

public class IcomAuxSettings {
    private byte intercomID;
    private byte intercomType;
    private byte twoWireType;
    private byte auxMode;

    /**
     * The three one-field flags cover the type, the two-wire type and the aux mode; the intercom
     * ID has no flag of its own.
     */
    public static final byte VALIDITY_ALL = 0x0F;
    public static final byte VALIDITY_INTERCOM_TYPE = 0x01;
    public static final byte VALIDITY_TWO_WIRE_TYPE = 0x02;
    public static final byte VALIDITY_AUX_MODE = 0x04;

    public static IcomAuxSettings[] createDefaults() {
        // Each call builds a new array of new objects, so a caller may replace entries without
        // affecting the results of later calls.
        return new IcomAuxSettings[] {
            createDefault((byte) 0x00),
            createDefault((byte) 0x01)
        };
    }

    public static IcomAuxSettings createDefault(byte intercomID) {
        return new IcomAuxSettings(intercomID, (byte) 0, (byte) 0, (byte) 0);
    }

    private IcomAuxSettings() {
        super();
    }

    public IcomAuxSettings(byte intercomID, byte intercomType, byte twoWireType, byte auxMode) {
        this.intercomID = intercomID;
        this.intercomType = intercomType;
        this.twoWireType = twoWireType;
        this.auxMode = auxMode;
    }

    public IcomAuxSettings(byte[] message) {
        this.intercomID = message[0];
        this.intercomType = message[1];
        this.twoWireType = message[2];
        this.auxMode = message[3];
    }

    public byte getIntercomID() {
        return intercomID;
    }

    public byte getIntercomType() {
        return intercomType;
    }

    public byte getTwoWireType() {
        return twoWireType;
    }

    public byte getAuxMode() {
        return auxMode;
    }

    public byte[] toBytes() {
        return toBytes(VALIDITY_ALL);
    }

    public byte[] toBytes(byte validity) {
        // Six bytes: the mask at 0, the ID at 1 and the settings at 2 to 4. Offset 5 is never
        // written and stays zero.
        byte[] message = new byte[6];
        message[0] = validity;
        message[1] = this.intercomID;
        message[2] = this.intercomType;
        message[3] = this.twoWireType;
        message[4] = this.auxMode;

        return message;
    }

    @Override
    public String toString() {
        return "" + this.intercomID + " " + this.intercomType + " " + this.twoWireType + " " + this.auxMode;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        if(!(object instanceof IcomAuxSettings)) {
            return false;
        }

        IcomAuxSettings m = (IcomAuxSettings) object;

        // The ID takes part in equality, so the default entries for intercom 0 and intercom 1 are
        // not equal.
        return this.intercomID == m.getIntercomID()
            && this.intercomType == m.getIntercomType()
            && this.twoWireType == m.getTwoWireType()
            && this.auxMode == m.getAuxMode();
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + this.intercomID;
        hash = 31 * hash + this.intercomType;
        hash = 31 * hash + this.twoWireType;
        hash = 31 * hash + this.auxMode;

        return hash;
    }
}
