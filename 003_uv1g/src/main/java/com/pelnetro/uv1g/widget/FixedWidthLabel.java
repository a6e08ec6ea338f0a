package com.pelnetro.uv1g.widget;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Same width and height no matter what
 */
public class FixedWidthLabel extends JLabel {
	/** the width */
	private int width;

	/**
	 * Constructor
	 * 
	 * @param width
	 */
	public FixedWidthLabel(int width) {
		// The width is in pixels. Height still comes from the normal preferred size.
		this.width = width;
	}

	/**
	 * Constructor
	 * 
	 * @param width
	 * @param image
	 */
	public FixedWidthLabel(int width, Icon image) {
		super(image);
		this.width = width;
	}

	/**
	 * Constructor
	 * 
	 * @param width
	 * @param image
	 * @param horizontalAlignment
	 */
	public FixedWidthLabel(int width, Icon image, int horizontalAlignment) {
		super(image, horizontalAlignment);
		this.width = width;
	}

	/**
	 * Constructor
	 * 
	 * @param width
	 * @param text
	 */
	public FixedWidthLabel(int width, String text) {
		super(text);
		this.width = width;
	}

	/**
	 * Constructor
	 * 
	 * @param width
	 * @param text
	 * @param icon
	 * @param horizontalAlignment
	 */
	public FixedWidthLabel(int width, String text, Icon icon, int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
		this.width = width;
	}

	/**
	 * Constructor
	 * 
	 * @param width
	 * @param text
	 * @param horizontalAlignment
	 */
	public FixedWidthLabel(int width, String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
		this.width = width;
	}

	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		// Only the width is fixed, so the label does not widen for long text or shrink for short
		// text.
		size.width = width;
		return size;
	}

	public Dimension getMaximumSize() {
		// Minimum and maximum equal preferred, so layouts can neither stretch nor squeeze the
		// label.
		return getPreferredSize();
    }

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
	
	/**
	 * Adjust the widths of fixed width labels for strings
	 * 
	 * @param WIDTHS the array of fixed widths to adjust
	 * @param DATA an example of the longest data for each label
	 * @param HEADERS an example of the headers to compare with the data for each label
	 */
	public static void adjustWidths(int[] WIDTHS, String[] DATA, String[] HEADERS) {
		// 22 pixels of padding are added to each measured text width.
		final int SPACE = 22;
		JLabel label = new JLabel();
		// HEADERS sets the count, so DATA and WIDTHS must be at least as long. For example, data
		// 40 and header 60 give width 82.
		for(int i = 0; i < HEADERS.length; ++i) {
			label.setText(DATA[i]);
			int dataWidth = label.getPreferredSize().width + SPACE;
			label.setText(HEADERS[i]);
			int headerWidth = label.getPreferredSize().width + SPACE;
			WIDTHS[i] = Math.max(dataWidth, headerWidth);
		}
	}

}
