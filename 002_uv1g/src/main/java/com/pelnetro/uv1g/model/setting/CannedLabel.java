/*
 * Represents one numbered text label and its byte message form, with the index in the first byte
 * and the label characters after it. createDefaults fills all 34 slots, giving the first slots the
 * DEFAULTS names and every later slot an empty string.
 */
package com.pelnetro.uv1g.model.setting;

import com.pelnetro.uv1g.model.ByteUtilities;

public class CannedLabel
{
    public static final String[] DEFAULTS =
    {
        "PROD", "SM", "AUDIO", "LIGHTS", "VIDEO", "MUSIC", "CARPS", "ELECT", "RIGGERS", "PYRO", "CAMS",
    };

    public static final String[] STANDARDS =
    {
        "CH 1", "CH 2", "CH 1&2",
        "WTA 1", "WTA 2", "WTA 1&2",
        "SA", "SA +1", "SA +2", "SA +1&2",
        "AUX OUT", "AUX +1", "AUX +2", "AUX +1&2",
    };

    public static final int MAX_LABELS = 34;

    public static CannedLabel[] createDefaults()
    {
        final CannedLabel[] defaults = new CannedLabel[MAX_LABELS];

        for (byte i = 0; i < MAX_LABELS; i++)
        {
            // With 11 DEFAULTS names and 34 slots, indices 0 to 10 get names and 11 to 33 get "".
            final String label = (i < DEFAULTS.length) ? DEFAULTS[i] : "";

            defaults[i] = new CannedLabel(i, label);
        }

        return defaults;
    }

    private byte index;
    private String label;

    private CannedLabel()
    {
    }

    public CannedLabel(final byte index, final String label)
    {
        this.index = index;
        this.label = label;
    }

    public CannedLabel(final byte[] message)
    {
        this.index = message[0];
        // Everything after the index byte is handed to ByteUtilities.toString as the label, so the
        // message must have at least one byte.
        this.label = ByteUtilities.toString(message, 1, message.length - 1);
    }

    public byte getIndex()
    {
        return index;
    }

    public String getLabel()
    {
        return label;
    }

    public byte[] toBytes()
    {
        // The buffer is sized from the label's character count, so an empty label encodes to just
        // the index byte.
        final byte[] message = new byte[1 + label.length()];

        message[0] = index;

        ByteUtilities.putString(label, message, 1, label.length());

        return message;
    }

    @Override
    public String toString()
    {
        return index + " '" + label + "'";
    }

    @Override
    public boolean equals(final Object object)
    {
        if (object == this)
        {
            return true;
        }

        if (!(object instanceof CannedLabel))
        {
            return false;
        }

        final CannedLabel other = (CannedLabel)object;

        // The label is compared with String.equals, so a null label makes equals and hashCode
        // throw NullPointerException.
        return (this.index == other.getIndex())
            && (this.label.equals(other.getLabel()));
    }

    @Override
    public int hashCode()
    {
        int hash = 17;

        hash = (31 * hash) + this.index;
        hash = (31 * hash) + this.label.hashCode();

        return hash;
    }
}
