package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.DeviceFactory;
import com.pelnetro.uv1g.comm.DeviceHandler;
import com.pelnetro.uv1g.comm.FactoryListener;
import com.pelnetro.uv1g.comm.HubListener;
import com.pelnetro.uv1g.comm.UsbDeviceHandler;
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

/**
 * Handles USB devices being attached and detached, and opens a commands
 * dialog for each device delivered by the device factory.
 */
public class CommandManager implements HubListener, FactoryListener {  
  // I am not sure what happens here when the click to dismiss
  // the dialog comes when the device is already gone...
  private JDialog dismissable = null;
  /**
   * Set only while the "not configured" warning is open, so handleDetached can close it for that
   * device.
   */
  private UsbDevice unpluggable = null; // if we have an message box
  
  private Frame        parent;
  private UsbHubManager usbHubManager;
  
  //---------------------------------------------------------------------------

  public CommandManager(Frame parent) {
    this.parent = parent;
    // The hub manager reports attach and detach events back to this object.
    usbHubManager = new UsbHubManager(this);
  }
  
  //================================================================ HubListener
  
  @Override
  public void baseAttached(UsbDevice device) {
    handleAttached(device);
  }
  
  @Override
  public void beltAttached(UsbDevice device) {
    handleAttached(device);
  }
  
  private void handleAttached(UsbDevice device) {
    // Unconfigured devices are not opened; the user only gets a warning.
    if (device.isConfigured()) {
      try {
        DeviceHandler handler = new UsbDeviceHandler(device);
        handler.setStatusListener(null);
        // the factory detects the type of the device and delivers it back
        // to this listener
        new DeviceFactory(handler, this);
      } catch (UsbException e) {
        Messages.stdErrBox(parent, "USB communication failed", e);
      }
    } else {
      // TODO maybe a special warning window and localised texts?
      String message =
          "The attached USB device has not been configured.\n\n" +
          "Please confirm that the device drivers have been installed,\n" +
          "and then disconnect and reconnect the device.";
      dismissable = new JOptionPane(message, JOptionPane.WARNING_MESSAGE).
              createDialog(parent, "Device Not Ready");
      unpluggable = device;
      // The dialog from JOptionPane.createDialog is modal, so this call blocks until it closes.
      // Both fields stay set during that time.
      dismissable.setVisible(true);
      
      // Cleared afterwards so a later detach cannot hide a dialog that is already gone.
      unpluggable = null;
      dismissable = null;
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
  
  private void handleDetached(UsbDevice device) {
    // An identity comparison, so only the device that raised the warning closes it.
    if (device == unpluggable && dismissable != null) {
      dismissable.setVisible(false);
    }
   
    CommandsDialog dialog = CommandsDialog.get(device); 
    // get returns null when no commands dialog is open for this device.
    if (dialog != null) {
      dialog.deviceDetached();
    }
  }
  
  //=============================================================== FactoryListener
  
  @Override   
  public void takeDelivery(BeltPack connected) {
    doCommandsDialog(connected);
  }
  
  @Override
  public void takeDelivery(BaseStation connected) {
    doCommandsDialog(connected);
  }
  
  @Override
  public boolean earlyDelivery() {
    return true;
  }
  
  //===============================================================
  
  public void doCommandsDialog(Device device) {
    // Opens a new commands dialog for each delivered device.
    CommandsDialog dialog = new CommandsDialog(parent, device);
    dialog.setVisible(true);
  }
}
