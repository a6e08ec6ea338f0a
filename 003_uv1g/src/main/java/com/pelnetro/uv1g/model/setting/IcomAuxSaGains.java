/*
 * Holds seven gain bytes: an input and an output gain for each of two intercoms, the same pair for
 * aux, and one output-only SA gain. The byte[] constructor reads them at offsets 0 to 6. toBytes
 * emits an eight-byte message with a validity mask at offset 0 and the same seven values at
 * offsets 1 to 7. The VALIDITY_ flags give one bit per gain in the same order, running from 0x01
 * for the first intercom's input to 0x40 for the SA output. DEFAULT sets every gain to DEF, which
 * is 25.
 */
package com.pelnetro.uv1g.model.setting;

public class IcomAuxSaGains {
    private byte icomOneGainIn;
    private byte icomOneGainOut;
    private byte icomTwoGainIn;
    private byte icomTwoGainOut;
    private byte auxGainIn;
    private byte auxGainOut;
    private byte saGainOut;

    public static final byte DEF = (byte) 25;
    public static final IcomAuxSaGains DEFAULT = new IcomAuxSaGains(DEF, DEF, DEF, DEF, DEF, DEF, DEF);

    /**
     * 0x7F is the OR of the seven one-gain flags below, so it marks every gain in a toBytes
     * message.
     */
    public static final byte VALIDITY_ALL = 0x7F;
    public static final byte VALIDITY_ICOM_ONE_GAIN_IN = 0x01;
    public static final byte VALIDITY_ICOM_ONE_GAIN_OUT = 0x02;
    public static final byte VALIDITY_ICOM_TWO_GAIN_IN = 0x04;
    public static final byte VALIDITY_ICOM_TWO_GAIN_OUT = 0x08;
    public static final byte VALIDITY_AUX_GAIN_IN = 0x10;
    public static final byte VALIDITY_AUX_GAIN_OUT = 0x20;
    public static final byte VALIDITY_SA_GAIN_OUT = 0x40;

    private IcomAuxSaGains() {
        super();
    }

    public IcomAuxSaGains(byte icomOneGainIn, byte icomOneGainOut, byte icomTwoGainIn, byte icomTwoGainOut, byte auxGainIn, byte auxGainOut, byte saGainOut) {
        this.icomOneGainIn = icomOneGainIn;
        this.icomOneGainOut = icomOneGainOut;
        this.icomTwoGainIn = icomTwoGainIn;
        this.icomTwoGainOut = icomTwoGainOut;
        this.auxGainIn = auxGainIn;
        this.auxGainOut = auxGainOut;
        this.saGainOut = saGainOut;
    }

    /**
     * Needs at least seven bytes. A shorter array throws ArrayIndexOutOfBoundsException at the
     * first missing offset.
     */
    public IcomAuxSaGains(byte[] message) {
        this.icomOneGainIn = message[0];
        this.icomOneGainOut = message[1];
        this.icomTwoGainIn = message[2];
        this.icomTwoGainOut = message[3];
        this.auxGainIn = message[4];
        this.auxGainOut = message[5];
        this.saGainOut = message[6];
    }

    public byte getIcomOneGainIn() {
        return icomOneGainIn;
    }

    public byte getIcomOneGainOut() {
        return icomOneGainOut;
    }

    public byte getIcomTwoGainIn() {
        return icomTwoGainIn;
    }

    public byte getIcomTwoGainOut() {
        return icomTwoGainOut;
    }

    public byte getAuxGainIn() {
        return auxGainIn;
    }

    public byte getAuxGainOut() {
        return auxGainOut;
    }

    public byte getSaGainOut() {
        return saGainOut;
    }

    public byte[] toBytes() {
        return toBytes(VALIDITY_ALL);
    }

    /**
     * The gain at position i (counting from 0 in field order) is written to message[i + 1] and
     * flagged by bit 1 << i. For example, aux input is position 4, so it goes to message[5] with
     * flag 0x10, and the SA output is position 6, so it goes to message[7] with flag 0x40.
     */
    public byte[] toBytes(byte validity) {
        byte[] message = new byte[8];
        message[0] = validity;
        message[1] = this.icomOneGainIn;
        message[2] = this.icomOneGainOut;
        message[3] = this.icomTwoGainIn;
        message[4] = this.icomTwoGainOut;
        message[5] = this.auxGainIn;
        message[6] = this.auxGainOut;
        message[7] = this.saGainOut;

        return message;
    }

    @Override
    public String toString() {
        return "" + this.icomOneGainIn + " " + this.icomOneGainOut + " " + this.icomTwoGainIn + " " + this.icomTwoGainOut + " " + this.auxGainIn + " " + this.auxGainOut + " " + this.saGainOut;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        if(!(object instanceof IcomAuxSaGains)) {
            return false;
        }

        IcomAuxSaGains m = (IcomAuxSaGains) object;

        // All seven gains take part, the same fields that hashCode folds in. Two objects that
        // differ in any one gain are therefore unequal.
        return this.icomOneGainIn == m.getIcomOneGainIn()
            && this.icomOneGainOut == m.getIcomOneGainOut()
            && this.icomTwoGainIn == m.getIcomTwoGainIn()
            && this.icomTwoGainOut == m.getIcomTwoGainOut()
            && this.auxGainIn == m.getAuxGainIn()
            && this.auxGainOut == m.getAuxGainOut()
            && this.saGainOut == m.getSaGainOut();
    }

    @Override
    public int hashCode() {
        int hash = 17;
        // The gains are folded in field order, so swapping two different gain values changes the
        // hash.
        hash = 31 * hash + this.icomOneGainIn;
        hash = 31 * hash + this.icomOneGainOut;
        hash = 31 * hash + this.icomTwoGainIn;
        hash = 31 * hash + this.icomTwoGainOut;
        hash = 31 * hash + this.auxGainIn;
        hash = 31 * hash + this.auxGainOut;
        hash = 31 * hash + this.saGainOut;

        return hash;
    }
}
