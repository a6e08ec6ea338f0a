/*
 * Shows a dialog for renaming the scenes of six belt packs, laid out as one row per pack with the
 * pack id followed by one text field per scene. The constructor fills the fields from each pack's
 * current scene names, and callers read the edited names back per pack through getSceneNames.
 * Fields that share a scene index across packs are collected into one CopyDownGroup.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.Scene;
import com.pelnetro.uv1g.widget.CopyDownGroup;
import com.pelnetro.uv1g.widget.IdLabelText;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class RenameScenesDialog extends BaseDialog {

    private static enum Key { DIALOG_TITLE };

    private static final I18N INTL = new I18N(RenameScenesDialog.class);

    private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);

    private JLabel[] idLabels = new JLabel[6];
    private IdLabelText[][] scenesTexts = new IdLabelText[6][];

    public RenameScenesDialog(final Window owner, final BeltPack[] beltPacks) {
        super(owner, DIALOG_TITLE);

        // Groups are created only when some pack first has a scene at that index, so if pack 0 has
        // 4 scenes and pack 1 has 5, groups 0 to 4 are filled and 5 to 9 stay null.
        final CopyDownGroup[] groups = new CopyDownGroup[10];
        // Only the first six entries of beltPacks are read, so the array must hold at least six
        // packs.
        for (int i = 0; i < 6; i++) {
            idLabels[i] = new JLabel(beltPacks[i].getId());
            final Scene[] scenes = beltPacks[i].getScenes();
            scenesTexts[i] = new IdLabelText[scenes.length];
            for (int j = 0; j < scenes.length; j++) {
                scenesTexts[i][j] = new IdLabelText();
                scenesTexts[i][j].setStringValue(scenes[j].getSceneName());
                if (groups[j] == null) {
                    groups[j] = new CopyDownGroup();
                }
                groups[j].addComponent(scenesTexts[i][j]);
            }
        }

        stdLayout(
                createMainBox(),
                stdOKButton(),
                stdCancelButton());

        setLocationRelativeTo(owner);

        OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.RENAMESCENESDIALOG);
    }

    /**
     * Reads the fields as they stand when called; i runs 0 to 5, and the array length is that
     * pack's scene count at construction.
     */
    public String[] getSceneNames(final int i) {
        final String[] sceneNames = new String[scenesTexts[i].length];
        for (int j = 0; j < sceneNames.length; j++) {
            sceneNames[j] = scenesTexts[i][j].getStringValue();
        }
        return sceneNames;
    }

    private JPanel createMainBox() {
        final JPanel panel = new JPanel(new GridBagLayout());
        final GridBagConstraints gbc = LayoutHelpers.standardGBC();
        gbc.gridy = 0;
        for (int i = 0; i < 6; i++) {
            panel.add(idLabels[i], gbc);
            for (int j = 0; j < scenesTexts[i].length; j++) {
                panel.add(scenesTexts[i][j], gbc);
            }
            // Each pack gets its own grid row; gridx is never set here, so column placement
            // follows the constraints standardGBC returns.
            gbc.gridy++;
        }
        return panel;
    }
}
