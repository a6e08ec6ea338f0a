package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.Scene;
import com.pelnetro.uv1g.widget.BaseDialog;
import com.pelnetro.uv1g.widget.ByteCheckBox;
import com.pelnetro.uv1g.widget.CopyRightGroup;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog that allows the user to remove scenes from multiple belt packs simultaneously.
 * 
 * 
 */
public class RemoveScenesDialog extends BaseDialog {

	private enum Key {
		DIALOG_TITLE
	}

	private static final I18N INTL = new I18N(RemoveScenesDialog.class);
	
	private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);

	/**
	 * Six rows, one per belt pack; the constructor reads beltPacks[0] to beltPacks[5], so callers
	 * must pass at least six non-null belt packs.
	 */
	private JLabel[] idLabels = new JLabel[6];
	/**
	 * Rows can differ in length: each holds exactly as many checkboxes as its belt pack had scenes
	 * when the dialog was built.
	 */
	private ByteCheckBox[][] scenesChecks = new ByteCheckBox[6][];
	/**
	 * Stays true unless setModelFromView runs, so closing the dialog any other way reports it as
	 * canceled.
	 */
	private boolean cancel = true;

	public RemoveScenesDialog(Frame owner, BeltPack[] beltPacks) {
		super(owner, DIALOG_TITLE);

		for (int i = 0; i < 6; i++) {
			idLabels[i] = new JLabel(beltPacks[i].getId());
			// One group per belt pack row, built around that row's id label and holding only that
			// row's checkboxes.
			CopyRightGroup group = new CopyRightGroup(idLabels[i]);
			Scene[] scenes = beltPacks[i].getScenes();
			scenesChecks[i] = new ByteCheckBox[scenes.length];
			for (int j = 0; j < scenes.length; j++) {
				scenesChecks[i][j] = new ByteCheckBox(scenes[j].getSceneName());
				group.addComponent(scenesChecks[i][j]);
			}
		}

		// createMainBox reads idLabels and scenesChecks, so it must run after the loop above has
		// filled them.
		stdLayout(createMainBox(), stdOKButton(), stdCancelButton());
		setLocationRelativeTo(owner);
		OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.REMOVESCENESDIALOG);
	}

	public boolean canceled() {
		return cancel;
	}

	/**
	 * Gets a list of flags indicating which scenes should be removed from the
	 * given belt pack.
	 * 
	 * @param beltIndex
	 *          The belt pack number.
	 * 
	 * @return An array of values (1 - scene number-1) indicating if the scene
	 *         should be removed.
	 */
	public boolean[] getSelections(int beltIndex) {
		// Index i matches scenes[i] as returned by getScenes() at construction; beltIndex must be
		// 0 to 5.
		boolean[] selections = new boolean[scenesChecks[beltIndex].length];
		for (int i = 0; i < selections.length; i++) {
			selections[i] = scenesChecks[beltIndex][i].isSelected();
		}
		return selections;
	}

	@Override
	protected void setModelFromView() {
		cancel = false;
	}

	private JPanel createMainBox() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = LayoutHelpers.standardGBC();
		gbc.gridy = 0;

		// Each belt pack gets its own grid row, with its label followed by its checkboxes in scene
		// order.
		for (int i = 0; i < 6; i++) {
			panel.add(idLabels[i], gbc);
			for (int j = 0; j < scenesChecks[i].length; j++) {
				panel.add(scenesChecks[i][j], gbc);
			}
			gbc.gridy++;
		}

		return panel;
	}

}
