package com.pelnetro.uv1g.widget;

import com.pelnetro.uv1g.comm.Protocol;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

/**
 * A mega Hertz plus decimal number for receive or transmit
 * Widget listens to its typing
 */
public abstract class FrequencyText extends JTextField implements Changeable, Pasteable {
	/** formatter for frequency megahertz*/
	protected static final NumberFormat FREQ_FORMAT = NumberFormat.getNumberInstance();
	/** default background color */
	private final Color DEF_BACKGROUND = getBackground();
	/** component for warning message shown */
	protected JComponent warning = new JLabel();
	/** old value for comparison */
	private int oldKilohertz;
	
	/**
	 * Specify the component for the warning
	 * 
	 * @param component
	 */
	public void setWarning(JComponent component) {
		this.warning = component;
	}
	
	/**
	 * Set the text color to black
	 */
	public void setBlack() {
		if(Colors.isGuiDark())
			setForeground(Colors.getForeground());
		else
			setBackground(DEF_BACKGROUND);
	}

	/**
	 * Set the text color to something bright and red
	 */
	public void setRed() {
		if(Colors.isGuiDark())
			setForeground(Colors.FORE_REDISH);
		else
			setBackground(Colors.BACK_REDISH);
	}

	/**
	 * See if the color is set to something bright and red.
	 * 
	 * @return true if color is set to bright red
	 */
	public boolean isRed() {
        if(Colors.isGuiDark())
        	return getForeground() == Colors.FORE_REDISH;
        return getBackground() == Colors.BACK_REDISH;
	}

	/**
	 * Set the color to something orange for warning
	 */
	public void setOrange() {
		if(Colors.isGuiDark())
			setForeground(Colors.FORE_ORANGE);
		else
			setBackground(Colors.BACK_ORANGE);
	}
	
	/**
	 * See if the color is set to something orange.
	 * 
	 * @return true if color is set to orange
	 */
	public boolean isOrange() {
		if(Colors.isGuiDark())
			return getForeground() == Colors.FORE_ORANGE;
        return getBackground() == Colors.BACK_ORANGE;
	}

	/**
	 * Set the color to something bright yellow
	 */
	public void setYellow() {
		if(Colors.isGuiDark())
			setForeground(Colors.FORE_YELLOW);
		else
            setBackground(Colors.BACK_YELLOW);
	}

	/**
	 * See if the color is set to something bright yellow
	 * 
	 * @return true if set to bright yellow
	 */
	public boolean isYellow() {
		if(Colors.isGuiDark())
			return getForeground() == Colors.FORE_YELLOW;
        return getBackground() == Colors.BACK_YELLOW;
	}

	/** keep track of whether the mouse did it */
	private boolean mouseDidIt = false;

