package com.pelnetro.uv1g.widget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * To flash once per second
 */
public class FlashingLabel extends JLabel {
	/** flash timer */
	private Timer timer;
	/** first flash color */
	private Color oneColor;
	/** second flash color */
	private Color twoColor;
	/**off color */
	private Color offColor;

	/**
	 * Construct
	 * 
	 * @param text
	 * @param oneColor
	 * @param offColor
	 */
	public FlashingLabel(String text, Color oneColor, Color offColor) {
		super(text);
		this.oneColor = oneColor;
		this.offColor = offColor;
		// The default foreground is captured before it is replaced by offColor. It becomes the
		// second flash color.
		this.twoColor = getForeground();
		setForeground(offColor);
	}

	/**
	 * Start flashing
	 */
	public void start() {
		// A Swing timer ticks on the event thread, where the colors are read and set.
		this.timer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				flash();
			}
		}); // 1000 ms period
		// The first tick runs at once and turns the text to oneColor. After that it alternates
		// every second.
		this.timer.setInitialDelay(0);
		this.timer.start();
	}

	/**
	 * Flash it
	 */
	public void flash() {
		// Any color other than oneColor, including offColor, flips to oneColor.
		if(getForeground().equals(this.oneColor)) {
			setForeground(this.twoColor);
		} else {
			setForeground(this.oneColor);
		}
	}

	/**
	 * Restore the offColor control
	 */
	public void stop() {
		this.timer.stop();
		// offColor is restored after the timer stops, so the label does not stay mid-flash.
		setForeground(this.offColor);
	}
}
