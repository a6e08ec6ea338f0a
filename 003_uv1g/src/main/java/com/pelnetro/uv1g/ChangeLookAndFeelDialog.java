/*
 * Lets the user pick one of five look-and-feel choices and saves the choice as an integer code
 * through PreferenceManager. The buttons are built as field initializers, and setUpButtons puts
 * them in one ButtonGroup and pre-selects the one matching the stored code. createMainBox stacks
 * the prompt and the buttons for stdLayout. When BaseDialog calls setModelFromView, the selected
 * button is mapped back to its code.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.widget.BaseDialog;

import java.awt.Frame;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class ChangeLookAndFeelDialog
		extends BaseDialog {
	
	// ----------------
	// "Static" members
	// ----------------

	private static enum Key {
		DIALOG_TITLE,
		PROMPT_SELECT,
		NATIVE_LF, 
		BLACKEYE_LF,
		SYNTHETICA_LF, 
		BLUELIGHT_LF,
		ALUOXIDE_LF
	}
	
	private static final I18N INTL 
			= new I18N(ChangeLookAndFeelDialog.class);
	private static final String DIALOG_TITLE 
			= INTL.getString(Key.DIALOG_TITLE);
	private static final String PROMPT_SELECT 
			= INTL.getString(Key.PROMPT_SELECT);
	private static final String NATIVE_LF 
			= INTL.getString(Key.NATIVE_LF);
	private static final String BLACKEYE_LF 
			= INTL.getString(Key.BLACKEYE_LF);
	private static final String SYNTHETICA_LF 
			= INTL.getString(Key.SYNTHETICA_LF);
	private static final String BLUELIGHT_LF 
			= INTL.getString(Key.BLUELIGHT_LF);
	private static final String ALUOXIDE_LF 
			= INTL.getString(Key.ALUOXIDE_LF);
	
	// ---------------------------
	// Constructor and data-members
	// ---------------------------

	public ChangeLookAndFeelDialog(Frame owner) {
		super(owner, DIALOG_TITLE);	
		// Instance field initializers run after super returns and before this line, so the buttons
		// already exist when they are grouped and pre-selected.
		setUpButtons();
		stdLayout(createMainBox(), stdOKButton(), stdCancelButton());
		setLocationRelativeTo(owner);
	}
	
	private JRadioButton nativeButton = new JRadioButton(NATIVE_LF);
	private JRadioButton blackEyeButton = new JRadioButton(BLACKEYE_LF);
	private JRadioButton syntheticaButton = new JRadioButton(SYNTHETICA_LF);
	private JRadioButton blueLightButton = new JRadioButton(BLUELIGHT_LF);
	private JRadioButton aluOxideButton = new JRadioButton(ALUOXIDE_LF);
	
	// ----------------------
	// Overriding BaseDialog:
	// ----------------------
	
	@Override
	protected void setModelFromView(){
		// The codes are 0, 1, 2, 4 and 5, and no button uses 3. setUpButtons always selects a
		// button, and a ButtonGroup can't be cleared by clicking, so one branch is always taken.
		if (nativeButton.isSelected())
			PreferenceManager.setLookAndFeel(0);	
		else if (blackEyeButton.isSelected())
			PreferenceManager.setLookAndFeel(1);
		else if (syntheticaButton.isSelected())
			PreferenceManager.setLookAndFeel(2);
		else if (blueLightButton.isSelected())
			PreferenceManager.setLookAndFeel(4);
		else if (aluOxideButton.isSelected())
			PreferenceManager.setLookAndFeel(5);
	}
	
	// ----------------
	// Helper methods:
	// ----------------
	
	private void setUpButtons(){
		ButtonGroup group = new ButtonGroup();
		group.add(nativeButton);
		group.add(blackEyeButton);
		group.add(syntheticaButton);
		group.add(blueLightButton);
		group.add(aluOxideButton);
		// Must use the same code-to-button mapping as setModelFromView. A stored 3 or any unknown
		// code selects blackEyeButton, so pressing OK then saves 1.
		switch (PreferenceManager.getLookAndFeel()){
		case 0:
			nativeButton.setSelected(true);
			break;
		case 1:
			blackEyeButton.setSelected(true);
			break;
		case 2:
			syntheticaButton.setSelected(true);
			break;
		case 4:
			blueLightButton.setSelected(true);
			break;
		case 5:
			aluOxideButton.setSelected(true);
			break;
		default:
			// Default to blackEye:
			blackEyeButton.setSelected(true);
		}
	}
	
	private Box createMainBox(){
		Box box = Box.createVerticalBox();
		box.add(LayoutHelpers.leftJustify(new JLabel(PROMPT_SELECT)));
		// The 11-pixel strut separates the prompt from the first button.
		box.add(LayoutHelpers.vertStrut(11));
		box.add(LayoutHelpers.leftJustify(nativeButton));
		box.add(LayoutHelpers.leftJustify(blackEyeButton));
		box.add(LayoutHelpers.leftJustify(syntheticaButton));
		box.add(LayoutHelpers.leftJustify(blueLightButton));
		box.add(LayoutHelpers.leftJustify(aluOxideButton));
		return box;
	}

}
