package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.Scene;
import com.pelnetro.uv1g.widget.BaseDialog;
import com.pelnetro.uv1g.widget.CopyDownGroup;
import com.pelnetro.uv1g.widget.IdLabelText;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog that allows the user to rename scenes across multiple belt packs
 * simultaneously.
 * 
 * 
 */
public class RenameScenesDialog extends BaseDialog {

	private enum Key {
		DIALOG_TITLE
	}

	private static final I18N INTL = new I18N(RenameScenesDialog.class);
	
	private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);

	/**
	 * Six rows, one per belt pack; the constructor reads beltPacks[0] to beltPacks[5], so at least
	 * six non-null belt packs are required.
	 */
	private JLabel[] idLabels = new JLabel[6];
	private IdLabelText[][] scenesTexts = new IdLabelText[6][];
	/**
	 * Stays true unless setModelFromView runs, so any other way of closing counts as canceled.
	 */
	private boolean cancel = true;

	/**
	 * Creates a new instance.
	 * 
	 * @param owner
	 *          The parent window.
	 * 
	 * @param beltPacks
	 *          An array of 6 {@code BeltPack}s from which the scenes names will
	 *          be read.
	 */
	public RenameScenesDialog(Frame owner, BeltPack[] beltPacks) {
		super(owner, DIALOG_TITLE);

		// one copy-down group per scene position, shared across belt packs
		CopyDownGroup[] groups = new CopyDownGroup[10];

		for (int i = 0; i < 6; i++) {
			idLabels[i] = new JLabel(beltPacks[i].getId());
			Scene[] scenes = beltPacks[i].getScenes();
			scenesTexts[i] = new IdLabelText[scenes.length];
			for (int j = 0; j < scenes.length; j++) {
				scenesTexts[i][j] = new IdLabelText();
				scenesTexts[i][j].setStringValue(scenes[j].getSceneName());
				// A group is created the first time any belt pack has a scene at position j, so
				// shorter belt packs simply join fewer groups.
				if (groups[j] == null) {
					groups[j] = new CopyDownGroup();
				}
				groups[j].addComponent(scenesTexts[i][j]);
			}
		}

		// createMainBox reads idLabels and scenesTexts, so it must run after every field above is
		// created and grouped.
		stdLayout(createMainBox(), stdOKButton(), stdCancelButton());
		setLocationRelativeTo(owner);
		OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.RENAMESCENESDIALOG);
	}

	public boolean canceled() {
		return cancel;
	}

	/**
	 * Gets the values of the scene names.
	 * 
	 * @param beltIndex
	 *          The belt pack index.
	 * 
	 * @return An array of scene names.
	 */
	public String[] getSceneNames(int beltIndex) {
		// Returns whatever the fields hold now, edited or not, indexed like the scenes read at
		// construction; beltIndex must be 0 to 5.
		String[] sceneNames = new String[scenesTexts[beltIndex].length];
		for (int i = 0; i < sceneNames.length; i++) {
			sceneNames[i] = scenesTexts[beltIndex][i].getStringValue();
		}
		return sceneNames;
	}

	@Override
	protected void setModelFromView() {
		cancel = false;
	}

	private JPanel createMainBox() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = LayoutHelpers.standardGBC();
		gbc.gridy = 0;

		// Each belt pack gets its own grid row, with its label followed by its name fields in
		// scene order.
		for (int i = 0; i < 6; i++) {
			panel.add(idLabels[i], gbc);
			for (int j = 0; j < scenesTexts[i].length; j++) {
				panel.add(scenesTexts[i][j], gbc);
			}
			gbc.gridy++;
		}

		return panel;
	}
}
