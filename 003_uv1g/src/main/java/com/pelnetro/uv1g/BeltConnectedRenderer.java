/*
 * Draws each belt-pack row of the belt-connected list as three fixed-width labels: a connection
 * id, an action and the pack's own id. The selected row shows the dialog's connected id and the
 * current action text. Other rows show their own connection id and a fixed "connected" text, or
 * blanks if they are not connected.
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

class BeltConnectedRenderer extends Box implements ListCellRenderer<BeltPack> {
    private static enum Key {
        CONNECTED_HEADERS,
        CONNECT_ACTIONS,
        CONNECTED_ACTION,
    }

    /**
     * Reads its strings from the dialog's resources, so the header and action texts match the
     * dialog.
     */
    private static final I18N INTL = new I18N(BeltConnectedDialog.class);
    private static final String[] CONNECTED_HEADERS = INTL.getSArray(Key.CONNECTED_HEADERS);
    private static final String[] CONNECT_ACTIONS = INTL.getSArray(Key.CONNECT_ACTIONS);
    private static final String CONNECTED_ACTION = INTL.getString(Key.CONNECTED_ACTION);
    /**
     * Column widths are shared by every instance. Only the first three slots are read.
     */
    private static final int[] WIDTHS = new int[6];
    private static final String[] PROTO_DATA = {
        "BPWWWWWW", CONNECT_ACTIONS[2], "BPWWWWWW",
    };

    private JLabel connectedLabel;
    private JLabel actionLabel;
    private JLabel selectedLabel;
    private JLabel[] allLabels;
    private String connectedId;
    private String action;

    public BeltConnectedRenderer(String connectedId) {
        super(BoxLayout.X_AXIS);

        action = CONNECT_ACTIONS[0];
        this.connectedId= connectedId;

        // column widths are computed once from the prototype data and headers
        if (WIDTHS[0] == 0) {
            FixedWidthLabel.adjustWidths(WIDTHS, PROTO_DATA, CONNECTED_HEADERS);
        }
        connectedLabel = new FixedWidthLabel(WIDTHS[0], CONNECTED_HEADERS[0]);
        actionLabel = new FixedWidthLabel(WIDTHS[1], CONNECTED_HEADERS[1]);
        selectedLabel = new FixedWidthLabel(WIDTHS[2], CONNECTED_HEADERS[2]);
        allLabels = new JLabel[] {connectedLabel, actionLabel, selectedLabel};

        setOpaque(true);
        add(LayoutHelpers.horzStrut(3));
        for (JLabel label : allLabels) {
            add(label);
        }
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends BeltPack> list, BeltPack value,int index, boolean isSelected, boolean cellHasFocus) {
        Color back = isSelected ? list.getSelectionBackground() : list.getBackground();
        Color fore = isSelected ? list.getSelectionForeground() : list.getForeground();

        setBackground(back);
        for (JLabel label : allLabels) {
            label.setForeground(fore);
            label.setEnabled(list.isEnabled());
        }

        // For example, with the read action chosen, the selected row shows the connected id and
        // CONNECT_ACTIONS[0]. An unselected connected pack shows its own connected id and
        // CONNECTED_ACTION. An unselected pack that is not connected shows two blank columns.
        connectedLabel.setText(isSelected ? connectedId : value.isConnected() ? value.getConnectedId() : "");
        actionLabel.setText(isSelected ? action : value.isConnected() ? CONNECTED_ACTION : "");
        selectedLabel.setText(value.getId());
        return this;
    }
}
