package com.pelnetro.uv1g.widget;

import java.awt.Color;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JLabel;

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
		this.timer = new Timer();
		// The first tick runs at once and turns the text to oneColor. After that it alternates
		// every second.
		this.timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				flash();
			}
		}, 0, 1000); // zero delay, 1000 ms period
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
		this.timer.cancel();
		// offColor is restored after the timer stops, so the label does not stay mid-flash.
		setForeground(this.offColor);
	}
}
