/*
 * Wraps two capability flags read from a two-byte device message and answers queries for them by
 * rules number. Rules 0 selects the first flag, 1 the second, and any other number reports false.
 * The flags are set only in the constructor, so instances do not change.
 */
package com.pelnetro.uv1g.model.setting;

import com.pelnetro.uv1g.model.ByteUtilities;

public class CountryFlags
{
    /**
     * Built through the same constructor as a received message, from the bytes 0x01 and 0x00.
     */
    public static final CountryFlags OCTOBER_FIRST_DEFAULT = new CountryFlags(new byte[] {(byte)0x01, (byte)0x00});

    private boolean naCapable;
    private boolean euCapable;

    public CountryFlags(final byte[] message)
    {
        this.naCapable = ByteUtilities.toBool(message[0]);
        this.euCapable = ByteUtilities.toBool(message[1]);
    }

    public boolean isCapable(final int rules)
    {
        // For example, isCapable(2) or isCapable(-1) matches no case and returns false.
        switch (rules)
        {
            case 0:

                return naCapable;

            case 1:

                return euCapable;
        }

        return false;
    }

    @Override
    public String toString()
    {
        return naCapable + " " + euCapable;
    }

    @Override
    public boolean equals(final Object object)
    {
        if (object == this)
        {
            return true;
        }

        if (!(object instanceof CountryFlags))
        {
            return false;
        }

        final CountryFlags other = (CountryFlags)object;

        // Equality goes through isCapable(0) and isCapable(1), which read the same two fields that
        // hashCode uses.
        return (this.isCapable(0) == other.isCapable(0))
            && (this.isCapable(1) == other.isCapable(1));
    }

    @Override
    public int hashCode()
    {
        int hash = 17;

        hash = (31 * hash) + (this.naCapable ? 1 : 0);
        hash = (31 * hash) + (this.euCapable ? 1 : 0);

        return hash;
    }
}
