package com.pelnetro.uv1g.widget;

import javax.swing.DefaultComboBoxModel;

public class ByteIndexCombo extends StandardCombo implements Changeable {
    private byte oldValue = 0;

    public ByteIndexCombo(String... items) {
        super(items);
    }

    public void setItems(String... items) {
        setModel(new DefaultComboBoxModel<String>(items));
        setMaximumRowCount(items.length);
    }

    /**
     * Values below -1 or at or above the item count are ignored, leaving both selection and
     * baseline as they were. quiet stays true while the index changes.
     */
    public void setByteValue(byte value) {
        if (value >= -1 && value < getItemCount()) {
            quiet = true;
            setSelectedIndex(value);
            oldValue = getByteValue();
            quiet = false;
        }
    }

    /**
     * Selects the value but restores the old baseline, so a differing value reports as changed.
     */
    public void pasteByteValue(byte value) {
        byte savedValue = oldValue;
        setByteValue(value);
        oldValue = savedValue;
    }

    public byte getByteValue() {
        return (byte) getSelectedIndex();
    }

    public void setUnchanged() {
        oldValue = getByteValue();
    }

    public boolean isChanged() {
        return getByteValue() != oldValue;
    }
}
