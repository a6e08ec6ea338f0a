package com.pelnetro.uv1g.widget;

/**
 * A combo box with byte values
 * 
 * Can be changed
 */
public class ByteValueCombo extends StandardCombo implements Changeable {
	/** the old value */
	private byte oldValue = 0;
	/** the values represented by the strings */
	private byte[] values;
	
	/**
	 * Constructor
	 */
	public ByteValueCombo(String[] names, byte[] values) {
		super(names);
		
		this.values = values;
	}
	
	/**
	 * Specify the value
	 * 
	 * @param value as a byte
	 */
	public void setByteValue(byte value) {
		// names and values must line up index for index. If the value appears twice, the first
		// match is selected.
		int index = 0;
		while(index < this.values.length) {
			// If the value is not in values, the loop ends with the selection and oldValue both
			// unchanged.
			if(value != this.values[index])
				index += 1;
			else {
				this.oldValue = value;
				// quiet is true only for the duration of this selection made from code.
				this.quiet = true;
				setSelectedIndex(index);
				this.quiet = false;
				break;
			}
		}
	}
	
	/**
	 *  Paste the value without altering old value
     * 
     * @param value to paste
     */
	public void pasteByteValue(byte value) {
		// setByteValue overwrites oldValue, so it is saved and restored. A pasted value then
		// reports as changed.
		byte oldOldValue = this.oldValue;
		setByteValue(value);
		this.oldValue = oldOldValue;
    }
	
	/**
	 * Get the value as a byte
	 * 
	 * @return the byte
	 */
	public byte getByteValue() {
		// Requires an item to be selected, since the selected index is used directly into values.
		return this.values[getSelectedIndex()];
	}
	
	/**
	 * Set the component to unchanged
	 */
	public void setUnchanged() {
		this.oldValue = getByteValue();
	}
	
	/**
	 * Check if the component has been changed
	 */
	public boolean isChanged() {
		return getByteValue() != this.oldValue;
	}

}
