/*
 * Holds a single bandwidth byte and converts it to and from a one-byte message; equality and the
 * hash depend on that byte alone.
 */
package com.pelnetro.uv1g.model.setting;

public class MicBandwidth
{
    /**
     * The class has no setters, so this shared instance keeps the value 0.
     */
    public static final MicBandwidth DEFAULT = new MicBandwidth((byte)0);

    private byte bandwidth;

    private MicBandwidth()
    {
    }

    public MicBandwidth(final byte bandwidth)
    {
        this.bandwidth = bandwidth;
    }

    public MicBandwidth(final byte[] message)
    {
        // Only the first byte is read: extra bytes are ignored, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        this.bandwidth = message[0];
    }

    public byte getBandwidth()
    {
        return bandwidth;
    }

    public byte[] toBytes()
    {
        final byte[] message = new byte[1];

        message[0] = bandwidth;

        return message;
    }

    @Override
    public String toString()
    {
        return String.valueOf(bandwidth);
    }

    @Override
    public boolean equals(final Object object)
    {
        if (object == this)
        {
            return true;
        }

        if (!(object instanceof MicBandwidth))
        {
            return false;
        }

        final MicBandwidth other = (MicBandwidth)object;

        return (this.bandwidth == other.getBandwidth());
    }

    @Override
    public int hashCode()
    {
        int hash = 17;

        hash = (31 * hash) + this.bandwidth;

        return hash;
    }
}
