package com.pelnetro.uv1g.widget;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * Custom combo box to implement a standard look & feel.
 */
public class StandardCombo extends JComboBox<String> {

        // if quiet the firing of events is disabled
        protected boolean quiet = false;

	public StandardCombo(Vector<String> items) {
		super(items);
                // The popup shows at most 12 rows before scrolling, and fewer for short lists.
                setMaximumRowCount(Math.min(12, items.size()));
	}

	public StandardCombo(String[] items) {
		super(items);
                setMaximumRowCount(Math.min(12, items.length));
	}

	/**
	 * @return the maximum width, and standard row height
	 */
	@Override
	public Dimension getMaximumSize() {
		// Height is capped at the preferred height, so layouts stretch the combo horizontally
		// only.
		Dimension max = super.getMaximumSize();
		Dimension prf = getPreferredSize();
		return new Dimension(max.width, prf.height);
	}

	/**
	 * @return a width of at least 60, and standard row height
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension prf = super.getPreferredSize();
		return new Dimension(Math.max(60, prf.width), prf.height);
	}
        
        @Override
        protected void fireActionEvent() {
            // While quiet is set, action events are dropped, so changes made by code don't reach
            // action listeners. Item events are not affected.
            if (quiet)
                return;
            super.fireActionEvent();
        }

}
