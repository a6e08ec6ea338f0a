/*
 * Shows six check boxes in one horizontal row and converts them to and from a single byte mask. A
 * caller loads a stored mask with setMask, reads the edited one with getMask, and asks isChanged
 * whether the boxes now differ from the last value loaded or marked with setUnchanged.
 */
package com.pelnetro.uv1g.widget;

import com.pelnetro.uv1g.model.ByteUtilities;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

/**
 * Row of six checkboxes to be used as a bitmask.
 * Save mask as a byte.
 */

public class RouteMask extends Box implements Changeable
{
    /**
     * Baseline that isChanged compares against; setMask and setUnchanged replace it.
     */
    private byte oldMask = 0;
    private JCheckBox[] checks =
            new JCheckBox[]{new JCheckBox(),
                    new JCheckBox(),
                    new JCheckBox(),
                    new JCheckBox(),
                    new JCheckBox(),
                    new JCheckBox()};

    public RouteMask(int ROW_HEIGHT)
    {
        super(BoxLayout.X_AXIS);
        for (JCheckBox check : checks) {
            check.setMargin(new Insets(0, 0, 0, 0));
            add(check);
        }
        // The rigid area has zero width, so it only keeps the row at least ROW_HEIGHT tall.
        add(Box.createRigidArea(new Dimension(0, ROW_HEIGHT)));
    }

    public JCheckBox[] getChecks()
    {
        return checks;
    }

    public void setMask(byte mask)
    {
        oldMask = mask;
        // checks[0] takes bools[7] and checks[5] takes bools[2]; bools[0] and bools[1] are never
        // shown.
        boolean[] bools = ByteUtilities.bitsToBooleans(mask);
        // Checks map to the booleans in reverse order; the last two are unused.
        checks[0].setSelected(bools[7]);
        checks[1].setSelected(bools[6]);
        checks[2].setSelected(bools[5]);
        checks[3].setSelected(bools[4]);
        checks[4].setSelected(bools[3]);
        checks[5].setSelected(bools[2]);
    }

    public byte getMask()
    {
        // Mirrors setMask: checks[5] fills position 2 and checks[0] position 7, and positions 0
        // and 1 are always false.
        return ByteUtilities.booleansToBits(new boolean[]{
                false,
                false,
                checks[5].isSelected(),
                checks[4].isSelected(),
                checks[3].isSelected(),
                checks[2].isSelected(),
                checks[1].isSelected(),
                checks[0].isSelected()});
    }

    @Override
    public void setUnchanged()
    {
        oldMask = getMask();
    }

    @Override
    public boolean isChanged()
    {
        return getMask() != oldMask;
    }
}
