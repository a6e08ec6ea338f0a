/*
 * Builds a Swing panel of 24 route masks in a 6-row by 4-column grid and converts between those
 * masks and an RxButtonRouting value. The constructor creates the masks, lays them out, then joins
 * matching checkboxes into copy-down groups, so the masks must exist before wiring. Mask index is
 * row*4+column in layout, wiring and help, so the grid position of a mask fixes which routing byte
 * it holds. wireHelp is separate and attaches the routing help topic to every checkbox when
 * called.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.setting.RxButtonRouting;
import com.pelnetro.uv1g.widget.CopyDownGroup;
import com.pelnetro.uv1g.widget.FixedWidthLabel;
import com.pelnetro.uv1g.widget.RouteMask;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BaseRoutingPanelNew {
    private static final I18N INTL = new I18N(BaseRoutingPanel.class);
    private static final String PANEL_TITLE = INTL.getString(Key.PANEL_TITLE);
    private static final String[] COLUMN_HEADERS = INTL.getSArray(Key.COLUMN_HEADERS);
    private static final String[] ROUTE_NAMES = INTL.getSArray(Key.ROUTE_NAMES);

    private enum Key {PANEL_TITLE, COLUMN_HEADERS, ROUTE_NAMES}

    private JPanel panel = new JPanel(new GridBagLayout());
    /**
     * One mask per button position; row r, column b lives in slot r*4+b, e.g. row 2, column 1 is
     * slot 9.
     */
    private RouteMask[] rtMasks = new RouteMask[24];

    private JLabel[] columnLabels = new JLabel[COLUMN_HEADERS.length];

    public BaseRoutingPanelNew() {
        createComponents();
        layoutComponents();
        addWiring();
    }

    /**
     * Byte i of the routes goes to mask i, so getRoutes must return at least 24 bytes or the loop
     * throws ArrayIndexOutOfBoundsException.
     */
    public void setRxButtonRouting(RxButtonRouting rxButtonRouting) {
        byte[] routes = rxButtonRouting.getRoutes();
        for (byte i = 0; i < 24; i++) {
            rtMasks[i].setMask(routes[i]);
        }
    }

    public RxButtonRouting getRxButtonRouting() {
        // Passes the 24 masks in index order, the same order setRxButtonRouting reads, so a set
        // followed by a get keeps each byte in its slot.
        return new RxButtonRouting(
                rtMasks[0].getMask(), rtMasks[1].getMask(), rtMasks[2].getMask(),
                rtMasks[3].getMask(), rtMasks[4].getMask(), rtMasks[5].getMask(),
                rtMasks[6].getMask(), rtMasks[7].getMask(), rtMasks[8].getMask(),
                rtMasks[9].getMask(), rtMasks[10].getMask(), rtMasks[11].getMask(),
                rtMasks[12].getMask(), rtMasks[13].getMask(), rtMasks[14].getMask(),
                rtMasks[15].getMask(), rtMasks[16].getMask(), rtMasks[17].getMask(),
                rtMasks[18].getMask(), rtMasks[19].getMask(), rtMasks[20].getMask(),
                rtMasks[21].getMask(), rtMasks[22].getMask(), rtMasks[23].getMask()
        );
    }

    public JPanel getPanel() {
        return panel;
    }

    private void addWiring() {
        // One group per pair of button column and checkbox position: 4 columns times 6 positions
        // gives 24 groups.
        CopyDownGroup[] groups = new CopyDownGroup[24];
        for (int i = 0; i < 24; i++) {
            groups[i] = new CopyDownGroup();
        }
        for (int r = 0; r < 6; r++) {
            for (int b = 0; b < 4; b++) {
                int c = r * 4 + b;
                JCheckBox[] chks = rtMasks[c].getChecks();
                for (int i = 0; i < 6; i++) {
                    // Group b*6+i gathers checkbox i of column b from all six rows, so copying
                    // down stays within one column; e.g. checkbox 3 of slot 9 (row 2, column 1)
                    // joins group 1*6+3 = 9. Each mask must supply at least six checks.
                    groups[b * 6 + i].addComponent(chks[i]);
                }
            }
        }
    }

    public void wireHelp() {
        for (int r = 0; r < 6; r++) {
            for (int b = 0; b < 4; b++) {
                int c = r * 4 + b;
                JCheckBox[] chks = rtMasks[c].getChecks();
                for (JCheckBox chk : chks) {
                    OnlineHelp.addComponent(chk, TopicID.BASESTATIONTAB_ROUTING);
                }
            }
        }
    }

    private void createComponents() {
        // Get the preferred height of a combo box and a textfield.
        JComboBox temp1 = new JComboBox();
        JTextField temp2 = new JTextField();
        // Masks take the taller of a combo box's and a text field's preferred height, so a mask
        // row is as tall as a row of those controls.
        int ROW_HEIGHT = Math.max(temp1.getPreferredSize().height, temp2.getPreferredSize().height);
        for (int i = 0; i < 24; i++) {
            rtMasks[i] = new RouteMask(ROW_HEIGHT);
        }
        for (int i = 0; i < COLUMN_HEADERS.length; i++) {
            columnLabels[i] = new JLabel(COLUMN_HEADERS[i]);
        }
    }

    private void layoutComponents() {
        panel.setBorder(LayoutHelpers.createTitledBorder(PANEL_TITLE));
        panel.setName("_base_routing_panel");
        panel.setOpaque(false);
        GridBagConstraints c = LayoutHelpers.standardGBC();
        c.gridy = 0;
        // Headers fill row 0, so the route rows start at gridy 1.
        for (JLabel label : columnLabels) panel.add(label, c);
        // All the button route masks.
        for (int r = 0; r < 6; r++) {
            c.gridy++;
            // Row number shown 1-based in the first cell, before the row's four masks.
            panel.add(new JLabel(String.valueOf(r + 1), JLabel.CENTER), c);
            for (int b = 0; b < 4; b++) {
                int i = 0 + r * 4 + b;
                panel.add(rtMasks[i], c);
            }
        }
        // Route name labels under each button column.
        c.gridy++;
        // Empty cell under the row-number column, so the four label boxes fall under the four mask
        // columns.
        panel.add(new JLabel("", JLabel.CENTER), c);
        panel.add(createLabelBox(), c);
        panel.add(createLabelBox(), c);
        panel.add(createLabelBox(), c);
        panel.add(createLabelBox(), c);
        LayoutHelpers.padGridBag(panel, 11, 8);
    }

    private Box createLabelBox() {
        // Each route name label is as wide as a route checkbox.
        int RSSI_WIDTH = rtMasks[0].getChecks()[0].getPreferredSize().width;
        Box labelBox = Box.createHorizontalBox();
        for (String routeName : ROUTE_NAMES) {
            labelBox.add(new FixedWidthLabel(RSSI_WIDTH, routeName, JLabel.CENTER));
        }
        return labelBox;
    }

}