	/**
	 * Constructor
	 */
	public FrequencyText(int oldKilohertz) {
		// The starting value is also the baseline for isChanged until setUnchanged or
		// setKilohertz.
		this.oldKilohertz = oldKilohertz;
		((AbstractDocument)getDocument()).setDocumentFilter(new FreqCharFilter());

		// A mouse press marks the next focus gain as a click, so the caret stays where the user
		// clicked.
		addMouseListener(new MouseAdapter() {
        	public void mousePressed(MouseEvent event) {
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
		setInputVerifier(new InputVerifier() {
			/** when this field loses focus */
			public boolean shouldYieldFocus(JComponent component) { // when this field loses focus
		        // A legal entry is rounded and focus moves on. An illegal one shows a warning, is
		        // fixed up, and keeps focus.
		        boolean ok = verify(component);
		        if(ok) {
		        	roundIt();
		        } else {
		        	// An empty field is the one illegal entry that still yields focus, after
		        	// restoring the old value.
		        	if(getText().isEmpty()) { // is it really empty
						// Really empty? That is OK!!!
						resetKilohertz();
						return true; // because we emptied the field
					}
		        	showWarning();
		        	fixIt();
				}
		        return ok;
			}
			/** is this field OK */
			public boolean verify(JComponent component) {
				return isLegal();
			}
		});
	}

	/**
	 * Check if the input is legal
	 * 
	 * @return true if it is legal
	 */
	public abstract boolean isLegal();
	
	/**
	 * Round to even kHz if necessary.
	 */
	public abstract void roundIt();

	/**
	 * Show warning to user.
	 */
	public abstract void showWarning();
	
	/**
	 * Fix the warning condition
	 */
	public abstract void fixIt();
	
	/** configure the formatter */
	static {
		// Exactly three digits on each side of the decimal point: 146520 kHz shows as "146.520".
		// The separator follows the default locale.
		FREQ_FORMAT.setMinimumFractionDigits(3);
		FREQ_FORMAT.setMaximumFractionDigits(3);
		FREQ_FORMAT.setMinimumIntegerDigits(3);
		FREQ_FORMAT.setMaximumIntegerDigits(3);
	}

	/**
	 * Set the value for frequency from receive or transmit
	 * 
	 * @param kilohertz the normal frequency
	 */
	public void setKilohertz(int kilohertz) {
		// Both the text and the baseline change here, so the field reads as unchanged afterwards.
		setText(FREQ_FORMAT.format(kilohertz / 1000.0F));
		this.oldKilohertz = kilohertz;
	}

	/**
	 * Reset the text in this field to oldKilohertz
	 * called if you abandon changes or in some diddle.
	 */
	public void resetKilohertz() {
		// Only the text changes. The old value stays the baseline.
		setText(FREQ_FORMAT.format(this.oldKilohertz / 1000.0F));
	}

	/**
	 * Paste the value for frequency from receive or transmit
	 * 
	 * @param kilohertz the normal frequency
	 */
	public void pasteKilohertz(int kilohertz) {
		// Unlike setKilohertz, the baseline is kept, so a pasted value reports as changed.
		setText(FREQ_FORMAT.format(kilohertz / 1000.0F));
	}

	/**
	 * Get the text as an integer in kilohertz
	 * 
	 * @return value in kilohertz
	 */
	public int getKilohertz() {
		try {
			Number num = FREQ_FORMAT.parse(getText());
			// float times 1000 can land just under the integer, e.g. 146.52F * 1000 is about
			// 146519.99. Rounding gives 146520.
			return Math.round(num.floatValue() * 1000);
		} catch (ParseException e) {
			// On unparsable text, the field is reset to the old value and that value is returned,
			// so even a read can change the text.
			Protocol.logError(e);
			resetKilohertz();
			return this.oldKilohertz;
		}
	}

	/**
	 * Get the maximum size
	 * 
	 * @return size
	 */
	public Dimension getMaximumSize() {
		Dimension max = super.getMaximumSize();
		Dimension prf = getPreferredSize();
		// Width may grow, but height is held at the preferred size so layouts do not stretch the
		// field vertically.
		return new Dimension(max.width, prf.height);
	}

	/**
	 * Set the text as unchanged
	 */
	public void setUnchanged() {
		this.oldKilohertz = getKilohertz();
	}
	
	/**
	 * See if the text in this field was changed
	 */
	public boolean isChanged() {
		return getKilohertz() != this.oldKilohertz;
	}
	
	/** are we using a paste group, etc */ 
	private boolean useGroup = false;

	/**
	 * Specify that we are using a paste down group 
	 * 
	 * @param useGroup true if using paste down
	 */
	public void setGroupPasting(boolean useGroup) {
		this.useGroup  = useGroup;
	}

	/**
	 * Set the data
	 * 
	 * @param text
	 */
	public void paste(String text) {
		try {
			setText(text);	
			// Reading back and reformatting puts the pasted text into the three-by-three digit
			// form.
			pasteKilohertz(getKilohertz());
		} catch(NumberFormatException e) {
			Protocol.logError(e);
			resetKilohertz();
		}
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
