/*
 * Edits the passcodes of the base station and six belt packs as a grid, one row per device. Each
 * row has four digit pickers and an enable check box; row 0 is the base station and rows 1 to 6
 * are the belt packs. The constructor builds the widgets from the given settings, lays them out,
 * ties each column into a copy-down group and then marks the dialog unchanged. getBaseSettings and
 * getBeltSettings build fresh settings objects from the widgets rather than editing the ones
 * passed in.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.setting.PasscodeSettings;
import com.pelnetro.uv1g.widget.ByteCheckBox;
import com.pelnetro.uv1g.widget.ByteIndexCombo;
import com.pelnetro.uv1g.widget.CopyDownGroup;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * User can change passcodes.
 */
public class PasscodesDialog extends BaseDialog {
    private static final I18N INTL = new I18N(PasscodesDialog.class);

    //Enum required for I18N.
    private enum Key {
        DIALOG_TITLE,
        BASE_STATION,
        BELT_PACKS,
        COLUMN_HEADERS
    }

    private static final String DIALOG_TITLE =
            INTL.getString(Key.DIALOG_TITLE);

    private static final String BASE_STATION =
            INTL.getString(Key.BASE_STATION);

    private static final String BELT_PACKS =
            INTL.getString(Key.BELT_PACKS);

    private static final String[] COLUMN_HEADERS =
            INTL.getSArray(Key.COLUMN_HEADERS);

    /**
     * Display names "0" to "9" for the ten entries of each picker.
     */
    private static final String[] CODE_NAMES = new String[10];

    //Generate names.
    static {
        for(int i = 0; i < CODE_NAMES.length; i++) {
            CODE_NAMES[i] = String.valueOf(i);
        }
    }

    /**
     * COLUMN_HEADERS needs at least six entries: addWiring heads its groups with labels 1 to 5,
     * and createMainBox puts one header over each grid column.
     */
    private JLabel[] columnLabels = new JLabel[COLUMN_HEADERS.length];
    private JLabel[] codeLabels = new JLabel[7];
    private JLabel beltsLabel = new JLabel(BELT_PACKS);
    private ByteIndexCombo[][] codeCombos =
            new ByteIndexCombo[7][4];
    private ByteCheckBox[] codeChecks = new ByteCheckBox[7];

    private PasscodeSettings baseSettings;
    /**
     * Row i reads index i - 1, so beltSettings and beltIds need at least six entries, and each
     * passcode needs at least four bytes.
     */
    private PasscodeSettings[] beltSettings;

    private String[] beltIds;

    public PasscodesDialog(Window owner,
                           PasscodeSettings baseSettings,
                           PasscodeSettings[] beltSettings,
                           String[] beltIds) {
        super(owner, DIALOG_TITLE);

        this.baseSettings = baseSettings;
        this.beltSettings = beltSettings;
        this.beltIds = beltIds;

        createComponents();
        layoutComponents();
        addWiring();
        setLocationRelativeTo(owner);

        OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.PASSCODESDIALOG);

        // Start from an unchanged state.
        ChangeUtilities.setUnchanged(dialog);
    }

    /**
     * True once any tracked widget differs from the state captured at the end of the constructor.
     */
    public boolean isChanged() {
        return ChangeUtilities.isChanged(dialog);
    }

    public PasscodeSettings getBaseSettings() {
        PasscodeSettings baseSettings = new PasscodeSettings((short) 0, codeChecks[0].isSelected());

        baseSettings.setPasscodeBytes(getPasscodeBytes(0));
        return baseSettings;
    }

    public PasscodeSettings[] getBeltSettings() {
        PasscodeSettings[] beltSettings = new PasscodeSettings[6];

        for(int i = 0; i < beltSettings.length; i++) {
            // Belt pack i reads row i + 1, since row 0 holds the base station; for example, entry
            // 2 takes codeChecks[3] and codeCombos[3].
            beltSettings[i] = new PasscodeSettings((short) 0, codeChecks[i + 1].isSelected());

            beltSettings[i].setPasscodeBytes(getPasscodeBytes(i + 1));
        }

        return beltSettings;
    }

    private byte[] getPasscodeBytes(int i) {
        byte[] bytes = new byte[4];

        for(int j = 0; j < bytes.length; j++) {
            // Row i's four pickers give the passcode bytes in column order.
            bytes[j] = codeCombos[i][j].getByteValue();
        }

        return bytes;
    }

    private void addWiring() {
        // One copy-down group per passcode column, headed by its label.
        for(int j = 0; j < 4; j++) {
            // Picker column j sits under header j + 1, because header 0 heads the device names.
            CopyDownGroup group = new CopyDownGroup(columnLabels[j + 1]);

            for(int i = 0; i < 7; i++) {
                group.addComponent(codeCombos[i][j]);
            }
        }

        //Copy-down group for the enable checks.
        CopyDownGroup group = new CopyDownGroup(columnLabels[5]);

        for(int i = 0; i < 7; i++) {
            group.addComponent(codeChecks[i]);
        }
    }

    private void createComponents() {
        String INDENT = "    ";

        for(int i = 0; i < 7; i++) {
            // The labels...
            codeLabels[i] = new JLabel(
                    //Belt pack rows are indented.
                    i == 0 ? BASE_STATION : INDENT + beltIds[i - 1]);

            // The settings...
            PasscodeSettings settings =
                    (i == 0 ? baseSettings : beltSettings[i - 1]);
            byte[] passcodeBytes = settings.getPasscodeBytes();

            for(int j = 0; j < 4; j++) {
                codeCombos[i][j] = new ByteIndexCombo(CODE_NAMES);
                // Each picker starts at the stored byte for its column.
                codeCombos[i][j].setByteValue(passcodeBytes[j]);
            }

            codeChecks[i] = new ByteCheckBox();
            codeChecks[i].setSelected(settings.getEnabled());
        }

        // Now the headers
        for(int i = 0; i < COLUMN_HEADERS.length; i++) {
            columnLabels[i] = new JLabel(COLUMN_HEADERS[i]);
        }
    }

    private void layoutComponents() {
        stdLayout(createMainBox(), stdOKButton(), stdCancelButton());
    }

    private JPanel createMainBox() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 5, 5, 5);
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // gridx stays RELATIVE, so each add goes to the next cell of the current row. A row holds
        // the name, four pickers and the check box, which lines up with six headers.
        gbc.gridy = 0;

        for(JLabel label : columnLabels) {
            panel.add(label, gbc);
        }

        // Data rows use a smaller bottom gap than the header row.
        gbc.insets = new Insets(0, 5, 1, 5);
        for(int i = 0; i < 7; i++) {
            gbc.gridy++;
            panel.add(codeLabels[i], gbc);

            for (int j = 0; j < 4; j++) {
                panel.add(codeCombos[i][j], gbc);
            }

            panel.add(codeChecks[i], gbc);

            // The belt pack heading gets its own row right after the base station, so every belt
            // pack row sits one grid row lower.
            if(i == 0) {
                gbc.gridy++;
                panel.add(beltsLabel, gbc);
            }
        }

        return panel;
    }

}
