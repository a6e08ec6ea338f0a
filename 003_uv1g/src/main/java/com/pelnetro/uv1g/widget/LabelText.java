package com.pelnetro.uv1g.widget;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;

/**
 * Type in labels for channels
 */
public class LabelText extends JTextField implements Changeable, Pasteable {
    /** old value for comparison */
	private String oldValue = "";
	/** keep track of whether the mouse did it */
	private boolean mouseDidIt = false;

	/**
	 * Constructor
	 * 
	 * @param maxLength
	 */
	public LabelText(int maxLength) {
		// This only sizes the field in columns. It does not limit how much text can be typed.
		super(maxLength);
		addMouseListener(new MouseAdapter() {
        	public void mousePressed(MouseEvent event) {
        		// A mouse press marks the next focus gain as a click, so the caret stays where the
        		// user clicked.
        		mouseDidIt = true;
        	}
        });
		addFocusListener(new FocusListener() {
	        public void focusGained(FocusEvent event) {
	        	// Keyboard focus selects all text so typing replaces it. Temporary focus changes
	        	// leave the selection alone.
	        	if(event.isTemporary() || mouseDidIt)
	        		return; // leave the selection just as it was
	            selectAll();
	        }
	        public void focusLost(FocusEvent event) {
	        	if(event.isTemporary())
	        		return;
	    		// Cleared only on a permanent loss, so the next keyboard entry selects all again.
	    		mouseDidIt = false;
	        }
	    });
	}
	
	/**
	 * Make this text box look like a label
	 *
     * @param panel which has the background color for panel
	 */
	public void makeLikeLabel(Component panel) {
		setOpaque(panel.isOpaque());
		setBackground(panel.getBackground());
		// Not focusable and with no border, the field cannot be tabbed into and shows plain text.
		setFocusable(false);
		setBorder(null); // none
    	setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Specify the value
	 * 
	 * @param value as a string
	 */
	public void setStringValue(String value) {
		setText(value);
		// The baseline changes with the text, so the field reads as unchanged afterwards.
		this.oldValue = value;
	}
	
	/**
	 *  Paste the value without altering old value
     * 
     * @param value to paste
     */
	public void pasteStringValue(String value) {
		// The baseline is kept, so pasted text reports as changed.
		setText(value);	
    }
	
	/**
	 * Get the value as a string
	 * 
	 * @return the value
	 */
	public String getStringValue() {
		return getText();
	}
	
	/**
	 * Get the maximum size
	 * 
	 * @return size
	 */
	public Dimension getMaximumSize() {
		Dimension max = super.getMaximumSize();
		Dimension prf = getPreferredSize();
		return new Dimension(max.width, prf.height);
	}

	/**
	 * Set the text as unchanged
	 */
	public void setUnchanged() {
		this.oldValue = this.getStringValue();
	}
	
	/**
	 * See if the text in this field was changed
	 */
	public boolean isChanged() {
		// The initial baseline is the empty string, so any typed text counts as a change until
		// setUnchanged.
		return !this.getStringValue().equals(this.oldValue);
	}

	/** are we using a paste group, etc */
	private boolean useGroup = false;
	
	/**
	 * Specify that we are using a paste down group
	 * 
	 * @param useGroup true if using paste down
	 */
	public void setGroupPasting(boolean useGroup) {
		this.useGroup = useGroup;
	}
	
	/**
	 * Set the trimmed text
	 * 
	 * @param text
	 */
	public void paste(String text) {
		// Leading and trailing whitespace, such as a newline from the clipboard, is dropped.
		setText(text.trim());
	}

	/**
	 * Paste text
	 */
	public void paste() {
		// When group pasting is on, the plain paste does nothing here.
		if(!this.useGroup)
			paste(PasteDownGroup.cleanUpClipboard(this));
	}

}
