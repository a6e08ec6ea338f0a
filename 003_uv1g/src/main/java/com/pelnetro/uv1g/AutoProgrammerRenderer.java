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

// renderer for JList of beltpacks for programming
// has columns for the connected id, the current action and the configured id
class AutoProgrammerRenderer extends Box implements ListCellRenderer<BeltPack> {
    /**
     * Shared by all instances and filled once by the first constructor, where a zero first width
     * means not yet measured. Later instances reuse these widths whatever headers they are given.
     */
    private static final int[] WIDTHS = new int[6];
    /**
     * A run of wide characters reserves enough width for an id column.
     */
    private static final String WIDE_BELT_ID = "WWWWWW";

    private JLabel connectedLabel, actionLabel, configuredLabel;
    private JLabel[] allLabels;
    private String ACTION_WRITING;
    private boolean writing = false; // true if something is being written

    public AutoProgrammerRenderer(String[] CONNECTED_HEADERS, String ACTION_WRITING, String STATUS_WRITTEN) {
	super(BoxLayout.X_AXIS);
	this.ACTION_WRITING = ACTION_WRITING;
	if (WIDTHS[0] == 0) {
	    String[] PROTO_DATA = {
		STATUS_WRITTEN,
		ACTION_WRITING,
		WIDE_BELT_ID,
	    };
	    FixedWidthLabel.adjustWidths(WIDTHS, PROTO_DATA, CONNECTED_HEADERS);
	}
	connectedLabel = new FixedWidthLabel(WIDTHS[0], CONNECTED_HEADERS[0]);
	actionLabel = new FixedWidthLabel(WIDTHS[1], CONNECTED_HEADERS[1]);
	configuredLabel = new FixedWidthLabel(WIDTHS[2], CONNECTED_HEADERS[2]);
	allLabels = new JLabel[] { connectedLabel, actionLabel, configuredLabel };
	// Must be opaque, or the background set per row would not be painted.
	setOpaque(true);

	// A 3 pixel strut pads the first column away from the list edge.
	add(LayoutHelpers.horzStrut(3));
	for (JLabel label : allLabels) add(label);
    }

    // called to indicate that write is about to start, so we can update action field
    public void setWriting(boolean writing) {
	this.writing = writing;
    }

   // set label text, hilite the selected item if it is connected, and gray out
   // the entire row if the list is disabled
    public Component getListCellRendererComponent(JList<? extends BeltPack> list, BeltPack value, int index, boolean selected, boolean cellHasFocus) {
	boolean connected = value.isConnected();
	// A row is highlighted only when it is both selected and connected.
	Color back = connected && selected ? list.getSelectionBackground() : list.getBackground();
	Color fore = connected && selected ? list.getSelectionForeground() : list.getForeground();
	setBackground(back);
	for (JLabel label : allLabels) {
	    label.setForeground(fore);
	    label.setEnabled(list.isEnabled());
	}
	connectedLabel.setText(value.getConnectedId());
	// The action column shows only on connected rows while writing. Null clears it on every other
	// row.
	actionLabel.setText(connected && writing ? ACTION_WRITING : null);
	configuredLabel.setText(value.getId());
	// The same component is reused for every row, so each call must reset all texts and colors.
	return this;
    }
}
