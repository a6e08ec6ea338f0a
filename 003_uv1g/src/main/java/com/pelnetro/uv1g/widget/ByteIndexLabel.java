package com.pelnetro.uv1g.widget;

import javax.swing.JLabel;

/**
 * Display a byte value as one of several strings
 */
public class ByteIndexLabel extends JLabel {
	/** our value */
	private byte value;
	/** the strings for each value */
	private String[] items;
	
	/**
	 * Constructor
	 * 
	 * @param items the strings for values 0, 1, ...
	 */
	public ByteIndexLabel(String... items) {
		// An empty items array throws here, because the initial text is taken from items[0].
		super(items[0]);
		
		// Index i of items is the text shown for byte value i.
		this.items = items;
	}
	
	/**
	 * Specify the value
	 * 
	 * @param value as a byte
	 */
	public void setByteValue(byte value) {
		// The value is kept even when it has no matching text, so getByteValue returns exactly
		// what was set.
		this.value = value;
		// Negative bytes and values at or beyond items.length show no text, not an error.
		if(-1 < value && value < items.length)
			setText(items[value]);
		else
			setText(null);
    }
	
	/**
	 * Get the value as a byte
	 * 
	 * @return the byte
	 */
	public byte getByteValue() {
		return this.value;
	}
}
