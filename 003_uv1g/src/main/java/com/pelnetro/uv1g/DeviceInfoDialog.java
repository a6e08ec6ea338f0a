/*
 * Shows the version and identity details of a base station or belt pack in a two-column table of
 * headers and values. The constructor makes itself the handler's response listener and builds the
 * header labels. It then lays them out and sends the requests. Each reply arrives in
 * handleResponse, which fills the matching value label by response id. The device type chooses the
 * title, the header set, the value-label set and which requests are sent.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.DeviceHandler;
import com.pelnetro.uv1g.comm.Protocol;
import com.pelnetro.uv1g.comm.Response;
import com.pelnetro.uv1g.comm.ResponseListener;
import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.Device;
import com.pelnetro.uv1g.widget.BaseDialog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeviceInfoDialog
		extends BaseDialog
		implements ResponseListener {
	
	// ---------------
	// "Static" stuff:
	// ---------------

	private static enum Key {
		BASE_TITLE, BELT_TITLE, BASE_HEADERS, BELT_HEADERS
	}
	private static final I18N INTL 
			= new I18N(DeviceInfoDialog.class);
	private static final String BASE_TITLE
			= INTL.getString(Key.BASE_TITLE);
	private static final String BELT_TITLE
			= INTL.getString(Key.BELT_TITLE);
	private static final String[] BASE_HEADERS
			= INTL.getSArray(Key.BASE_HEADERS);
	private static final String[] BELT_HEADERS
			= INTL.getSArray(Key.BELT_HEADERS);

	// ----------------------------
	// Constructor and data-members
	// ----------------------------

	public DeviceInfoDialog(Frame owner, Device device) {
		super(owner, (device instanceof BaseStation) ? BASE_TITLE : BELT_TITLE);
		this.device = device;
		handler = device.getDeviceHandler();
		handler.setResponseListener(this);
		// createComponents must run before layoutComponents because layout reads headerLabels.
		// Requests go out last, after the labels they fill are in place.
		createComponents();
		layoutComponents();
		addWiring();
		setLocationRelativeTo(owner);
		OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.DEVICEINFODIALOG);
	}

	private JLabel beltIdLabel = new JLabel();
	private JLabel serialNumLabel = new JLabel();
	private JLabel hardwareLabel = new JLabel();
	private JLabel beltModelLabel = new JLabel();
	private JLabel compositeLabel = new JLabel();
	private JLabel microLabel = new JLabel();
	private JLabel fpgaLabel = new JLabel();
	private JLabel txDspLabel = new JLabel();
	private JLabel rxDspLabel = new JLabel();
	private JLabel audioDspLabel = new JLabel();
	private JLabel icomDspLabel = new JLabel();
	/**
	 * The order must match BASE_HEADERS, because createMainBox pairs headerLabels[i] with this
	 * array's element i. The header array can't be longer than these 9 labels.
	 */
	private JLabel[] baseLabels = { serialNumLabel, hardwareLabel, compositeLabel,
			microLabel, fpgaLabel, txDspLabel, rxDspLabel, audioDspLabel, icomDspLabel };
	/**
	 * The order must match BELT_HEADERS, which can't be longer than these 7 labels. Some labels
	 * are shared with baseLabels, but a dialog uses only one array.
	 */
	private JLabel[] beltLabels = { beltIdLabel, serialNumLabel, beltModelLabel,
			compositeLabel, microLabel, txDspLabel, rxDspLabel };
	private JLabel[] headerLabels;	// Based on whether it's a Base or Belt
	private Device device;
	private DeviceHandler handler;

	// ----------------------
	// Request data from UV1G
	// ----------------------

	@Override
	public void handleResponse(Response response) {
		byte id = response.getId();
		int length = response.getLength();
		byte[] message = response.getMessage();
		switch (id) {
		case 2:	// Composite firmware version
			compositeLabel.setText(ByteUtilities.toString(message, 0, length));
			break;
		case 3:	// Micro-controller firmware version
			microLabel.setText(ByteUtilities.toString(message, 0, length));
			break;
		case 104:	// Belt pack model number
			beltModelLabel.setText(ByteUtilities.toString(message, 0, length));
			break;
		case 103:	// Hardware version
			// Only the first byte is read: 0 means V1.0 and any other value means V2.0.
			String hardware = (message[0] == 0) ? "V1.0" : "V2.0";
			hardwareLabel.setText(hardware);
			break;
		case 7:	// FPGA firmware version
			fpgaLabel.setText(ByteUtilities.toStringNT(message, 0, length));
			break;
		case 5:	// DSP firmware version
			// Byte 0 selects the chip and the text starts at byte 2. For example, length 10 yields
			// the 8 characters at indexes 2 to 9.
			String version = ByteUtilities.toString(message, 2, length - 2);	// Skip chip
			// A chip code other than 0 to 3 matches no case and is ignored without logging.
			switch (message[0]) {
			case 0:	// TX chip
				txDspLabel.setText(version);
				break;
			case 1:	// RX chip
				rxDspLabel.setText(version);
				break;
			case 2:	// Audio chip; applies only to Base Station
				audioDspLabel.setText(version);
				break;
			case 3:	// Intercom chip; ditto
				icomDspLabel.setText(version);
				break;
			}
			break;
		case 38:	// Button label; for BeltPack only
			// Byte 0 is the channel. With length 6, the label is the 5 characters at indexes 1 to
			// 5.
			beltIdLabel.setText(ByteUtilities.toString(message, 1, length - 1));	// Skip chan
			break;
		default:
			Protocol.log("Unexpected response in DeviceInfoDialog" + response);
		}
	}

	@Override
	public void handleAck(byte ackedId) {
	}

	private void addWiring() {
		serialNumLabel.setText(handler.getSerialNumber());
		handler.requestCompositeFirmwareVersion();
		handler.requestMicroCtrlFirmwareVersion();
		// The second argument is 0 in every DSP request. Chips 0 and 1 are requested for both
		// device types, and chips 2 and 3 only for a base station, as the handleResponse comments
		// note.
		handler.requestDspFirmwareVersion((byte) 0, (byte) 0);
		handler.requestDspFirmwareVersion((byte) 1, (byte) 0);
		if (device instanceof BaseStation) {
			handler.requestHardwareVersion();
			handler.requestFpgaFirmwareVersion();
			handler.requestDspFirmwareVersion((byte) 2, (byte) 0);
			handler.requestDspFirmwareVersion((byte) 3, (byte) 0);
		} else {
			handler.requestBeltPackModelNumber();
			// Only button 0 is requested, so only the first button's label is shown.
			handler.requestButtonIdLabel((byte) 0); // For now get 1st button
		}
	}

	// -----------------------
	// Create Swing components
	// -----------------------
	
	private void createComponents() {
		String[] headers = (device instanceof BaseStation) ? BASE_HEADERS : BELT_HEADERS;
		headerLabels = new JLabel[headers.length];
		for (int i = 0; i < headers.length; i++)
			headerLabels[i] = new JLabel(headers[i]);
		// All headers are given one common size, so the first header's width stands for all of
		// them in createMainBox.
		LayoutHelpers.matchSize(headerLabels);
	}

	// ----------------
	// Layout components
	// ----------------

	private void layoutComponents() {
		stdLayout(createMainBox(), stdCloseButton());
	}

	private JPanel createMainBox() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = LayoutHelpers.standardGBC();
		gbc.gridy = 0;
		JLabel[] dataLabels = (device instanceof BaseStation) ? baseLabels : beltLabels;
		for (int i = 0; i < headerLabels.length; i++) {
			panel.add(headerLabels[i], gbc);
			// Each pass puts one header and its value in row gridy, so the table has
			// headerLabels.length rows.
			panel.add(dataLabels[i], gbc);
			gbc.gridy++;
		}
		// Add filler on right columns to allow GridBag to give equal width 
		//	to name/value segments:
		int WIDTH = headerLabels[0].getPreferredSize().width;
		panel.add(LayoutHelpers.horzStrut(WIDTH), gbc);
		panel.add(LayoutHelpers.horzStrut(WIDTH), gbc);
		LayoutHelpers.padGridBag(panel, 2 /*columns*/, headerLabels.length /*rows*/);
		// The runtime class name is used, so a BaseStation instance gives "_BaseStation".
		panel.setName("_" + device.getClass().getSimpleName());
		return panel;
	}
}
