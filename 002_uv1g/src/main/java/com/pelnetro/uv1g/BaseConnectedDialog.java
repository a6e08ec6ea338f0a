/*
 * Shows a dialog asking whether to read settings from the connected base station, write settings
 * to it, or do nothing, with do nothing preselected. The three radio buttons share one
 * ButtonGroup, so only one can be selected at a time. readFrom and writeTo let the caller query
 * the choice, and setModelFromView stores it as the base-connected action preference.
 */
package com.pelnetro.uv1g;

import java.awt.Window;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Prompts to read from or write to the base station when a
 * Base Station connects.
 */
public class BaseConnectedDialog extends BaseDialog {
    
    private static final I18N INTL = new I18N(BaseConnectedDialog.class);
    private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);
    private static final String PROMPT_SELECT = INTL.getString(Key.PROMPT_SELECT);
    private static final String PROMPT_READ_FROM = INTL.getString(Key.PROMPT_READ_FROM);
    private static final String PROMPT_WRITE_TO = INTL.getString(Key.PROMPT_WRITE_TO);
    private static final String PROMPT_DO_NOTHING = INTL.getString(Key.PROMPT_DO_NOTHING);
    
    private JRadioButton readFromButton = new JRadioButton(PROMPT_READ_FROM);
    private JRadioButton writeToButton = new JRadioButton(PROMPT_WRITE_TO);
    private JRadioButton doNothingButton = new JRadioButton(PROMPT_DO_NOTHING);
    private JButton okButton = stdOKButton();

    public BaseConnectedDialog(Window owner) {
        super(owner, DIALOG_TITLE);
        setUpButtons();
        stdLayout(createMainBox(), okButton);
        setLocationRelativeTo(owner);
        okButton.requestFocusInWindow();
        // Pressing F1 anywhere in the dialog's root pane opens the help topic for this dialog.
        OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.BASECONNECTEDDIALOG);
    }

    public boolean readFrom() {
        // When do nothing is selected, both readFrom and writeTo return false.
        return readFromButton.isSelected();
    }

    public boolean writeTo() {
        return writeToButton.isSelected();
    }

    @Override
    protected void setModelFromView() {
        //  0 = read from, 1 = write to, 2 = do nothing
        if (readFromButton.isSelected()) {
            PreferenceManager.setBaseConnectedAction(0);
        } else if (writeToButton.isSelected()) {
            PreferenceManager.setBaseConnectedAction(1);
        } else {
            PreferenceManager.setBaseConnectedAction(2);
        }
    }

    private void setUpButtons() {
        ButtonGroup bg = new ButtonGroup();
        bg.add(readFromButton);
        bg.add(writeToButton);
        bg.add(doNothingButton);
        // Because do nothing is preselected, confirming without making a choice gives neither a
        // read nor a write.
        doNothingButton.setSelected(true);
        okButton.setDefaultCapable(true);
    }

    private Box createMainBox() {
        Box box = Box.createVerticalBox();
        // The prompt label comes first, then an 11-pixel gap, then the three choices, each
        // left-justified.
        box.add(LayoutHelpers.leftJustify(new JLabel(PROMPT_SELECT)));
        box.add(LayoutHelpers.vertStrut(11));
        box.add(LayoutHelpers.leftJustify(readFromButton));
        box.add(LayoutHelpers.leftJustify(writeToButton));
        box.add(LayoutHelpers.leftJustify(doNothingButton));
        return box;
    }
    
    /** Internationalization keys */
    private enum Key {
        DIALOG_TITLE,
        PROMPT_SELECT,
        PROMPT_READ_FROM,
        PROMPT_WRITE_TO,
        PROMPT_DO_NOTHING
    };
}
