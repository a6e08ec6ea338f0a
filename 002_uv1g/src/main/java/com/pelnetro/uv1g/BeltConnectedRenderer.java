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

/**
 * Renderer for the list of BeltPacks in BeltConnectedDialog.
 * Shows connected id, action and belt pack id in fixed-width columns;
 * also used for the list header.
 */
@SuppressWarnings("serial")
class BeltConnectedRenderer extends Box implements ListCellRenderer<BeltPack> {

	private static enum Key {CONNECTED_HEADERS, CONNECT_ACTIONS, CONNECTED_ACTION};
	/**
	 * Uses the dialog's class so both classes read the same resource texts.
	 */
	private static final I18N INTL = new I18N(BeltConnectedDialog.class);

	private static final String[] CONNECTED_HEADERS = INTL.getSArray(Key.CONNECTED_HEADERS);
	private static final String[] CONNECT_ACTIONS = INTL.getSArray(Key.CONNECT_ACTIONS);
	private static final String CONNECTED_ACTION =
			INTL.getString(Key.CONNECTED_ACTION);

	// Column widths, computed once from the prototype data and the headers
	private static final int[] WIDTHS = new int[6];
	/**
	 * Sample widest values used only for measuring column widths.
	 */
	private static final String[] PROTO_DATA = {"BPWWWWWW", CONNECT_ACTIONS[2], "BPWWWWWW"};
	private JLabel connectedLabel, actionLabel, selectedLabel;
	private JLabel[] allLabels;
	private String connectedId;
	private String action = CONNECT_ACTIONS[0];
	
	/**
	 * Constructor - init and add the three label components after a
	 * fixed-width leading space.
	 * @param connectedId Id shown in the selected row, if any
	 */
	public BeltConnectedRenderer(String connectedId) {
		super(BoxLayout.X_AXIS);
		this.connectedId = connectedId;
		// WIDTHS is shared by all instances. It is filled on the first construction and reused
		// afterwards, with 0 meaning not yet computed.
		if (WIDTHS[0] == 0) {
			FixedWidthLabel.adjustWidths(WIDTHS, PROTO_DATA, CONNECTED_HEADERS);
		}
		// The initial texts are the headers, so the instance built with a null id can serve as the
		// list's fixed header.
		connectedLabel = new FixedWidthLabel(WIDTHS[0], CONNECTED_HEADERS[0]);
		actionLabel = new FixedWidthLabel(WIDTHS[1], CONNECTED_HEADERS[1]);
		selectedLabel = new FixedWidthLabel(WIDTHS[2], CONNECTED_HEADERS[2]);
		allLabels = new JLabel[] {connectedLabel, actionLabel, selectedLabel};
		// A Box is not opaque by default, so setBackground would not show.
		setOpaque(true);	// Need this to set background
		// Leading gap that keeps the row columns aligned with the header, which has the same gap.
		add(LayoutHelpers.horzStrut(3));
		for (JLabel label : allLabels)
			add(label);
	}
	
	/**
	 * Setter - action text shown in the selected row.
	 * @param action Currently-selected action
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Return this class object that is by design also a (Swing) Box, meant for display. 
	 * @param list The enclosing list
	 * @param value A "row" entry from (data)model
	 * @param index Unneeded row index in list
	 * @param isSelected Whether currently selected
	 * @param cellHasFocus Unused
	 */
	@Override
	public Component getListCellRendererComponent(JList<? extends BeltPack> list, BeltPack value, int index,
			boolean isSelected, boolean cellHasFocus) {
		// Colors swap if selected
		Color back = isSelected ? list.getSelectionBackground() : list.getBackground();
		Color fore = isSelected ? list.getSelectionForeground() : list.getForeground();
		setBackground(back);
		// One component is reused for every row. Every color and text must be set on each call, or
		// values from the previous row would show through.
		for (JLabel label : allLabels)
			label.setForeground(fore);
		// Selected row shows connected id and chosen action; other rows
		// show their own connection, if any.
		connectedLabel.setText(isSelected ? connectedId :
				(value.isConnected() ? value.getConnectedId() : ""));
		// For the selected row, the dialog's chosen action replaces the row's own state. For
		// example, with "read from" chosen it shows that action even if the row is connected.
		actionLabel.setText(isSelected ? action :
			(value.isConnected() ? CONNECTED_ACTION : ""));
		// The renderer built with a null id never receives a value, because it is only a header.
		selectedLabel.setText(value.getId());
		return this;
	}
}
