/*
 * A check box that exposes its state as byte 1 or 0 and keeps a baseline byte, so isChanged can
 * tell whether the state has moved away from it. setSelected, setByteValue and setUnchanged move
 * the baseline to the current state. pasteByteValue changes the state but keeps the baseline, so a
 * pasted value reports as a change.
 */
package com.pelnetro.uv1g.widget;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class ByteCheckBox extends JCheckBox implements Changeable
{
    private byte oldValue = 0;

    public ByteCheckBox()
    {
        super();
    }

    public ByteCheckBox(final String text)
    {
        super(text);
    }

    @Override
    public Dimension getPreferredSize()
    {
        final Dimension prf = super.getPreferredSize();

        return new Dimension(prf.width, PRF_HEIGHT);
    }

    public byte getByteValue()
    {
        return (byte)(this.isSelected() ? 1 : 0);
    }

    @Override
    public void setSelected(final boolean selected)
    {
        super.setSelected(selected);

        this.oldValue = this.getByteValue();
    }
    
    public void setByteValue(final byte value)
    {
        // Any nonzero byte selects the box, so setByteValue(5) leaves getByteValue() at 1.
        super.setSelected(value != 0);

        this.oldValue = this.getByteValue();
    }

    public void pasteByteValue(final byte value)
    {
        final byte savedValue = this.oldValue;

        // Calls super.setSelected to skip this class's override, which would reset the baseline.
        super.setSelected(value != 0);

        this.oldValue = savedValue;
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


    /**
     * The height is taken from a new combo box's preferred size, computed once when the class
     * loads, so this check box is as tall as a combo box.
     */
    private static final int PRF_HEIGHT = (new JComboBox<String>()).getPreferredSize().height;
}
