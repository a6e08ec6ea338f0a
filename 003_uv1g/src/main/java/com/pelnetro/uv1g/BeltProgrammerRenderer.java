/*
 * Draws each belt-pack row of the programmer list as three fixed-width labels: a connection id (or
 * an offline marker), a write-or-ignore action and the configured id. Only connected packs ever
 * get the selection colours and an action.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.widget.FixedWidthLabel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class BeltProgrammerRenderer extends Box implements ListCellRenderer<BeltPack> {
    /**
     * Widths are shared by all instances and computed by the first constructor from whichever
     * headers it receives. Only three slots are read.
     */
    private static final int[] WIDTHS = new int[6];
    private static final String[] PROTO_DATA = {
        "BP WWWWW", "< Do Nothing >", "BP WWWWW",
    };    

    private JLabel connectedLabel;
    private JLabel actionLabel;
    private JLabel configuredLabel;
    private JLabel[] allLabels;
    private String action;

    public BeltProgrammerRenderer(String[] CONNECTED_HEADERS) {
        super(BoxLayout.X_AXIS);

        action = "<< Write";

        if (WIDTHS[0] == 0) {
            FixedWidthLabel.adjustWidths(WIDTHS, PROTO_DATA, CONNECTED_HEADERS);
        }
        connectedLabel = new FixedWidthLabel(WIDTHS[0], CONNECTED_HEADERS[0]);
        actionLabel = new FixedWidthLabel(WIDTHS[1], CONNECTED_HEADERS[1]);
        configuredLabel = new FixedWidthLabel(WIDTHS[2], CONNECTED_HEADERS[2]);
        allLabels = new JLabel[] {connectedLabel, actionLabel, configuredLabel};

        setOpaque(true);
        add(LayoutHelpers.horzStrut(3));
        for (JLabel label : allLabels) {
            add(label);
        }
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends BeltPack> list, BeltPack value,int index, boolean isSelected, boolean cellHasFocus) {
        boolean connected = value.isConnected();
        // A selected row that is not connected keeps normal colours, so it looks unselected. This
        // matches getSelectedBeltPacks, which drops such packs.
        Color back = (connected && isSelected) ? list.getSelectionBackground() : list.getBackground();
        Color fore = (connected && isSelected) ? list.getSelectionForeground() : list.getForeground();

        setBackground(back);
        for (JLabel label : allLabels) {
            label.setForeground(fore);
            label.setEnabled(list.isEnabled());
        }

        connectedLabel.setText(value.isConnected() ? value.getConnectedId() : "< Offline >");
        // A connected pack shows "<< Write" when selected and "< Ignore >" otherwise. An offline
        // pack gets a blank action.
        actionLabel.setText(value.isConnected() ? (isSelected ? "<< Write" : "< Ignore >") : "");
        configuredLabel.setText(value.getId());
        return this;
    }
}
