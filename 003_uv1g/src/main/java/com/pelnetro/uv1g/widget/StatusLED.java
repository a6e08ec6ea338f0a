package com.pelnetro.uv1g.widget;

import com.pelnetro.uv1g.I18N;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * A multi-state status light indicating squelch status. 
 *
 */
public class StatusLED extends JLabel {
	
	private static enum Key {TOOLTIP}
	private static final I18N INTL = new I18N(StatusLED.class);
	private static final String TOOLTIP = INTL.getString(Key.TOOLTIP);

	/**
	 * Fixed width of 21; the height follows the label's own preferred height.
	 */
	private static final int WIDTH = 21;
	/**
	 * Images load when the class initialises, from resources next to this class.
	 */
	private static final Icon LOCKED_ICON = new ImageIcon(
			StatusLED.class.getResource("green_led_on.png"));
	private static final Icon UNLOCKED_ICON = new ImageIcon(
			StatusLED.class.getResource("red_led_on.png"));
	/**
	 * Disabled and offline use the same image, so the two states look identical.
	 */
	private static final Icon DISABLED_ICON = new ImageIcon(
			StatusLED.class.getResource("blue_led_off.png"));
	private static final Icon OFFLINE_ICON = new ImageIcon(
			StatusLED.class.getResource("blue_led_off.png"));

	public StatusLED() {
		super(OFFLINE_ICON);
		setToolTipText(TOOLTIP);
	}

	/**
	 * Displays the specified state of the scan enable switch and squelch.
	 * 
	 * @param locked <code>true</code> if the squelch is reported as 'locked'
	 * @param enabled  <code>true</code> if the scan enable is switched on
	 */
	public void setStatus(boolean locked, boolean enabled) {
		// The enable switch takes precedence: with scan off the lock state is not shown. Green
		// means locked, red means unlocked.
		if (enabled) {
			if (locked) {
				setIcon(LOCKED_ICON);
			} else {
				setIcon(UNLOCKED_ICON);
			}
		} else {
			setIcon(DISABLED_ICON);
		}
	}
	
	/**
	 * Set the status signalling offline.
	 */
	public void setOffline() {
		setIcon(OFFLINE_ICON);
	}

	/**
	 * Fixed width, and the row height of a text label.
	 * 
	 * @return the fixed width, and the row height of a text label
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension prf = super.getPreferredSize();
		return new Dimension(WIDTH, prf.height);
	}

}
