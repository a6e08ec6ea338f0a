/*
 * Shows six base station receivers as rows of a Swing grid, each with frequency, enabled flag,
 * squelch, attenuation, a lock LED and an RSSI display, and moves settings between those rows and
 * BaseRxSettings objects. The constructor creates components, lays them out, then wires paste-down
 * and copy-down groups and a frequency popup menu, in that order since wiring needs the components
 * and header labels. setBaseLocks, setBaseRssi and setOffline update only the status columns,
 * while the editable columns are read and written through the settings methods. Row i of every
 * array is receiver i within the panel.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.setting.BaseLocks;
import com.pelnetro.uv1g.model.setting.BaseRssi;
import com.pelnetro.uv1g.model.setting.BaseRxSettings;
import com.pelnetro.uv1g.widget.ByteCheckBox;
import com.pelnetro.uv1g.widget.ByteIndexCombo;
import com.pelnetro.uv1g.widget.CopyDownGroup;
import com.pelnetro.uv1g.widget.PasteDownGroup;
import com.pelnetro.uv1g.widget.RssiLabel;
import com.pelnetro.uv1g.widget.StatusLED;
import com.pelnetro.uv1g.widget.VHFrequencyText;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A GUI class representing a UV1G base station receiver panel
 */
public class BaseRxPanel {
    private static final I18N INTL = new I18N(BaseRxPanel.class);
    private static final String PANEL_TITLE = INTL.getString(Key.PANEL_TITLE);
    private static final String[] COLUMN_HEADERS = INTL.getSArray(Key.COLUMN_HEADERS);
    private static final String[] ATTENUATION_NAMES = INTL.getSArray(Key.ATTENUATION_NAMES);
    /**
     * Filled with "0" to "9" below, so a squelch combo's index equals the level it shows.
     */
    private static final String[] SQUELCH_NAMES = new String[10];

    static {
        for (int i = 0; i < SQUELCH_NAMES.length; i++) SQUELCH_NAMES[i] = String.valueOf(i);
    }

    private enum Key {PANEL_TITLE, COLUMN_HEADERS, ATTENUATION_NAMES}

    private JPanel panel = new JPanel(new GridBagLayout());
    private VHFrequencyText[] frequencyTexts = new VHFrequencyText[6];
    private ByteCheckBox[] enabledChecks = new ByteCheckBox[6];
    private ByteIndexCombo[] squelchCombos = new ByteIndexCombo[6];
    private ByteIndexCombo[] attenuationCombos = new ByteIndexCombo[6];

    private StatusLED[] statusLEDs = new StatusLED[6];
    private RssiLabel[] rssiLabels = new RssiLabel[6];

    private JLabel[] columnLabels = new JLabel[COLUMN_HEADERS.length];


    public BaseRxPanel() {
        createComponents();
        layoutComponents();
        addWiring();
    }

    /**
     * Package-private access that returns the array itself, so callers reach the live frequency
     * fields.
     */
    VHFrequencyText[] getFrequencyTexts() {
        return frequencyTexts;
    }

    /**
     * Reads entries 0 to 5, so the array must hold at least six settings; entry i fills row i.
     */
    public void setBaseRxSettings(BaseRxSettings[] baseRxSettings) {
        for (byte i = 0; i < 6; i++) {
            frequencyTexts[i].setKilohertz(baseRxSettings[i].getFrequency());
            enabledChecks[i].setSelected(baseRxSettings[i].getEnabled());
            squelchCombos[i].setByteValue(baseRxSettings[i].getSquelch());
            attenuationCombos[i].setByteValue(baseRxSettings[i].getAttenuation());
        }
    }

    /**
     * indexRx is the number given to the first row; row i gets indexRx + i cast to byte, e.g.
     * indexRx 6 yields receivers 6 to 11.
     */
    public BaseRxSettings[] getBaseRxSettings(byte indexRx) {
        BaseRxSettings[] brss = new BaseRxSettings[6];
        for (byte i = 0; i < 6; i++) {
            brss[i] = new BaseRxSettings((byte) (indexRx + i), frequencyTexts[i].getKilohertz(),
                    enabledChecks[i].isSelected(), squelchCombos[i].getByteValue(), attenuationCombos[i].getByteValue());
        }
        return brss;
    }

    /**
     * Each LED gets its own receiver's locked and enabled flags, receiver 1 to LED 0 through
     * receiver 6 to LED 5.
     */
    public void setBaseLocks(BaseLocks baseLocks) {
        statusLEDs[0].setStatus(baseLocks.getRx1Locked(), baseLocks.getRx1Enabled());
        statusLEDs[1].setStatus(baseLocks.getRx2Locked(), baseLocks.getRx2Enabled());
        statusLEDs[2].setStatus(baseLocks.getRx3Locked(), baseLocks.getRx3Enabled());
        statusLEDs[3].setStatus(baseLocks.getRx4Locked(), baseLocks.getRx4Enabled());
        statusLEDs[4].setStatus(baseLocks.getRx5Locked(), baseLocks.getRx5Enabled());
        statusLEDs[5].setStatus(baseLocks.getRx6Locked(), baseLocks.getRx6Enabled());
    }

