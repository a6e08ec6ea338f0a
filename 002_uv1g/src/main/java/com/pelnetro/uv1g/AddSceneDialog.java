package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.widget.ByteCheckBox;
import com.pelnetro.uv1g.widget.CopyDownGroup;
import com.pelnetro.uv1g.widget.IdLabelText;
import com.pelnetro.uv1g.widget.Messages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 * A class that asks for the name of a scene and the belt packs the scene
 * should be added to.
 */
public class AddSceneDialog extends BaseDialog {
    
    private static enum Key {
        
        DIALOG_TITLE,
        PROMPT_SCENE_NAME,
        PROMPT_BELT_PACKS,
        PLEASE_ENTER_NAME,
        PLEASE_SELECT_PACK
    }
    
    private static final I18N INTL = new I18N(AddSceneDialog.class);
    
    private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);
    private static final String PROMPT_SCENE_NAME = INTL.getString(Key.PROMPT_SCENE_NAME);
    private static final String PROMPT_BELT_PACKS = INTL.getString(Key.PROMPT_BELT_PACKS);
    private static final String PLEASE_ENTER_NAME = INTL.getString(Key.PLEASE_ENTER_NAME);
    private static final String PLEASE_SELECT_PACK = INTL.getString(Key.PLEASE_SELECT_PACK);
    
    private JLabel sceneNameLabel;
    private JLabel beltPackLabel;
    private IdLabelText sceneNameText;
    private ByteCheckBox[] beltPackChecks;
    
    /**
     * Lets the user name a new scene and choose the belt packs that receive
     * it. A belt pack that already holds 10 scenes cannot be selected. The
     * pack at packIndex is selected initially if it can take the scene.
     * 
     * @param    owner            Owning window (can be null)
     * @param    beltPacks        Belt pack database
     * @param    packIndex        Index of the initially selected belt pack
     */
    public AddSceneDialog(Window owner, BeltPack[] beltPacks, int packIndex)          
    {
        super(owner, DIALOG_TITLE);
        
        sceneNameLabel = new JLabel(PROMPT_SCENE_NAME);
        beltPackLabel = new JLabel(PROMPT_BELT_PACKS);
        sceneNameText = new IdLabelText();
        // Exactly six packs are shown, so beltPacks must hold at least six entries or the loop
        // below throws.
        beltPackChecks = new ByteCheckBox[6];
        
        // The 20 pixel left inset indents each checkbox under its heading.
        Insets shrinkWrap = new Insets(0, 20, 0, 0);
        
        CopyDownGroup group = new CopyDownGroup(beltPackLabel);
        
        for (int ii=0; ii<6; ++ii) {
            beltPackChecks[ii] = new ByteCheckBox(beltPacks[ii].getId());
            beltPackChecks[ii].setMargin(shrinkWrap);
            // A pack already holding 10 or more scenes is disabled and cannot receive the new
            // scene.
            beltPackChecks[ii].setEnabled(beltPacks[ii].getScenes().length < 10);
            // The initial tick goes only to an enabled pack; a packIndex outside 0 to 5 leaves
            // every box clear.
            beltPackChecks[ii].setSelected(packIndex == ii && beltPackChecks[ii].isEnabled());
            group.addComponent(beltPackChecks[ii]);
        }
        
        stdLayout(createMainBox(), stdOKButton(), stdCancelButton());                
        
        setLocationRelativeTo(owner);
        
        sceneNameText.requestFocusInWindow();    
        OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.ADDSCENEDIALOG);
    }
    
    /**
     * After the dialog closes, this method allows you to retrieve
     * the name of the scene.
     * 
     * @return the trimmed name of the scene
     */
    public String getSceneName() {
                
        // Trimmed the same way as the emptiness test in dataIsValid, so a name of only spaces
        // never passes.
        return sceneNameText.getText().trim();
    }
    
    /**
     * After the dialog closes, this method allows the caller to
     * find out which of the belt packs have been selected. 
     * 
     * @return an array of 6 boolean values in belt pack order
     */
    public boolean[] getSelections() {
        
        boolean[] ret = new boolean[6];
        
        for (int ii=0; ii<6; ++ii) {
            // A box counts only if it is both ticked and enabled, so a full pack is never reported
            // as chosen.
            ret[ii] = beltPackChecks[ii].isSelected() && beltPackChecks[ii].isEnabled();
        }
        
        return ret;
    }
    
    /**
     * Was a valid scene with name and at least one belt pack entered? This method
     * is called automatically when the user tries to press the OK button.
     * @return true if the data is valid; false otherwise
     */
    @Override
    protected boolean dataIsValid() {
        
        // Does it have a name?
        if (sceneNameText.getText().trim().isEmpty()) {
            // Returning false keeps the dialog open, with focus moved to the field that needs
            // correcting.
            Messages.stdErrBox(dialog, PLEASE_ENTER_NAME);
            sceneNameText.requestFocusInWindow();
            return false;
        }
        
        // At least one belt pack must be selected.
        for (int ii=0; ii<6; ++ii) {
            if (beltPackChecks[ii].isSelected()) return true;
        }
        
        Messages.stdErrBox(dialog, PLEASE_SELECT_PACK);
        // With no pack ticked, focus goes to the first checkbox.
        beltPackChecks[0].requestFocusInWindow();
        return false;        
    } 
    
    /**
     * Create the main box.
     * 
     * @return  the main box
     */
    private JPanel createMainBox() {
        
        JPanel ret = new JPanel(new GridBagLayout());
        
        GridBagConstraints gbc = LayoutHelpers.standardGBC();
        // Row 0 holds the two headings; each later row holds a checkbox and then either the name
        // field or glue, so the name field sits beside the first pack.
        gbc.gridy = 0;
        
        ret.add(beltPackLabel, gbc);
        ret.add(sceneNameLabel, gbc);
        
        gbc.gridy++;
        
        // Add each belt pack. Each row is a checkbox followed by the name
        // field (first row) or glue.
        for (int ii=0; ii<6; ++ii) {
            ret.add(beltPackChecks[ii], gbc);
            if (ii == 0) {
                ret.add(sceneNameText, gbc);
            } else {
                ret.add(LayoutHelpers.horzGlue(), gbc);
            }
            gbc.gridy++;
        }
        
        // After the last pack row, these struts give the checkbox column a width of at least 100
        // pixels and the name column at least 80.
        ret.add(LayoutHelpers.horzStrut(100), gbc);
        ret.add(LayoutHelpers.horzStrut(80), gbc);
        
        return ret;        
    }    
}
