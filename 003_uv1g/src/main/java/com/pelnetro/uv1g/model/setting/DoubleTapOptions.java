/*
 * Holds one double-tap setting byte for each of four buttons, taken from four arguments or from
 * the first four bytes of a message, and compared by value. DISABLED is zero, and DEFAULT sets all
 * four buttons to it. Unlike DisplaySettings, toBytes writes no validity prefix: the button values
 * sit at offsets 0 to 3, the same order the byte[] constructor reads.
 */
package com.pelnetro.uv1g.model.setting;

public class DoubleTapOptions {
    private byte button1DT;
    private byte button2DT;
    private byte button3DT;
    private byte button4DT;

    public static final byte DISABLED = (byte) 0;
    public static final DoubleTapOptions DEFAULT = new DoubleTapOptions((byte) 0, (byte) 0, (byte) 0, (byte) 0);

    private DoubleTapOptions() {
        super();
    }

    public DoubleTapOptions(byte button1DT, byte button2DT, byte button3DT, byte button4DT) {
        this.button1DT = button1DT;
        this.button2DT = button2DT;
        this.button3DT = button3DT;
        this.button4DT = button4DT;
    }

    /**
     * Reads offsets 0 to 3 in button order. Since neither side uses a prefix, a toBytes result can
     * be passed straight back in here.
     */
    public DoubleTapOptions(byte[] message) {
        this.button1DT = message[0];
        this.button2DT = message[1];
        this.button3DT = message[2];
        this.button4DT = message[3];
    }

    public byte getButton1DT() {
        return button1DT;
    }

    public byte getButton2DT() {
        return button2DT;
    }

    public byte getButton3DT() {
        return button3DT;
    }

    public byte getButton4DT() {
        return button4DT;
    }

    public byte[] toBytes() {
        // The array is five bytes long but only the first four are written, so the last byte is
        // always zero.
        byte[] message = new byte[5];
        message[0] = this.button1DT;
        message[1] = this.button2DT;
        message[2] = this.button3DT;
        message[3] = this.button4DT;

        return message;
    }

    @Override
    public String toString() {
        return "" + this.button1DT + " " + this.button2DT + " " + this.button3DT + " " + this.button4DT;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        if(!(object instanceof DoubleTapOptions)) {
            return false;
        }

        DoubleTapOptions m = (DoubleTapOptions) object;

        return this.button1DT == m.getButton1DT()
            && this.button2DT == m.getButton2DT()
            && this.button3DT == m.getButton3DT()
            && this.button4DT == m.getButton4DT();
    }

    @Override
    public int hashCode() {
        int hash = 17;
        // Each byte is sign-extended as it is added, so a button value of (byte) 0xFF adds -1 at
        // its step.
        hash = 31 * hash + this.button1DT;
        hash = 31 * hash + this.button2DT;
        hash = 31 * hash + this.button3DT;
        hash = 31 * hash + this.button4DT;

        return hash;
    }
}
