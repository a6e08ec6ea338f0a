package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.widget.BaseDialog;
import com.pelnetro.uv1g.widget.ByteCheckBox;
import com.pelnetro.uv1g.widget.CopyDownGroup;
import com.pelnetro.uv1g.widget.IdLabelText;
import com.pelnetro.uv1g.widget.Messages;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** addscenedialog lets user name a new scene and choose the belt packs to add it to */


public class AddSceneDialog extends BaseDialog {

    private enum Key {
	DIALOG_TITLE, PROMPT_SCENE_NAME, PROMPT_BELT_PACKS, PLEASE_ENTER_NAME, PLEASE_SELECT_PACK
    };
    private static final I18N INTL = new I18N(AddSceneDialog.class);
    private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);
    private static final String PROMPT_SCENE_NAME = INTL.getString(Key.PROMPT_SCENE_NAME);
    private static final String PROMPT_BELT_PACKS = INTL.getString(Key.PROMPT_BELT_PACKS);
    private static final String PLEASE_ENTER_NAME = INTL.getString(Key.PLEASE_ENTER_NAME);
    private static final String PLEASE_SELECT_PACK = INTL.getString(Key.PLEASE_SELECT_PACK);

    private JLabel sceneNameLabel = new JLabel(PROMPT_SCENE_NAME);
    private JLabel beltPackLabel = new JLabel(PROMPT_BELT_PACKS);
    private IdLabelText sceneNameText = new IdLabelText();
    /**
     * Fixed at six belt packs. The constructor reads beltPacks[0] to beltPacks[5], so the array
     * must hold at least six entries.
     */
    private ByteCheckBox[] beltPackChecks = new ByteCheckBox[6];

    private boolean cancel = true;

    public AddSceneDialog(Frame owner, BeltPack[] beltPacks, int packIndex) {
	super(owner, DIALOG_TITLE);
	// A 20 pixel left margin indents each check box, and zero elsewhere keeps the rows tight.
	Insets shrinkWrap = new Insets(0, 20, 0, 0);
	CopyDownGroup group = new CopyDownGroup(beltPackLabel);
	for (int i = 0; i < 6; i++) {
	    // Check box i stands for beltPacks[i], so the indexes from getSelections line up with the
	    // caller's array.
	    beltPackChecks[i] = new ByteCheckBox(beltPacks[i].getId());
	    beltPackChecks[i].setMargin(shrinkWrap);
	    // only enable belt packs with less than max allowed scenes
	    beltPackChecks[i].setEnabled(beltPacks[i].getScenes().length < 10);
	    // don't allow disabled items to be selected
	    beltPackChecks[i].setSelected(packIndex == i && beltPackChecks[i].isEnabled());
	    group.addComponent(beltPackChecks[i]);
	}
	stdLayout(createMainBox(), stdOKButton(), stdCancelButton());
	setLocationRelativeTo(owner); // centers this dialog over the owner
	sceneNameText.requestFocusInWindow();
	OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.ADDSCENEDIALOG);
    }

    /**
     * Stays true unless OK passes dataIsValid and setModelFromView runs. Closing the dialog any
     * other way reports it as canceled.
     */
    public boolean canceled() {
	return cancel;
    }

    public String getSceneName() {
	// Trimmed here and in dataIsValid, so a name of only whitespace is rejected and outer spaces
	// are never kept.
	return sceneNameText.getText().trim();
    }

    // return an array of booleans indicating which beltpack was selected
    public boolean[] getSelections() {
	boolean[] selections = new boolean[6];
	for (int i = 0; i < 6; i++) {
	    // A disabled check box never counts as selected, even if its selected state was set.
	    selections[i] = beltPackChecks[i].isSelected() && beltPackChecks[i].isEnabled();
	}
	return selections;
    }
    protected boolean dataIsValid() {
	if (sceneNameText.getText().trim().isEmpty()) {
	    Messages.stdErrBox(dialog, PLEASE_ENTER_NAME);
	    sceneNameText.requestFocusInWindow();
	    return false;
	}
	// if at least one check box is selected then ok
	for (int i = 0; i < 6; i++) {
	    if (beltPackChecks[i].isSelected()) {
		return true;
	    }
	}
	Messages.stdErrBox(dialog, PLEASE_SELECT_PACK);
	// When no pack is chosen, focus goes to the first check box.
	beltPackChecks[0].requestFocusInWindow();
	return false;
    }

    protected void setModelFromView() {
	cancel = false;
    }

    private JPanel createMainBox() {
	// use a gridbag layout with two columns
	JPanel panel = new JPanel(new GridBagLayout());
	GridBagConstraints gbc = LayoutHelpers.standardGBC();
	gbc.gridy = 0;

	panel.add(beltPackLabel, gbc);
	panel.add(sceneNameLabel, gbc);
	gbc.gridy++;

	for (int i = 0; i < 6; i++) {
	    panel.add(beltPackChecks[i], gbc);
	    if (i == 0) {
		// The name field sits only on the first check box row.
		panel.add(sceneNameText, gbc);
	    } else {
		// glue fills the name column on the remaining rows
		panel.add(LayoutHelpers.horzGlue(), gbc);
	    }
	    gbc.gridy++;
	}
	// struts set the minimum widths of the two columns
	panel.add(LayoutHelpers.horzStrut(100), gbc);
	panel.add(LayoutHelpers.horzStrut(80), gbc);
	return panel;
    }
}
