/*
 * Shows a grid of gain combo boxes, each offering the values 0 to 32, for two Icom channels, aux
 * and SA, and converts between that grid and an IcomAuxSaGains object through setIcomAuxSaGains
 * and getIcomAuxSaGains. The constructor allocates arrays, creates widgets, lays them out and then
 * wires copy-down groups, in that order because each step uses what the previous one built. Each
 * gain column, in or out, forms one CopyDownGroup anchored on its header label.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.setting.IcomAuxSaGains;
import com.pelnetro.uv1g.widget.ByteValueCombo;
import com.pelnetro.uv1g.widget.CopyDownGroup;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class BaseGainPanel {

    private static final I18N INTL = new I18N(BaseGainPanel.class);

    private enum Key {
        PANEL_TITLE, COLUMN_HEADERS, ROW_HEADERS;
    }

    private static final String PANEL_TITLE = INTL.getString(Key.PANEL_TITLE);
    private static final String[] COLUMN_HEADERS = INTL.getSArray(Key.COLUMN_HEADERS);
    private static final String[] ROW_HEADERS = INTL.getSArray(Key.ROW_HEADERS);

    /**
     * 33 entries so the combos cover 0 through 32 inclusive; names equal values, so entry 12 is
     * shown as "12" and stored as 12.
     */
    private static final String[] GAIN_NAMES = new String[33];
    private static final byte[] GAIN_VALUES = new byte[33];

    private JPanel panel;

    /**
     * Index 0 holds the Icom One gain and index 1 the Icom Two gain, matching the getter and
     * setter.
     */
    private ByteValueCombo[] iComGainInCombos;
    private ByteValueCombo[] iComGainOutCombos;
    private ByteValueCombo auxGainInCombo;
    private ByteValueCombo auxGainOutCombo;
    private ByteValueCombo ssGainOutCombo;

    private JLabel[] columnLabels;
    private JLabel[] rowLabels;

    static {
        for (byte i = 0; i < 33; ++i) {
            GAIN_NAMES[i] = String.valueOf(i);
            GAIN_VALUES[i] = i;
        }
    }

    public BaseGainPanel() {
        panel = new JPanel(new GridBagLayout());

        iComGainInCombos = new ByteValueCombo[2];
        iComGainOutCombos = new ByteValueCombo[2];
        auxGainInCombo = new ByteValueCombo(GAIN_NAMES, GAIN_VALUES);
        auxGainOutCombo = new ByteValueCombo(GAIN_NAMES, GAIN_VALUES);
        ssGainOutCombo = new ByteValueCombo(GAIN_NAMES, GAIN_VALUES);

        // Sized from the localized header arrays, which need at least three column headers and
        // four row headers because later code reads columnLabels[2] and rowLabels[3].
        columnLabels = new JLabel[COLUMN_HEADERS.length];
        rowLabels = new JLabel[ROW_HEADERS.length];

        createComponents();
        layoutComponents();

        addWiring();
    }

    public void setIcomAuxSaGains(IcomAuxSaGains icomAuxSaGains) {
        iComGainInCombos[0].setByteValue(icomAuxSaGains.getIcomOneGainIn());
        iComGainOutCombos[0].setByteValue(icomAuxSaGains.getIcomOneGainOut());
        iComGainInCombos[1].setByteValue(icomAuxSaGains.getIcomTwoGainIn());
        iComGainOutCombos[1].setByteValue(icomAuxSaGains.getIcomTwoGainOut());

        auxGainInCombo.setByteValue(icomAuxSaGains.getAuxGainIn());
        auxGainOutCombo.setByteValue(icomAuxSaGains.getAuxGainOut());

        ssGainOutCombo.setByteValue(icomAuxSaGains.getSaGainOut());
    }

    public IcomAuxSaGains getIcomAuxSaGains() {
        // Argument order matches the setter: channel one in and out, channel two in and out, aux
        // in and out, then SA out.
        return new IcomAuxSaGains(
            iComGainInCombos[0].getByteValue(),
            iComGainOutCombos[0].getByteValue(),
            iComGainInCombos[1].getByteValue(),
            iComGainOutCombos[1].getByteValue(),
            auxGainInCombo.getByteValue(),
            auxGainOutCombo.getByteValue(),
            ssGainOutCombo.getByteValue());
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * Runs after createComponents because it reads columnLabels[1] and [2]; the in group collects
     * three combos and the out group four.
     */
    private void addWiring() {
        // One copy-down group per gain column, keyed on its header label.
        CopyDownGroup inGroup = new CopyDownGroup(columnLabels[1]);
        CopyDownGroup outGroup = new CopyDownGroup(columnLabels[2]);

        for (int i = 0; i < 2; ++i) {
            inGroup.addComponent(iComGainInCombos[i]);
            outGroup.addComponent(iComGainOutCombos[i]);
        }

        inGroup.addComponent(auxGainInCombo);
        outGroup.addComponent(auxGainOutCombo);
        outGroup.addComponent(ssGainOutCombo); // no "in" column for SS on base.
    }

    /**
     * Every gain combo shares one help topic.
     */
    public void wireHelp() {
        for (int i = 0; i < 2; ++i) {
            OnlineHelp.addComponent(iComGainInCombos[i], TopicID.BASESTATIONTAB_GAINS);
            OnlineHelp.addComponent(iComGainOutCombos[i], TopicID.BASESTATIONTAB_GAINS);
        }

        OnlineHelp.addComponent(auxGainInCombo, TopicID.BASESTATIONTAB_GAINS);
        OnlineHelp.addComponent(auxGainOutCombo, TopicID.BASESTATIONTAB_GAINS);
        OnlineHelp.addComponent(ssGainOutCombo, TopicID.BASESTATIONTAB_GAINS);
    }

    private void createComponents() {
        for (int i = 0; i < 2; ++i) {
            iComGainInCombos[i] = new ByteValueCombo(GAIN_NAMES, GAIN_VALUES);
            iComGainOutCombos[i] = new ByteValueCombo(GAIN_NAMES, GAIN_VALUES);
        }

        for (int i = 0; i < COLUMN_HEADERS.length; ++i) {
            columnLabels[i] = new JLabel(COLUMN_HEADERS[i]);
        }

        for (int i = 0; i < ROW_HEADERS.length; ++i) {
            rowLabels[i] = new JLabel(ROW_HEADERS[i]);
        }
    }

    private void layoutComponents() {
        panel.setBorder(LayoutHelpers.createTitledBorder(PANEL_TITLE));
        panel.setName("_base_gain_panel");

        panel.setOpaque(false);

        GridBagConstraints gbc = LayoutHelpers.standardGBC();

        // Row 0 holds the column headers; each following row starts by incrementing gridy.
        gbc.gridy = 0;

        for (JLabel label: columnLabels) {
            panel.add(label, gbc);
        }

        for (int i = 0; i < 2; ++i) {
            ++gbc.gridy;
            panel.add(rowLabels[i], gbc);
            panel.add(iComGainInCombos[i], gbc);
            panel.add(iComGainOutCombos[i], gbc);
        }

        ++gbc.gridy;
        panel.add(rowLabels[2], gbc);
        panel.add(auxGainInCombo, gbc);
        panel.add(auxGainOutCombo, gbc);

        ++gbc.gridy;
        panel.add(rowLabels[3], gbc);
        // Glue fills the in-column position so ssGainOutCombo is the third component in its row,
        // as the out combos are in the rows above.
        panel.add(LayoutHelpers.horzGlue(), gbc);
        panel.add(ssGainOutCombo, gbc);

        LayoutHelpers.padGridBag(panel, 3, 5);
    }
}
