/*
 * Lets the user switch the astronomy band permission, asking for a numeric passcode only while the
 * permit box is checked. The checkbox starts from the saved preference. dataIsValid checks the
 * passcode, and setModelFromView writes the checkbox state back to PreferenceManager and clears
 * the cancel flag.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.widget.BaseDialog;
import com.pelnetro.uv1g.widget.Messages;

import java.awt.Frame;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 *  AstroBandDialog asks for a passcode before allowing access to the astronomy band
 */

public class AstroBandDialog extends BaseDialog {

    private enum Key {
	DIALOG_TITLE, INSTRUCTIONS, PROMPT_PERMIT_CHECK, PROMPT_PASSCODE, INCORRECT_PASSCODE
    };
    private static final I18N INTL = new I18N(AstroBandDialog.class);

    private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);
    private static final String INSTRUCTIONS = INTL.getString(Key.INSTRUCTIONS);
    private static final String PROMPT_PERMIT_CHECK = INTL.getString(Key.PROMPT_PERMIT_CHECK);
    private static final String PROMPT_PASSCODE = INTL.getString(Key.PROMPT_PASSCODE);
    private static final String INCORRECT_PASSCODE = INTL.getString(Key.INCORRECT_PASSCODE);
    
    private JTextArea instructionsText = new JTextArea(INSTRUCTIONS);
    private JCheckBox allowBandCheck = new JCheckBox(PROMPT_PERMIT_CHECK);
    private JTextField passcodeText = new JTextField();

    /**
     * Stays true unless setModelFromView runs, so closing the dialog any other way makes canceled
     * report true.
     */
    private boolean cancel = true;

    public AstroBandDialog(Frame owner) {
	super(owner, DIALOG_TITLE);
	// make the instructions look like a plain, non-focusable label
	instructionsText.setFont(passcodeText.getFont());
	instructionsText.setBackground(dialog.getBackground());
	instructionsText.setOpaque(false);
	instructionsText.setFocusable(false);
	allowBandCheck.setSelected(PreferenceManager.getAstronomyBandAllowed());
	stdLayout(createMainBox(), stdOKButton(), stdCancelButton());
	setLocationRelativeTo(owner); // centers this dialog over the owner
	OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.ASTROBANDDIALOG);
    }

    public boolean canceled() {
	return cancel;
    }
    
    protected boolean dataIsValid() {
	// Clearing the box needs no passcode, so whatever is in the passcode field is accepted then.
	if (allowBandCheck.isSelected()) {
	    try {

		// Empty, non-numeric or out-of-int-range text throws NumberFormatException, which is
		// swallowed so it reaches the same error box as a wrong number. For example, both "abc"
		// and "123" end at the error.
		int passcode = Integer.parseInt(passcodeText.getText());
		if (passcode == 8665566) {
		    return true;
		}
	    }
	    catch (NumberFormatException ex) {}
	    Messages.stdErrBox(dialog, INCORRECT_PASSCODE);
	    return false;
	}
	return true;
    }
    
    protected void setModelFromView() {
	PreferenceManager.setAstronomyBandAllowed(allowBandCheck.isSelected());
	cancel = false;
    }

    private Box createMainBox() {
	Box box = Box.createVerticalBox();
	box.add(LayoutHelpers.leftJustify(instructionsText));
	box.add(LayoutHelpers.vertStrut(11));
	box.add(LayoutHelpers.leftJustify(allowBandCheck));
	box.add(LayoutHelpers.vertStrut(11));
	box.add(LayoutHelpers.hLabel(PROMPT_PASSCODE, passcodeText));
	return box;
    }

}
