/*
 * Lets the user pick US or EU frequency rules and opt into channel 37, an option gated behind a
 * fixed numeric passcode. The constructor builds the layout and then seeds the radio buttons and
 * check box from PreferenceManager. dataIsValid rejects a missing or wrong passcode with an error
 * box. setModelFromView pushes the chosen rules and channel 37 flag into UHFrequencyText,
 * BaseTxPanel and PreferenceManager, then clears the cancel flag that callers read through
 * canceled().
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.widget.BaseDialog;
import com.pelnetro.uv1g.widget.Messages;
import com.pelnetro.uv1g.widget.UHFrequencyText;

import java.awt.Frame;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class FrequencyRulesDialog extends BaseDialog {

    private static enum Key {
	DIALOG_TITLE, RULES_TITLE, CH_37_TITLE, US_RULES_BUTTTON, EU_RULES_BUTTTON, CHANNEL_37_CHECK, PASSCODE_LABEL, INCORRECT_PASSCODE
    }

    private static final I18N INTL = new I18N(FrequencyRulesDialog.class);
    private static final String DIALOG_TITLE = INTL
	    .getString(Key.DIALOG_TITLE);
    private static final String RULES_TITLE = INTL.getString(Key.RULES_TITLE);
    private static final String CH_37_TITLE = INTL.getString(Key.CH_37_TITLE);
    private static final String US_RULES_BUTTTON = INTL
	    .getString(Key.US_RULES_BUTTTON);
    private static final String EU_RULES_BUTTTON = INTL
	    .getString(Key.EU_RULES_BUTTTON);
    private static final String CHANNEL_37_CHECK = INTL
	    .getString(Key.CHANNEL_37_CHECK);
    private static final String PASSCODE_LABEL = INTL
	    .getString(Key.PASSCODE_LABEL);
    private static final String INCORRECT_PASSCODE = INTL
	    .getString(Key.INCORRECT_PASSCODE);

    private JRadioButton usRulesButton = new JRadioButton(US_RULES_BUTTTON);

    private JRadioButton euRulesButton = new JRadioButton(EU_RULES_BUTTTON);

    private JCheckBox channel37Check = new JCheckBox(CHANNEL_37_CHECK);

    private JLabel passcodeLabel = new JLabel(PASSCODE_LABEL);

    private JTextField passcodeText = new JTextField();

    /**
     * Starts true, so any close that never reaches setModelFromView reads as canceled; only
     * setModelFromView sets it false.
     */
    private boolean cancel = true;

    public FrequencyRulesDialog(Frame owner) {
	super(owner, DIALOG_TITLE);
	createComponents();
	layoutComponents();
	addWiring();
	setLocationRelativeTo(owner);
    }

    public boolean canceled() {
	return cancel;
    }

    @Override
    protected boolean dataIsValid() {
	if (channel37Check.isSelected()) {
	    try {
		int passcode = Integer.parseInt(passcodeText
			.getText());
		if (passcode == 8665566)
		    return true;
	    } catch (NumberFormatException e) {
	    }
	    Messages.stdErrBox(dialog, INCORRECT_PASSCODE);
	    return false;
	}
	return true;
    }

    @Override
    protected void setModelFromView() {
	// 0 = US rules, 1 = EU rules
	int rules = usRulesButton.isSelected() ? 0 : 1;
	// The same rules index goes to both UHFrequencyText and BaseTxPanel, while the channel 37 flag
	// goes to UHFrequencyText and the preferences.
	UHFrequencyText.setFrequencyRules(rules, channel37Check.isSelected());
	BaseTxPanel.setFrequencyRules(rules);
	PreferenceManager.setAstronomyBandAllowed(channel37Check.isSelected());
	PreferenceManager.setFrequencyRules(rules);
	cancel = false;
    }

    private void addWiring() {
	ButtonGroup group = new ButtonGroup();
	group.add(usRulesButton);
	group.add(euRulesButton);
	// A stored value other than 0 or 1 leaves neither button selected; setModelFromView would then
	// save 1 (EU), since the US button reads unselected.
	switch (PreferenceManager.getFrequencyRules()) {
	case 0:
	    usRulesButton.setSelected(true);
	    break;
	case 1:
	    euRulesButton.setSelected(true);
	    break;
	default:
	    break;
	}
	channel37Check.setSelected(PreferenceManager.getAstronomyBandAllowed());
    }

    private void createComponents() {
    }

    private void layoutComponents() {
	stdLayout(createMainBox(), stdOKButton(), stdCancelButton());
    }

    private Box createMainBox() {
	Box box = Box.createVerticalBox();
	box.add(createRulesBox());
	box.add(LayoutHelpers.vertStrut(11));
	box.add(createCh37Box());
	return box;
    }

    private Box createRulesBox() {
	Box box = Box.createVerticalBox();
	box.setBorder(LayoutHelpers.createTitledBorder(RULES_TITLE));
	box.add(LayoutHelpers.leftJustify(usRulesButton));
	box.add(LayoutHelpers.leftJustify(euRulesButton));
	return box;
    }

    private Box createCh37Box() {
	Box box = Box.createVerticalBox();
	box.setBorder(LayoutHelpers.createTitledBorder(CH_37_TITLE));
	box.add(LayoutHelpers.leftJustify(channel37Check));
	box.add(LayoutHelpers.vertStrut(5));
	// A horizontal strut of 30 indents the passcode label and field beneath the check box.
	box.add(LayoutHelpers.spaceHorz(5, LayoutHelpers.horzStrut(30),
		passcodeLabel, passcodeText));
	return box;
    }

}
