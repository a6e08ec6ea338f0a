/*
 * A combo box that maps each displayed name to the byte at the same position in values, and keeps
 * a baseline byte for isChanged. names and values must be in matching order, and values must be
 * nonempty because the baseline starts at values[0].
 */
package com.pelnetro.uv1g.widget;

public class ByteValueCombo extends StandardCombo implements Changeable
{
    private byte oldValue = 0;
    private byte[] values;

    public ByteValueCombo(final String[] names, final byte[] values)
    {
        super(names);

        this.oldValue = values[0];
        this.values = values;
    }

    public void setByteValue(final byte value)
    {
        // Linear search: if values repeats a byte, the first matching position wins. A byte not in
        // values changes neither the selection nor the baseline.
        for (int i = 0; i < this.values.length; i++)
        {
            if (value == this.values[i])
            {
                this.oldValue = value;

                // The StandardCombo quiet flag is raised only for this selection change and
                // lowered right after it.
                super.quiet = true;
                super.setSelectedIndex(i);
                super.quiet = false;

                break;
            }
        }
    }

    public void pasteByteValue(final byte value)
    {
        final byte savedValue = this.oldValue;

        setByteValue(value);

        this.oldValue = savedValue;
    }

    public byte getByteValue()
    {
        // With no selection, getSelectedIndex() returns -1 and this line throws
        // ArrayIndexOutOfBoundsException.
        return this.values[super.getSelectedIndex()];
    }

    @Override
    public void setUnchanged()
    {
        this.oldValue = this.getByteValue();
    }
    
    @Override
    public boolean isChanged()
    {
        return this.getByteValue() != this.oldValue;
    }
}
