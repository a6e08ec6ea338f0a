package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.Scene;
import com.pelnetro.uv1g.widget.ByteCheckBox;
import com.pelnetro.uv1g.widget.CopyRightGroup;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog that prompts the user for Scene selections to remove from belt packs.
 */
public class RemoveScenesDialog extends BaseDialog
{
	private static final I18N INTL = new I18N(RemoveScenesDialog.class);

	private static enum Key
	{
		DIALOG_TITLE
	};

	private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);

	private JLabel[] idLabels = new JLabel[6];

	// for each belt pack, an array (with indices relative to {@link
	// BeltPack#getScenes}) for each of its scenes
	private ByteCheckBox[][] scenesChecks = new ByteCheckBox[6][];

	/**
	 * Creates the dialog with the given belt packs. The Scenes are retrieved
	 * from these belt packs and combined all together on the dialog.
	 * 
	 * @param owner
	 *            Frame that owns this dialog.
	 * @param beltPacks
	 *            array of belt packs.
	 */
	public RemoveScenesDialog(Window owner, BeltPack[] beltPacks)
	{
		super(owner, DIALOG_TITLE);

		for (int i = 0; i < 6; ++i)
		{
			idLabels[i] = new JLabel(beltPacks[i].getId());
			CopyRightGroup group = new CopyRightGroup(idLabels[i]);

			Scene[] scenes = beltPacks[i].getScenes();
			scenesChecks[i] = new ByteCheckBox[scenes.length];

			for (int j = 0; j < scenes.length; ++j)
			{
				scenesChecks[i][j] = new ByteCheckBox(scenes[j].getSceneName());

				group.addComponent(scenesChecks[i][j]);
			}
		}

		stdLayout(createMainBox(), stdOKButton(), stdCancelButton());
		setLocationRelativeTo(owner);

		OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.REMOVESCENESDIALOG);
	}

	/**
	 * Gets the Scene selection for the given belt pack index (same index as
	 * <code>beltPacks</code> in the constructor).
	 * 
	 * @param beltIndex
	 *            0-5
	 * @return if the Scene with index <code>i</code> of that belt pack is
	 *         checked, then the returned array has its <code>i</code>-th
	 *         element as <code>true</code>.
	 */
	public boolean[] getSelections(int beltIndex)
	{
		boolean[] selections = new boolean[scenesChecks[beltIndex].length];
		for (int i = 0; i < selections.length; ++i)
		{
			selections[i] = scenesChecks[beltIndex][i].isSelected();
		}
		return selections;
	}

	private JPanel createMainBox()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = LayoutHelpers.standardGBC();
		gbc.gridy = 0;
		for (int i = 0; i < 6; ++i)
		{
			panel.add(idLabels[i], gbc);
			for (int j = 0; j < scenesChecks[i].length; ++j)
			{
				panel.add(scenesChecks[i][j], gbc);
			}
			++gbc.gridy;
		}
		return panel;
	}
}
