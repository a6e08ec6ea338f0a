package com.pelnetro.uv1g.widget;

import com.pelnetro.uv1g.model.setting.ButtonIdLabel;

import java.awt.Color;

import javax.swing.text.AbstractDocument;

/**
 * Text field for ID radio button control label
 */
public class IdLabelText extends LabelText {
	/**
	 * Six characters is both the column width passed to LabelText and the limit enforced by the
	 * filter.
	 */
	private static final int MAX_LENGTH = 6;
	/** default background color */
	private final Color DEF_BACKGROUND = getBackground();

	/**
	 * Constructor
	 */
	public IdLabelText() {
		super(MAX_LENGTH);
		((AbstractDocument)getDocument()).setDocumentFilter(new LabelFilter(MAX_LENGTH) {
			// Which characters are allowed is decided by ButtonIdLabel.
			public boolean charOK(char ch) {
				return ButtonIdLabel.charOK(ch);
			}
        });
	}
	
	/**
	 * Set the text color to black
	 */
	public void setBlack() {
		// A dark GUI is colored by foreground and a light one by background, matching setYellow
		// and isYellow.
		if(Colors.isGuiDark())
			setForeground(Colors.getForeground());
		else
			setBackground(DEF_BACKGROUND);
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
		// Compared by reference, so only the exact constants set by setYellow match.
		if(Colors.isGuiDark())
			return getForeground() == Colors.FORE_YELLOW;
        return getBackground() == Colors.BACK_YELLOW;
	}

}
