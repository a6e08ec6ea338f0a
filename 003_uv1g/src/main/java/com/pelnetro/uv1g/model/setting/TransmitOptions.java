/*
 * Holds one transmit-mode byte for each of four buttons, given one by one or read from the first
 * four bytes of a message, and compared by value. PTT is 1, and DEFAULT sets every button to it.
 * toBytes writes the four values at offsets 0 to 3 with no validity prefix, the same layout the
 * byte[] constructor reads.
 */
package com.pelnetro.uv1g.model.setting;

public class TransmitOptions {
    private byte button1Tx;
    private byte button2Tx;
    private byte button3Tx;
    private byte button4Tx;

    public static final byte PTT = (byte) 1;
    public static final TransmitOptions DEFAULT = new TransmitOptions(PTT, PTT, PTT, PTT);

    private TransmitOptions() {
        super();
    }

    public TransmitOptions(byte button1Tx, byte button2Tx, byte button3Tx, byte button4Tx) {
        this.button1Tx = button1Tx;
        this.button2Tx = button2Tx;
        this.button3Tx = button3Tx;
        this.button4Tx = button4Tx;
    }

    public TransmitOptions(byte[] message) {
        this.button1Tx = message[0];
        this.button2Tx = message[1];
        this.button3Tx = message[2];
        this.button4Tx = message[3];
    }

    public byte getButton1Tx() {
        return button1Tx;
    }

    public byte getButton2Tx() {
        return button2Tx;
    }

    public byte getButton3Tx() {
        return button3Tx;
    }

    public byte getButton4Tx() {
        return button4Tx;
    }

    public byte[] toBytes() {
        // The array has five slots but only offsets 0 to 3 are written, so the fifth stays zero.
        // The five-byte result still feeds back into the byte[] constructor, which reads just the
        // first four.
        byte[] message = new byte[5];
        message[0] = this.button1Tx;
        message[1] = this.button2Tx;
        message[2] = this.button3Tx;
        message[3] = this.button4Tx;

        return message;
    }

    @Override
    public String toString() {
        return "" + this.button1Tx + " " + this.button2Tx + " " + this.button3Tx + " " + this.button4Tx;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        if(!(object instanceof TransmitOptions)) {
            return false;
        }

        TransmitOptions m = (TransmitOptions) object;

        return this.button1Tx == m.getButton1Tx()
            && this.button2Tx == m.getButton2Tx()
            && this.button3Tx == m.getButton3Tx()
            && this.button4Tx == m.getButton4Tx();
    }

    @Override
    public int hashCode() {
        int hash = 17;
        // Each button byte is sign-extended into the int hash, so (byte) 0x80 adds -128 at its
        // step.
        hash = 31 * hash + this.button1Tx;
        hash = 31 * hash + this.button2Tx;
        hash = 31 * hash + this.button3Tx;
        hash = 31 * hash + this.button4Tx;

        return hash;
    }
}
