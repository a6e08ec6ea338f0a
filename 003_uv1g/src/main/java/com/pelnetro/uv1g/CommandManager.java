/*
 * Receives USB attach and detach events and turns each configured device into a command dialog. An
 * attached, configured device gets a DeviceHandler and a DeviceFactory, and the factory later
 * passes the finished BeltPack or BaseStation back through takeDelivery, which opens a
 * CommandsDialog. An unconfigured device instead gets a modal warning. dismissable and unpluggable
 * are shared with the detach path so that unplugging that device closes the warning.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.DeviceFactory;
import com.pelnetro.uv1g.comm.DeviceHandler;
import com.pelnetro.uv1g.comm.FactoryListener;
import com.pelnetro.uv1g.comm.HubListener;
import com.pelnetro.uv1g.comm.UsbHubManager;
import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.Device;
import com.pelnetro.uv1g.widget.Messages;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.usb.UsbDevice;
import javax.usb.UsbException;

public class CommandManager implements HubListener, FactoryListener {
	
	// ---------------------------
	// Constructor and data-members
	// ---------------------------

	public CommandManager(Frame parent){
		this.parent = parent;
		// Passing this registers the manager for the hub's attach and detach callbacks.
		usbHubManager = new UsbHubManager(this);
	}
	private Frame parent;
	private UsbHubManager usbHubManager;
	private JDialog dismissable = null;	// For not-configured error message
	private UsbDevice unpluggable = null;	// for not-configured error message
	
	// -----------------
	// USB Hub Listener:
	// -----------------

	@Override
	public void baseAttached(UsbDevice device) {
		handleAttached(device);
	}

	@Override
	public void beltAttached(UsbDevice device) {
		handleAttached(device);
	}
	
	private void handleAttached(UsbDevice device){
		if (device.isConfigured()){
			try {
				DeviceHandler handler = new DeviceHandler(device);
				handler.setStatusListener(null);	// For now.
				@SuppressWarnings("unused")		// No reference needed
				DeviceFactory factory = new DeviceFactory(handler, this, true);
			} catch (UsbException e) {
				Messages.stdErrBox(parent, "USB communication failed", e);
			}
		} else {
			// Device is not configured / drivers not installed
			String message = 
					"The attached USB device has not been configured.\n"
					+ "\n"
					+ "Please confirm that the device drivers have been installed,\n"
					+ "and then disconnect and reconnect the device.";
			dismissable = new JOptionPane(message, JOptionPane.WARNING_MESSAGE)
					.createDialog(parent, "Device Not Ready");
			// Both fields are set before setVisible because that call blocks until the modal
			// dialog is closed. While it is open, handleDetached can hide it when this same device
			// is removed, which lets setVisible return.
			unpluggable = device;
			dismissable.setVisible(true);	// Temporary modal information dialog
			unpluggable = null;	// Get rid of dangling ref
			dismissable = null; // Get rid of dangling ref
		}
	}

	@Override
	public void baseDetached(UsbDevice device) {
		handleDetached(device);
	}

	@Override
	public void beltDetached(UsbDevice device) {
		handleDetached(device);
	}
	
	private void handleDetached(UsbDevice device){
		// Uses reference identity, so only the exact device object that raised the warning hides
		// it.
		if (device == unpluggable && dismissable != null)
			dismissable.setVisible(false);	// Hide earlier "unpluggable" dialog.
		// A null result means no commands dialog is open for this device.
		CommandsDialog dialog = CommandsDialog.get(device);
		if (dialog != null)
			dialog.deviceDetached();
	}
	
	// --------------------
	// Factory Listener:
	// --------------------

	@Override
	public void takeDelivery(BeltPack connected) {
		doCommandsDialog(connected);
	}

	@Override
	public void takeDelivery(BaseStation connected) {
		doCommandsDialog(connected);
	}
	
	public void doCommandsDialog(Device device){
		// Each delivery opens a new dialog. Nothing here checks whether one is already open for
		// the device.
		CommandsDialog dialog = new CommandsDialog(parent, device);
		dialog.setVisible(true);
	}
}
