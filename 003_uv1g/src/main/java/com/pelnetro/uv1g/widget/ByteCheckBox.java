/*
 * Check box that reports its state as a byte, 1 or 0, and keeps a baseline so it can tell whether
 * the state changed since it was last set.
 */
package com.pelnetro.uv1g.widget;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class ByteCheckBox extends JCheckBox implements Changeable {
    private byte oldValue = 0;

    public ByteCheckBox() {
        super();
    }

    public ByteCheckBox(String text) {
        super(text);
    }

    @Override
    public Dimension getPreferredSize() {
        // Keeps the natural width but takes a combo box's preferred height, so it lines up in rows
        // next to combos.
        Dimension prf = super.getPreferredSize();
        return new Dimension(prf.width, PRF_HEIGHT);
    }

    public byte getByteValue() {
        return (byte) (isSelected() ? 1 : 0);
    }

    @Override
    public void setSelected(boolean selected) {
        // Any programmatic setSelected also resets the baseline. The byte setters call the
        // superclass version so they can decide about the baseline themselves.
        super.setSelected(selected);
        oldValue = getByteValue();
    }

    public void setByteValue(byte value) {
        // Any nonzero byte, negative ones included, checks the box.
        super.setSelected(value != 0);
        oldValue = getByteValue();
    }

    public void pasteByteValue(byte value) {
        // Changes the state but keeps the baseline, so isChanged reports the paste as a change
        // when it differs.
        super.setSelected(value != 0);
    }

    public void setUnchanged() {
        oldValue = getByteValue();
    }

    public boolean isChanged() {
        return getByteValue() != oldValue;
    }

    /**
     * Measured once at class load from a fresh JComboBox, under whatever look and feel is current
     * at that moment.
     */
    private static final int PRF_HEIGHT = new JComboBox<>().getPreferredSize().height;
}