    public void setBaseRssi(BaseRssi baseRssi) {
        // Each raw reading is converted to a bar count by BaseRssi.toBars before display.
        rssiLabels[0].setBars(BaseRssi.toBars(baseRssi.getRssiRx1()));
        rssiLabels[1].setBars(BaseRssi.toBars(baseRssi.getRssiRx2()));
        rssiLabels[2].setBars(BaseRssi.toBars(baseRssi.getRssiRx3()));
        rssiLabels[3].setBars(BaseRssi.toBars(baseRssi.getRssiRx4()));
        rssiLabels[4].setBars(BaseRssi.toBars(baseRssi.getRssiRx5()));
        rssiLabels[5].setBars(BaseRssi.toBars(baseRssi.getRssiRx6()));
    }

    /**
     * Only the LED and RSSI columns change; the editable fields keep their current values.
     */
    public void setOffline() {
        for (StatusLED statusLED : statusLEDs) statusLED.setOffline();
        for (RssiLabel rssiLabel : rssiLabels) rssiLabel.setOffline();
    }

    public JPanel getPanel() {
        return panel;
    }

    private void addWiring() {
        // Create the paste down and copy down groups.
        PasteDownGroup frequencyTextsGroup = new PasteDownGroup();
        // Header indexes 2, 3 and 4 line up with the row layout after the row number and frequency
        // cells: enabled, squelch, attenuation; COLUMN_HEADERS must therefore have at least five
        // entries.
        CopyDownGroup enabledChecksGroup = new CopyDownGroup(columnLabels[2]);
        CopyDownGroup squelchCombosGroup = new CopyDownGroup(columnLabels[3]);
        CopyDownGroup attentnCombosGroup = new CopyDownGroup(columnLabels[4]);
        for (int i = 0; i < 6; i++) {
            frequencyTextsGroup.addComponent(frequencyTexts[i]);
            enabledChecksGroup.addComponent(enabledChecks[i]);
            squelchCombosGroup.addComponent(squelchCombos[i]);
            attentnCombosGroup.addComponent(attenuationCombos[i]);
        }
        wireFreqPopups();
    }

    public void wireHelp() {
        for (int i = 0; i < 6; i++) {
            OnlineHelp.addComponent(frequencyTexts[i], TopicID.BASESTATIONTAB_RECEIVERS);
            OnlineHelp.addComponent(enabledChecks[i], TopicID.BASESTATIONTAB_RECEIVERS);
            OnlineHelp.addComponent(squelchCombos[i], TopicID.BASESTATIONTAB_RECEIVERS);
            OnlineHelp.addComponent(attenuationCombos[i], TopicID.BASESTATIONTAB_RECEIVERS);
        }
    }

    private void wireFreqPopups() {
        // General mouse adapter that pops up the frequency menu.
        MouseAdapter listener = new MouseAdapter() {
            // Press and release both check the trigger because Swing reports the popup trigger on
            // either one, depending on the platform.
            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }
        };
        for (VHFrequencyText frequencyText : frequencyTexts) {
            frequencyText.addMouseListener(listener);
        }
    }

    private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            // The menu opens at the click point, given in the clicked field's own coordinates.
            MenuManager.getBaseFreqsPopupMenu().show(e.getComponent(), e.getX(), e.getY());
        }
    }

    private void createComponents() {
        for (int i = 0; i < 6; i++) {
            frequencyTexts[i] = new VHFrequencyText();
            enabledChecks[i] = new ByteCheckBox();
            squelchCombos[i] = new ByteIndexCombo(SQUELCH_NAMES);
            attenuationCombos[i] = new ByteIndexCombo(ATTENUATION_NAMES);
            rssiLabels[i] = new RssiLabel();
            statusLEDs[i] = new StatusLED();
        }
        for (int i = 0; i < COLUMN_HEADERS.length; i++) {
            columnLabels[i] = new JLabel(COLUMN_HEADERS[i]);
        }
    }

    private void layoutComponents() {
        panel.setBorder(LayoutHelpers.createTitledBorder(PANEL_TITLE));
        panel.setName("_base_rx_panel");
        panel.setOpaque(false);
        GridBagConstraints c = LayoutHelpers.standardGBC();
        c.gridy = 0;
        // Headers on row 0, receiver rows on 1 to 6.
        for (JLabel label : columnLabels) panel.add(label, c);
        // All the base rx frequency stuff.
        for (int i = 0; i < 6; i++) {
            c.gridy++;
            // 1-based receiver number in the first column, followed by the seven cells in the same
            // order as the headers.
            panel.add(new JLabel(String.valueOf(i + 1), JLabel.CENTER), c);
            panel.add(frequencyTexts[i], c);
            panel.add(enabledChecks[i], c);
            panel.add(squelchCombos[i], c);
            panel.add(attenuationCombos[i], c);
            panel.add(statusLEDs[i], c);
            panel.add(rssiLabels[i], c);
        }
        LayoutHelpers.padGridBag(panel, 11, 7);
    }

}
